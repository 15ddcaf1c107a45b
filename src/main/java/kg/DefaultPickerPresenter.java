package kg;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mh.shortx.R;
import com.mh.shortx.ui.picker.IPickerDataView;

import java.io.Serializable;
import java.util.HashMap;

import picker.PickerPresenter;

/**
 * Stand-in (written for the build; the original presenter is not in the tree): the picker that
 * PickerDataActivity uses by default. It shows the common title bar with an empty frame; the back
 * button closes the picker without a result. A fragment placed in the frame posts its pick under
 * the "picker" key, which the activity turns into its result.
 */
public class DefaultPickerPresenter extends PickerPresenter {

    public static final String KEY_TITLE = "picker_title";

    public String title = "";

    public DefaultPickerPresenter(IPickerDataView picker) {
        super(picker);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_common;
    }

    @Override
    public void onActivityReady(FragmentActivity activity) {
        bindActivity(activity);
    }

    @Override
    public void bindActivity(FragmentActivity activity) {
        TextView titleView = findView(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = findView(R.id.left);
        if (back != null) {
            back.setOnClickListener(v -> getPicker().finish());
        }
    }

    @Override
    public void unbindActivity(FragmentActivity activity) {
        // Nothing is held beyond the views, which go with the activity.
    }

    @Override
    public boolean validate(HashMap<String, Serializable> map) {
        map.put(KEY_TITLE, title);
        return true;
    }

    @Override
    public void apply(HashMap<String, Serializable> map) throws Exception {
        title = (String) map.get(KEY_TITLE);
        bindActivity(null);
    }
}
