/*
 * Shows a loading, empty or error page as a tab page, filling an icon, a text and a button from
 * Bundle values. The factory methods pick a layout and default texts for each state. createView
 * inflates that layout and caches whichever of the three views it contains. onShowing applies
 * extras over the constructor state, and saveState and restoreState copy the shown values under a
 * key prefix. A button click forwards the page tag and the button's stored param through
 * dispatchEvent.
 */
package app.statepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import tabs.TabPage;

import cn.quavatro.core.R;

import app.util.AppUtils;

/**
 * 多状态页面的显示
 */
public class StatePageView extends TabPage implements View.OnClickListener {
    public static final String STATE_LOADING = "loading";
    public static final String STATE_EMPTY = "empty";
    public static final String STATE_ERROR = "error";
    /**
     * Event name sent on button clicks; a null or empty value becomes "unknown".
     */
    public final String tag;
    /**
     * 0 means the layout's own background is kept.
     */
    public final int backgroundColor;
    @LayoutRes
    public final int layoutRes;
    public ImageView iconView;
    public TextView textView;
    public TextView buttonView;

    /**
     * @param state 显示状态配置
     */
    public StatePageView(Bundle state, @LayoutRes int layoutRes) {
        // Defaults to no background override and the "reload" tag.
        this(state, layoutRes, 0, "reload");
    }

    public StatePageView(Bundle state, @LayoutRes int layoutRes, int backgroundColor, String tag) {
        super(state);
        this.tag = TextUtils.isEmpty(tag) ? "unknown" : tag;
        this.layoutRes = layoutRes;
        this.backgroundColor = backgroundColor;
    }

    public static TabPage createPage(String state, int backgroundColor) {
        return createPageWithIcon(state, backgroundColor, 0, null);
    }

    public static TabPage createPageWithIcon(String state, int backgroundColor, @DrawableRes int icon, String message) {
        return createPageFull(state, backgroundColor, icon, message, null);
    }

    /**
     * Unrecognised states return null. A loading page gets only text and a null tag, which becomes
     * "unknown". Empty and error pages use "reload", and a 0 icon or a null message or button
     * falls back to that state's built-in value.
     */
    public static TabPage createPageFull(String state, int backgroundColor, @DrawableRes int icon, String message, String button) {
        StatePageView page;
        if (STATE_LOADING.equals(state)) {
            Bundle bundle = new Bundle();
            bundle.putString("text", message == null ? "Loading..." : message);
            page = new StatePageView(bundle, R.layout.lib_widget_loading_page, backgroundColor, null);
        } else if (STATE_EMPTY.equals(state)) {
            Bundle bundle = new Bundle();
            bundle.putInt("icon", icon == 0 ? R.mipmap.ic_empty : icon);
            bundle.putString("text", message == null ? "" : message);
            bundle.putString("button", button == null ? "点击重试" : button);
            page = new StatePageView(bundle, R.layout.lib_widget_empty_page, backgroundColor, "reload");
        } else if (STATE_ERROR.equals(state)) {
            Bundle bundle = new Bundle();
            bundle.putInt("icon", icon == 0 ? R.mipmap.ic_error : icon);
            bundle.putString("text", message == null ? "程序开了一个小差～" : message);
            bundle.putString("button", button == null ? "点击重试" : button);
            page = new StatePageView(bundle, R.layout.lib_widget_error_page, backgroundColor, "reload");
        } else {
            page = null;
        }
        return page;
    }

    public static Bundle buildBundle(String text, @DrawableRes int res) {
        return buildBundleFull(text, res, null, null);
    }

    /**
     * Keys are added only for non-zero icons and non-empty strings, so absent keys let onShowing
     * fall back to the constructor state.
     */
    public static Bundle buildBundleFull(String text, @DrawableRes int res, String param, String button) {
        Bundle state = new Bundle();
        if (res != 0) {
            state.putInt("icon", res);
        }
        if (!TextUtils.isEmpty(text)) {
            state.putString("text", text);
        }
        if (!TextUtils.isEmpty(param)) {
            state.putString("param", param);
        }
        if (!TextUtils.isEmpty(button)) {
            state.putString("button", button);
        }
        return state;
    }

    @Override
    public View createView(ViewGroup host) {
        // attachToRoot is false, so the view comes back unattached. Any of icon, text or button
        // may be missing from the layout, which leaves that field null and makes later methods
        // skip it.
        View view = LayoutInflater.from(host.getContext()).inflate(layoutRes, host, false);
        if (view != null) {
            iconView = view.findViewById(R.id.icon);
            textView = view.findViewById(R.id.text);
            buttonView = view.findViewById(R.id.button);
            if (null != buttonView) {
                buttonView.setOnClickListener(this);
            }
            if (backgroundColor != 0) {
                view.setBackgroundColor(backgroundColor);
            }
            view.setTranslationZ(AppUtils.dpToPx(5F));
        }
        return view;
    }

    @Override
    public boolean onShowing(Bundle extras) {
        // With null extras nothing is applied here, not even the constructor state.
        if (null != extras) {
            if (null != textView) {
                // An extras value wins over the constructor state. If extras lacks "text" and
                // state holds "Loading...", that text is shown.
                String text = extras.getString("text", state.getString("text", null));
                if (text != null) {
                    textView.setText(text);
                }
            }
            if (null != buttonView) {
                String button = extras.getString("button", state.getString("button", null));
                if (button != null) {
                    buttonView.setText(button);
                }
                // The param tag is rewritten on every show, so a show whose extras have no "param"
                // resets it to null.
                buttonView.setTag(R.id.param, extras.getString("param", null));
            }
            if (null != iconView) {
                int icon = extras.getInt("icon", state.getInt("icon", 0));
                if (icon != 0) {
                    iconView.setImageResource(icon);
                }
                // The icon id is stored as a tag even when it is 0, so saveState can read it back.
                iconView.setTag(R.id.data, icon);
            }
        }
        return super.onShowing(extras);
    }

    @Override
    public void restoreState(String key, Bundle extras) {
        if (null != iconView) {
            // Keys carry the prefix; for example, key "tab1" reads "tab1icon". Zero or missing
            // values leave the view unchanged.
            int icon = extras.getInt(key + "icon", 0);
            if (icon != 0) {
                iconView.setImageResource(icon);
            }
        }
        if (null != textView) {
            String text = extras.getString(key + "text", null);
            if (text != null) {
                textView.setText(text);
            }
        }
        if (null != buttonView) {
            String button = extras.getString(key + "button", null);
            if (button != null) {
                buttonView.setText(button);
            }
            // The param comes from the "button_param" suffix that saveState writes, and it is set
            // even when null.
            buttonView.setTag(R.id.param, extras.getString(key + "button_param", null));
        }
    }

    @Override
    public void saveState(String key, Bundle extras) {
        if (null != iconView) {
            // When no icon tag was ever set, unboxing the null tag throws and the catch skips the
            // icon.
            try {
                extras.putInt(key + "icon", (int) iconView.getTag(R.id.data));
            } catch (Exception ignored) {
            }
        }
        if (null != textView) {
            extras.putString(key + "text", textView.getText().toString());
        }
        if (null != buttonView) {
            extras.putString(key + "button", buttonView.getText().toString());
            try {
                // A null param is stored as null; the catch covers a tag that is not a String.
                extras.putString(key + "button_param", (String) buttonView.getTag(R.id.param));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the view with the button id triggers an event.
        if (id == R.id.button) {
            String param;
            try {
                // A tag that is not a String makes the cast fail, and param falls back to null.
                param = (String) v.getTag(R.id.param);
            } catch (Exception e) {
                param = null;
            }
            dispatchEvent(tag, param);
        }
    }
}
