/*
 * Shows a tab icon that switches between a normal and a selected image URI as the view's selected
 * state changes. The image view is created through the image loader when inflation finishes.
 * setSelectStatusUri stores the URIs and loads the one matching the current state, and setSelected
 * reloads only when the state actually changes.
 */
package cn.quavatro.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.imageloader.LoaderProvider;

/**
 * icon tab
 *
 * 自带imageloader
 */
public class TabImageView extends FrameLayout implements LoaderProvider {

    public ImageView imageView;
    public String normalUri;
    public String selectedUri;
    /**
     * The selected state last applied by refreshImage, used to skip repeated reloads.
     */
    public boolean selectedState;

    public TabImageView(@NonNull Context context) {
        super(context);
    }

    public TabImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Does nothing before onFinishInflate creates imageView, or when no URI is set. With
     * ignoreNone true it also skips when the state is unchanged or there is no selected URI, since
     * only the normal image is ever shown then.
     */
    public void refreshImage(boolean state,boolean ignoreNone){
        if(imageView==null){
            return;
        }
        // check uri
        if(selectedUri==null&&normalUri==null){
            return;
        }

        if(ignoreNone&&(state==selectedState||selectedUri==null)){
            return;
        }
        selectedState=state;
        // Uses the normal URI when not selected or when no selected URI exists.
        String selectedUri=state&&this.selectedUri!=null?this.selectedUri:normalUri;
        if(selectedUri!=null){
            // set uri
           getImageLoader().loadUriOptions(imageView,Uri.parse(selectedUri),999999f,selectedUri.toLowerCase().contains(".gif"),true);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        imageView=getImageLoader().loadScaled(this,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,999999f, -1, ImageView.ScaleType.FIT_CENTER);
        addView(imageView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setSelectStatusUri(String normal,String select){
        // is right uri
        normalUri=TextUtils.isEmpty(normal)||!normal.startsWith("http")?null:normal;
        selectedUri=TextUtils.isEmpty(select)||!select.startsWith("http")?null:select;

        // set default uris
        if(normalUri==null&&selectedUri!=null){
            normalUri=selectedUri;
            selectedUri=null;
        }else if(normalUri==selectedUri){
            selectedUri=null;
        }

        // refresh whit status
        refreshImage(isSelected(),false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshImage(selected,true);
    }
}
