/*
 * A shared listener for views. A click on a view whose R.id.icon tag is a String starting with
 * "http" opens it in PhotoActivity. A long press on a non-empty TextView inside a FragmentActivity
 * shows a one-item menu that copies its text. A single instance is created lazily and kept in a
 * static field until clearInstance clears it.
 */
package app.feed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.ObjectStore;
import app.feeds.ToastUtils;
import app.platform.ClickGuard;
import app.util.AppUtils;

import cn.quavatro.core.component.photos.PhotoActivity;
import cn.quavatro.push.R;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图点击监听。监听文字类型的长按和图片类型的点击
 */
public class ViewActionListener implements View.OnClickListener, View.OnLongClickListener {
    public static ViewActionListener instance = null;

    public static void clearInstance(){
        instance = null;
    }

    public static ViewActionListener getInstance() {
        // After clearInstance, the next call creates a fresh instance.
        if(instance == null){
            instance = new ViewActionListener();
        }
        return instance;
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard reports as too fast are ignored.
        if(ObjectStore.getByType(ClickGuard.class).isFastClick()){
            return;
        }
        // Any exception, such as a ClassCastException from a tag that is not a String, is
        // swallowed, so the click does nothing.
        try {
            String tag = (String) v.getTag(R.id.icon);
            // The prefix check also accepts "https" URLs.
            if (!TextUtils.isEmpty(tag) && tag.startsWith("http")) {
                PhotoActivity.startSimple(v.getContext(), tag);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof TextView && v.getContext() != null && v.getContext() instanceof FragmentActivity) {
            String text = ((TextView) v).getText().toString();
            if (!TextUtils.isEmpty(text)) {
                List<ItemMenuDialogFragment.MenuItem> menuList = new ArrayList<>();
                menuList.add(new ItemMenuDialogFragment.MenuItem("copy", "复制内容"));

                // The text is read before the menu opens, so the copy uses the text as it was at
                // the moment of the long press.
                ItemMenuDialogFragment.showMenu(((FragmentActivity) v.getContext()).getSupportFragmentManager(), menuList, (view, start, action) -> {
                    handleMenuItem(text, view, start, action);
                });
                // Returning true marks the long press as consumed; false lets the view handle it
                // as usual.
                return true;
            }
        }
        return false;
    }

    public static void handleMenuItem(String text, View view, boolean start, String action){
        // Only the "copy" action does anything; other actions are ignored.
        if ("copy".equals(action)) {
            AppUtils.copyText(view.getContext(), text);
            ToastUtils.showNotice("文字已复制到粘贴板!");
        }
    }
}
