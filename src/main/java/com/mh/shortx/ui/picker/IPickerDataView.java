/*
 * Describes the screen side of a picker: view lookup, fragment manager access and finishing, while
 * onPickerResult forwards a result bundle to onFragmentResult under the "picker" request key.
 */
package com.mh.shortx.ui.picker;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

public interface IPickerDataView extends FragmentResultListener {

    <T extends View> T findViewById(@IdRes int id);

    FragmentManager getSupportFragmentManager();

    default void onPickerResult(@NonNull Bundle bundle){
        onFragmentResult("picker",bundle);
    }

    void finish();

}
