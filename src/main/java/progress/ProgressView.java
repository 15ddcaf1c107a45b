/*
 * Progress display: updateProgress takes a duration, setProgress passes -1, plus a text message.
 */
package progress;

public interface ProgressView {
    void updateProgress(int value, int duration);

    default void setProgress(int newProgress) {
        updateProgress(newProgress, -1);
    }

    void setMessage(CharSequence msg);
}
