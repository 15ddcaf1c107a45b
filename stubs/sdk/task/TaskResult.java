// Stand-in for the task of the HMS push SDK, which is not served: a task that is already over, successfully; listeners are answered at once.
package task;

public class TaskResult {

    public interface OnCompleteListener {
        void onComplete(TaskResult task);
    }

    public boolean isSuccessful() {
        return true;
    }

    public void addOnCompleteListener(OnCompleteListener listener) {
        listener.onComplete(this);
    }
}
