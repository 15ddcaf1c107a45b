/*
 * Relays picker results upward: a "picker" result posted by a child fragment is caught on the
 * child manager and re-posted unchanged, with the same key, to the parent manager.
 */
package com.mh.shortx.ui.picker;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import cn.quavatro.core.app.base.BaseFragment;

public abstract  class PickerDataContainerFragment extends BaseFragment implements FragmentResultListener {

    @Override
    public void initViews(View view) {
        getChildFragmentManager().setFragmentResultListener("picker",this,this);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        getParentFragmentManager().setFragmentResult(requestKey,result);
    }
}
