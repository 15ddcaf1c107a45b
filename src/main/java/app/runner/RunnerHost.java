/*
 * Holds an optional Runner for a bitmap processor and invokes it on demand, with setRunner and
 * getRunner synchronized on the instance.
 */
package app.runner;

import strictness.StrictnessAnnotation;

import attachment.ElementAttachment;

/**
 * 持有Runner的可执行对象
 */
@StrictnessAnnotation(StrictnessAnnotation.Mode.LOCAL)
public abstract class RunnerHost extends BaseBitmapProcessor implements RunnerAware {

    @ElementAttachment
    public Runner runner;

    @Override // app.runner.RunnerAware
    public synchronized void setRunner(Runner runner) {
        this.runner = runner;
    }

    @ElementAttachment
    public final synchronized Runner getRunner() {
        return this.runner;
    }

    public void executeRunner() {
        // Copying to a local means a concurrent setRunner(null) cannot null the runner between the
        // check and the call; run itself executes outside the lock.
        Runner r = getRunner();
        if (r != null) {
            r.run();
        }
    }
}
