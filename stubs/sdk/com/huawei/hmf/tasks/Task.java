// Stand-in for the task of the HMS push SDK, which is not served: a task that is already over, successfully; listeners are answered at once.
package com.huawei.hmf.tasks;

public class Task<TResult> {

    public boolean isSuccessful() {
        return true;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
