/*
 * Delivers an activity result to handleResult only while the owner is still reachable, holding the
 * owner through a WeakReference. After any result, including a null one or one that arrives after
 * the owner is gone, the reference is cleared, so handleResult runs at most once per callback.
 */
package cn.quavatro.core.app.common;

import androidx.activity.result.ActivityResultCallback;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用持有owner、避免activity leak的回调类
 */
public abstract class WeakActivityResultCallback<O, T> implements ActivityResultCallback<T> {

    public final WeakReference<O> owner;

    public WeakActivityResultCallback(@NotNull O owner) {
        // A null owner leaves the field itself null, so every use below checks the field before
        // the referent.
        this.owner = owner == null ? null : new WeakReference<O>(owner);
    }

    public void clearReference() {
        if (owner != null) {
            owner.clear();
        }
    }

    @Override
    public final void onActivityResult(T o) {
        final O data = owner == null ? null : owner.get();
        if (data != null && o != null) {
            handleResult(data, o);
        }
        // Runs even when handleResult is skipped, so later results always find no owner.
        clearReference();
    }

    public abstract void handleResult(@NotNull O owner, @NotNull T result);
}
