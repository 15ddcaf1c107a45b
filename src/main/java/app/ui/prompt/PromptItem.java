/*
 * Renders a prompt page (icon, title, text and an optional button) as a TabPage. The static
 * factories pack the shown values into a Bundle under the keys icon, title, text, param and
 * button, and createView finds the matching views. onShowing fills those views from the passed
 * state, falling back to the page's own state. saveState and restoreState write and read the same
 * values under a caller-given key prefix. The buttonText field decides both whether the button is
 * shown and which event name onClick dispatches, while the label itself comes from the bundle.
 */
package app.ui.prompt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import tabs.TabPage;

import cn.quavatro.push.R;

import app.util.AppUtils;

public class PromptItem extends TabPage implements View.OnClickListener
{
    public ImageView iconView;
    public TextView textView;
    public TextView titleView;
    public TextView buttonView;
    /**
     * Holds the name sent by dispatchEvent and switches the button on: when it is null or empty,
     * the button stays hidden.
     */
    public final String buttonText;

    @LayoutRes
    public final int layoutRes;
    public final int backgroundColor;

    public PromptItem(Bundle data, @LayoutRes int layoutRes)
    {
        // Uses no background color and the name "reload", so this form always shows the button.
        this(data, layoutRes, 0,"reload");
    }

    public PromptItem(Bundle data, @LayoutRes int layoutRes, int backgroundColor, String buttonText)
    {
        super(data);
        this.buttonText = buttonText;
        this.layoutRes = layoutRes;
        this.backgroundColor = backgroundColor;
    }

    /**
     * A resource id of 0 becomes null, so that value's key is left out of the bundle.
     */
    public static TabPage createFromStringRes(@LayoutRes int layoutRes, int backgroundColor, @DrawableRes int icon, @StringRes int title, @StringRes int text, @StringRes int button, String handleButtonID){
        return createWithButton(layoutRes, backgroundColor, icon
            , title == 0 ? null : AppUtils.appResources().getString(title)
            , text == 0 ? null : AppUtils.appResources().getString(text)
            , button == 0 ? null: AppUtils.appResources().getString(button), handleButtonID
        );
    }

    public static TabPage create(@LayoutRes int layoutRes, int backgroundColor, @DrawableRes int icon,String title, String text){
        return createWithButton(layoutRes, backgroundColor, icon, title, text, null, null);
    }

    /**
     * The label goes into the bundle, but handleButtonID becomes the buttonText field. If
     * handleButtonID is null, the button is hidden even when a label is given.
     */
    public static TabPage createWithButton(@LayoutRes int layoutRes, int backgroundColor, @DrawableRes int icon, String title, String text, String buttonText, String handleButtonID){
        Bundle bundle = buildBundle(title, text, icon);
        if(buttonText != null){
            bundle.putString("button", buttonText);
        }
        return new PromptItem(bundle, layoutRes, backgroundColor, handleButtonID);
    }

    public static Bundle buildBundle(String title, String text, @DrawableRes int icon){
        return buildBundleFull(title, text, icon, null, null);
    }

    /**
     * Keys are only added for non-zero icons, non-null strings and non-empty param and button
     * values, which lets readers fall back to their defaults.
     */
    public static Bundle buildBundleFull(String title, String text, @DrawableRes int icon, String handleButtonID,String buttonText){
        Bundle state = new Bundle();
        if(icon != 0){
            state.putInt("icon", icon);
        }
        if(text != null){
            state.putString("text", text);
        }
        if(title != null){
            state.putString("title", title);
        }
        if(!TextUtils.isEmpty(handleButtonID)){
            state.putString("param", handleButtonID);
        }
        if(!TextUtils.isEmpty(buttonText)){
            state.putString("button", buttonText);
        }
        return state;
    }

    @Override
    public View createView(ViewGroup parent)
    {
        View layout = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        if(layout != null){
            iconView = layout.findViewById(R.id.icon);
            titleView = layout.findViewById(cn.quavatro.ui.R.id.title);
            textView = layout.findViewById(R.id.text);
            buttonView = layout.findViewById(cn.quavatro.ui.R.id.button);
            if(buttonView != null) {
                buttonView.setVisibility(buttonText == null || buttonText.isEmpty() ? View.GONE : View.VISIBLE);
                buttonView.setOnClickListener(this);
            }

            // A value of 0 keeps the layout's own background, so fully transparent black cannot be
            // applied through this parameter.
            if(backgroundColor != 0) {
                layout.setBackgroundColor(backgroundColor);
            }
        }
        return layout;
    }

    @Override
    public boolean onShowing(Bundle state)
    {
        if(state != null){
            if(textView != null) {
                // A value in the passed state takes precedence; the page's own state is used when
                // the key is absent. When state is null, no view is updated.
                setTextOrHide(textView, state.getString("text", this.state.getString("text", null)));
            }
            if(titleView != null) {
                setTextOrHide(titleView, state.getString("title", this.state.getString("title", null)));
            }
            // The label is only applied when the button is enabled, so a hidden button stays
            // hidden.
            if(buttonView != null && buttonText != null && !buttonText.isEmpty()) {
                setTextOrHide(buttonView, state.getString("button", this.state.getString("button", null)));
            }
            if(buttonView != null){
                buttonView.setTag(R.id.param, state.getString("param", this.state.getString("param", null)));
            }
            if(iconView != null) {
                int icon = state.getInt("icon", this.state.getInt("icon", 0));
                // An icon id of 0 keeps the current image, but 0 is still stored in the tag that
                // saveState reads.
                if(icon != 0) {
                    iconView.setImageResource(icon);
                }
                iconView.setTag(cn.quavatro.ui.R.id.data, icon);
            }
        }
        return super.onShowing(state);
    }

    @Override
    public void restoreState(String key, Bundle state)
    {
        if(iconView != null) {
            // Keys carry the same prefix and names that saveState writes, including "button_param"
            // rather than "param".
            int icon = state.getInt(key + "icon", 0);
            if(icon != 0) {
                iconView.setImageResource(icon);
            }
        }
        if(textView != null) {
            setTextOrHide(textView, state.getString(key + "text", null));
        }
        if(titleView != null) {
            setTextOrHide(titleView, state.getString(key + "title", null));
        }
        if(buttonView != null && buttonText != null && !buttonText.isEmpty()) {
            setTextOrHide(buttonView, state.getString(key + "button", null));
        }
        if(buttonView != null){
            buttonView.setTag(R.id.param, state.getString(key + "button_param", null));
        }
    }

    @Override
    public void saveState(String key, Bundle state)
    {
        if(iconView != null) {
            try {
                // If the tag was never set, unboxing null throws; the exception is swallowed and
                // no icon key is written.
                state.putInt(key + "icon", (int) iconView.getTag(cn.quavatro.ui.R.id.data));
            } catch (Exception e) {}
        }
        if(titleView != null) {
            state.putString(key + "title", titleView.getText().toString());
        }
        if(textView != null) {
            state.putString(key + "text", textView.getText().toString());
        }
        if(buttonView != null) {
            // The label is saved even when the button is hidden.
            state.putString(key + "button", buttonView.getText().toString());
            try {
                state.putString(key + "button_param", (String) buttonView.getTag(R.id.param));
            } catch (Exception e) {}
        }
    }

    /**
     * Hiding does not clear the old text, so a view that is later shown again must be given new
     * text.
     */
    public final void setTextOrHide(TextView view, String text){
        if(text == null || text.isEmpty()){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == cn.quavatro.ui.R.id.button){
            String paramInfo = null;
            try {
                paramInfo = (String) v.getTag(R.id.param);
            } catch (Exception e) {}
            // The event name is the buttonText field, and the param is null when the tag is
            // missing or is not a String.
            dispatchEvent(buttonText, paramInfo);
        }
    }
}
