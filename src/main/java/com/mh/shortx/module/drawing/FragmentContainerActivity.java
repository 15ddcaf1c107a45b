/*
 * Hosts one fragment whose class and optional arguments travel in the launching Intent under "cls"
 * and "args", along with a "transparent" flag. When there is no saved state, onStateMissing
 * creates the fragment by reflection and shows it, or finishes the activity if it gets no
 * fragment. The content view is a FrameLayout built in code with id R.id.frame, and
 * replaceFragment swaps fragments into that same container. The state callbacks store nothing and
 * always report success.
 */
package com.mh.shortx.module.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.AnimRes;
import androidx.annotation.AnimatorRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.social.SocialManager;

import com.mh.shortx.R;

import java.io.Serializable;
import java.util.HashMap;

import app.AppContext;

import app.platform.StatusBarUtils;

import com.mh.shortx.module.drawing.host.FragmentHost;

public class FragmentContainerActivity extends BaseActivity implements FragmentHost {

    public static Intent createIntent(Context context, Class<? extends Fragment> cls, Bundle args) {
        return createIntentWithTransparency(context, cls, args, false);
    }

    public static Intent createIntentWithTransparency(
            Context context, Class<? extends Fragment> cls, Bundle args, boolean transparency) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        // Starting an activity from a context that is not an Activity, such as an application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A Class is Serializable, so it travels as an extra and is read back with
        // getSerializableExtra in getFragmentFromIntent.
        intent.putExtra("cls", cls);
        intent.putExtra("transparent", transparency);
        // When args is null the extra is left out, getBundleExtra later returns null, and the
        // fragment gets no arguments.
        if (args != null) {
            intent.putExtra("args", args);
        }
        return intent;
    }

    @Override
    public int getLayoutId() {
        // Returns 0 because initContentView builds the view in code.
        return 0;
    }

    @Override
    public boolean collectState(Bundle state, HashMap<String, Serializable> undo) {
        // The activity keeps no state of its own, so it adds nothing to undo and reports success.
        return true;
    }

    @Override
    public void onStateMissing() {
        Fragment fragment = getFragmentFromIntent();
        // The fragment is null when the "cls" extra is missing or the class cannot be instantiated
        // as a Fragment. The activity then closes instead of showing an empty frame.
        if (fragment == null) {
            finish();
        } else {
            showFragment(fragment, false);
        }
    }

    @Override
    public int replaceFragment(Fragment fragment, boolean backStack, @AnimRes @AnimatorRes int enterAnim, @AnimRes @AnimatorRes int exitAnim) {
        // A null fragment returns -1 without starting a transaction.
        if (fragment == null) return -1;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The passed animation ids act only as switches. When backStack is true and both ids are
        // nonzero, the fixed fade_in and fade_out resources are applied.
        if (backStack && enterAnim != 0 && exitAnim != 0) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        // Returns commit()'s value and reuses the fragment's current tag, which is null for a
        // fragment that has not been added yet.
        return transaction.replace(R.id.frame, fragment, fragment.getTag()).commit();
    }

    @Override
    public boolean restoreState(Bundle state, HashMap<String, Serializable> undo) {
        return true;
    }

    @Override
    public void initContentView() {
        FrameLayout layout = new FrameLayout(this);
        // This id is the container that replaceFragment targets, so it must match R.id.frame.
        layout.setId(R.id.frame);
        layout.setBackgroundColor(AppContext.getColor(R.color.colorNavigation));
        setContentView(layout);
    }

    @Override
    public void applyStatusBar(StatusBarUtils statusBar) {
        super.applyStatusBar(statusBar);
        Intent intent = getIntent();
        // A missing "transparent" extra defaults to false. Transparency is applied after super's
        // status bar setup, so it overrides that setup for this window.
        if (intent != null && intent.getBooleanExtra("transparent", false)) {
            statusBar.setTransparentStatusBar(getWindow());
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result goes to both super and SocialManager without filtering.
        super.onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null on any failure instead of throwing, and onStateMissing finishes the activity in
     * that case.
     */
    public Fragment getFragmentFromIntent() {
        Fragment fragment = null;
        try {
            Intent intent = getIntent();
            Class<?> cls = (Class<?>) intent.getSerializableExtra("cls");
            Bundle args = intent.getBundleExtra("args");
            if (cls != null) {
                // Class.newInstance needs an accessible no-argument constructor. A class that is
                // not a Fragment fails the cast, and that exception is swallowed like any other.
                fragment = (Fragment) cls.newInstance();
            }
            if (fragment != null && args != null) {
                // Arguments are set before the fragment is returned, and so before it is attached.
                fragment.setArguments(args);
            }
        } catch (Exception e) {

        }
        return fragment;
    }

}
