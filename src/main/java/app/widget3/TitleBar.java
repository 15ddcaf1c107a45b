/*
 * Wraps a title bar's title, back and more views, looked up by fixed ids in either an Activity or
 * a View, and sends clicks on back and more to one shared listener. Each setter does nothing when
 * its view is null; icon setters also skip ids that are not positive.
 */
package app.widget3;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.ui.R;

/**
 * 头部标题栏
 */
public class TitleBar{
    public ImageView more;
    public ImageView back;
    public TextView title;
    /**
     * The layout must hold back and more ids, since a missing one returns null and
     * setOnClickListener then throws.
     */
    public TitleBar(Activity activity, View.OnClickListener listener){
        title = activity.findViewById(R.id.title);
        back = activity.findViewById(R.id.back);
        more = activity.findViewById(R.id.more);
        back.setOnClickListener(listener);
        more.setOnClickListener(listener);
    }
    public TitleBar(View activity, View.OnClickListener listener){
        title = activity.findViewById(R.id.title);
        back = activity.findViewById(R.id.back);
        more = activity.findViewById(R.id.more);
        back.setOnClickListener(listener);
        more.setOnClickListener(listener);
    }

    public ImageView getBackView() {
        return back;
    }

    public ImageView getMoreView() {
        return more;
    }

    public TextView getTitleView() {
        return title;
    }

    public void setBackIcon(int resId) {
        // A resId of 0 or less is ignored, so passing 0 keeps the current icon.
        if(back!=null&&resId>0){
            back.setImageResource(resId);
        }
    }

    public void setBackVisibility(int visibility) {
        // Visibility is only set when it differs from the current value.
        if(back!=null&&back.getVisibility()!=visibility){
            back.setVisibility(visibility);
        }
    }

    public void setMoreIcon(int resId) {
        if(more!=null&&resId>0){
            more.setImageResource(resId);
        }
    }

    public void setMoreVisibility(int visibility) {
        if(more!=null&&more.getVisibility()!=visibility){
            more.setVisibility(visibility);
        }
    }

    public void setTitleText(String textValue) {
        if(title!=null){
            // A null title is shown as empty text.
            title.setText(textValue==null?"":textValue);
        }
    }
}
