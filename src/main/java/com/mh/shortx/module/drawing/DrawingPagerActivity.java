/*
 * Hosts a drawing pager whose layout, content loading, state save and restore, activity results
 * and teardown are all handed to a DrawingPagerPresenter. shouldInit creates that presenter as a
 * DrawingPagerFillerHolderView. initViews then attaches it with the Intent extras that start
 * packs. The activity serves as the ActivityHost and returns itself as the current activity.
 */
package com.mh.shortx.module.drawing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.social.SocialManager;

import com.mh.shortx.module.drawing.holder.DrawingPagerFillerHolderView;

import java.io.Serializable;
import java.util.HashMap;

import app.util.ActivityLauncher;

import statesave.StateCallback;

import com.mh.shortx.module.drawing.host.ActivityHost;

public class DrawingPagerActivity extends BaseActivity implements ActivityHost {

    public static void start(Context context, String desc, String image) {
        Intent intent = new Intent(context, DrawingPagerActivity.class);
        // The "text" and "image" extras reach the presenter as the Bundle passed to attach in
        // initViews.
        intent.putExtra("text", desc);
        intent.putExtra("image", image);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Null before shouldInit and after onDestroy. Most callbacks check for null, but getLayoutId
     * and initViews do not, so they depend on shouldInit having run first.
     */
    public DrawingPagerPresenter presenter;

    @Override
    public int getLayoutId() {
        return presenter.getLayoutId();
    }

    @Override
    public boolean collectState(Bundle state, HashMap<String, Serializable> undo) {
        // With no presenter, it returns false. Otherwise the presenter decides, through validate,
        // whether the undo map holds usable state.
        return presenter != null && presenter.validate(undo);
    }

    @Override
    public void onStateMissing() {
        if (presenter == null) return;
        // Runs when there is no saved state to restore, so the presenter loads its content fresh.
        presenter.loadContent();
    }

    @Override
    public boolean restoreState(Bundle state, HashMap<String, Serializable> undo) {
        if (presenter == null) return false;
        // Any exception from apply is printed and turned into false, the same result as a missing
        // presenter.
        try {
            presenter.apply(undo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean shouldInit(Bundle savedInstanceState) {
        // A new presenter is created on every call, whether or not savedInstanceState holds
        // anything, and initialization always proceeds.
        presenter = new DrawingPagerFillerHolderView();
        return true;
    }

    @Override
    public void initViews() {
        presenter.attach(this, getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The presenter sees the result first. Only when the presenter is absent or returns false
        // does the result go to super and to SocialManager.
        if (presenter == null || !presenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
            // Clearing the field after the presenter's onDestroy makes the later null checks skip
            // the released presenter.
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public FragmentActivity getCurrentActivity() {
        return this;
    }

    /**
     * attach receives the host and the launch extras. onActivityResult returns true when it has
     * consumed the result.
     */
    public interface DrawingPagerPresenter extends StateCallback {
        void attach(ActivityHost host, Bundle bundle);

        int getLayoutId();

        boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

        void onDestroy();

        void loadContent();
    }

}
