/*
 * Base fragment-hosting activity with a title bar and a back button, tied to the shared player's
 * lifecycle. The player is stopped before creation and on finish, paused on pause and resumed on
 * resume. Back presses go to the player first and reach the framework only when the player does
 * not take them. Back-button clicks pass through ClickGuard, and activity results are also
 * forwarded to SocialManager.
 */
package com.mh.shortx.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.social.SocialManager;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.mh.shortx.R;

import java.util.ArrayList;
import java.util.List;

import app.core.ObjectStore;

import app.platform.ClickGuard;

import player.MainManager;

public class CommonActivity extends FragmentHandlerActivity implements View.OnClickListener {

    /**
     * Titles with the newest last; popTitle shows the entry just below the top.
     */
    public List<String> titleStack = new ArrayList<>();
    public TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common;
    }

    @Override
    public void finish() {
        MainManager.getInstance().stop();
        super.finish();
    }

    @Override
    public void initContentView() {
        // An id of zero or less skips setContentView, so a subclass returning 0 gets no content
        // view from here.
        final int id = getLayoutId();
        if (id > 0) {
            setContentView(id);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // May be null if the layout has no R.id.title; both setTitle overloads check for that.
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.left).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When handleBack returns true the player has used the back press, and the activity stays
        // put.
        if (!MainManager.getInstance().handleBack()) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {
                for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
                }
            }
            // Any exception from the framework back handling is dropped, so a failed back press
            // leaves the activity open.
            try {
                super.onBackPressed();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard reports as too quick are ignored; the guard is looked up in
        // ObjectStore by its class.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
            return;
        }
        if (v.getId() == R.id.left) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The player is stopped before the base class's onCreate runs.
        this.resetState();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        MainManager.getInstance().pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        MainManager.getInstance().resume();
        super.onResume();
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
        if (titleView != null && getResources().getString(resId) != null) {
            titleView.setText(getResources().getString(resId));
        }
    }

    /**
     * Example: with [A, B, C] the bar shows B and C is removed, leaving [A, B]. With one or zero
     * entries nothing changes, so the bottom title stays.
     */
    public void popTitle() {
        int amount = titleStack.size();
        if (amount > 1) {
            if (titleView != null) {
                titleView.setText(titleStack.get(amount - 2));
            }
            titleStack.remove(amount - 1);
        }
    }

    /**
     * Hook run at the start of onCreate; by default it only stops the player.
     */
    public void resetState() {
        MainManager.getInstance().stop();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }
}
