/*
 * Activity that hosts a picker and returns its choice to the caller. shouldInit reads the "cmd"
 * extra and builds the presenter, which then supplies the layout and validates and applies saved
 * state. initViews hands the activity to the presenter and listens for "picker" fragment results.
 * Any such result is copied into a RESULT_OK intent together with the command, and the activity
 * finishes. PickerResultContract launches this activity with the argument bundle as extras and
 * reads the extras back.
 */
package com.mh.shortx.ui.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentResultListener;

import cn.quavatro.core.app.base.BaseActivity;

import java.io.Serializable;
import java.util.HashMap;

import picker.PickerPresenter;
import kg.DefaultPickerPresenter;

public class PickerDataActivity extends BaseActivity implements IPickerDataView, FragmentResultListener {

    public String command;
    public PickerPresenter presenter;

    public static ActivityResultContract<Bundle, Bundle> getResultContract() {
        return new PickerResultContract();
    }

    @Override
    public int getLayoutId() {
        // This and the state callbacks below dereference presenter, so they depend on shouldInit
        // having assigned it.
        return presenter.getLayoutRes();
    }

    @Override
    public boolean collectState(Bundle savedInstanceState, HashMap<String, Serializable> map) {
        return presenter.validate(map);
    }

    @Override
    public void onStateMissing() {
        presenter.unbindActivity(this);
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> map) {
        // Any exception thrown while applying saved values reports the restore as failed instead
        // of propagating.
        try {
            presenter.apply(map);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void initViews() {
        presenter.onActivityReady(this);
        // Registered with this activity as lifecycle owner, under the same key used by
        // onPickerResult and by PickerDataContainerFragment.
        getSupportFragmentManager().setFragmentResultListener("picker",this,this);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        Intent intent = new Intent();
        intent.putExtras(result);
        // Written after putExtras, so a "cmd" entry inside the result bundle is replaced by the
        // launch command, which is null when no intent was present.
        intent.putExtra("cmd",this.command);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public boolean shouldInit(Bundle savedInstanceState) {
        Intent intent = getIntent();
        this.command = intent != null ? intent.getStringExtra("cmd") : null;
        this.presenter = createPresenter(intent);
        return presenter != null;
    }

    public final PickerPresenter createPresenter(Intent intent) {
        return new DefaultPickerPresenter(this);
    }


    public static class PickerResultContract extends ActivityResultContract<Bundle, Bundle> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Bundle args) {
            Intent intent = new Intent(context, PickerDataActivity.class);
            intent.putExtras(args);
            return intent;
        }

        @Override
        public Bundle parseResult(int resultCode, @Nullable Intent intent) {
            // A cancelled result or a missing intent yields null, so callers must null-check the
            // returned bundle.
            if (resultCode == RESULT_OK && intent != null) {
                return intent.getExtras();
            }
            return null;
        }
    }

}
