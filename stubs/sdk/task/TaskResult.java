// Stand-in for the task of the HMS push SDK, which is not served: a task that is already over, unsuccessfully; listeners are answered at once.
package task;

public class TaskResult {

    public interface OnCompleteListener {
        void onComplete(TaskResult task);
    }

    public boolean isSuccessful() {
        return false;
    }

    public void addOnCompleteListener(OnCompleteListener listener) {
        listener.onComplete(this);
    }
}
