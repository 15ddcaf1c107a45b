// Stand-in for the completion listener of the HMS push SDK's tasks, which is not served.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
