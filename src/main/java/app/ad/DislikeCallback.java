/*
 * Reacts to a choice in the dislike dialog by emptying the view group that holds the holder's
 * root, which removes the ad together with any sibling views; showing and cancelling the dialog do
 * nothing.
 */
package app.ad;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.TTAdDislike;

public class DislikeCallback implements TTAdDislike.DislikeInteractionCallback {

    public final BaseAdHolder holder;

    public DislikeCallback(final BaseAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onSelected(int position, String value, boolean enforce) {
        ViewParent p = holder.root.getParent();
        if (p != null && p instanceof ViewGroup) {
            ((ViewGroup) p).removeAllViews();
        }
    }

    @Override
    public void onCancel() {
    }
}
