/*
 * Base for presenters that attach to a picker view and to a hosting FragmentActivity; subclasses
 * supply the layout resource and react to binding, unbinding and activity readiness, while
 * findView looks child views up through the picker, which the constructor requires to be non-null.
 */
package picker;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;

import com.mh.shortx.ui.picker.IPickerDataView;

import statesave.StateCallback;

public abstract class PickerPresenter implements StateCallback {

    public final IPickerDataView picker;

    public PickerPresenter(IPickerDataView picker) {
        if (picker == null) throw new RuntimeException("PickerDataView is null!");
        this.picker = picker;
    }

    public abstract void bindActivity(FragmentActivity activity);
    public abstract void unbindActivity(FragmentActivity activity);

    public <T extends View> T findView(@IdRes int id) {
        return picker == null ? null : picker.findViewById(id);
    }

    public IPickerDataView getPicker() {
        return picker;
    }

    public abstract void onActivityReady(FragmentActivity activity);
    public abstract int getLayoutRes();
}
