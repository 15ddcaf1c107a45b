/*
 * Lays child tab views out in a horizontal row and keeps at most one of them selected. addTab
 * gives each view a String tag plus optional cmd and param values, and makes this layout its click
 * handler. A click, selectIndex or selectTag goes through selectView, which lets the listener veto
 * the change, records the tag in currentTag and updates every child's selected state. Saved state
 * keeps both currentTag and the tag of the visually selected view. These can differ, because
 * restoring or setCurrentTabTag moves one without the other.
 */
package cn.quavatro.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.quavatro.ui.R;

/**
 * 自定义tab
 */
public class TabHostLayout extends LinearLayout implements View.OnClickListener{

    public interface OnTabSelectListener{
        /**
         * true 选中 false 阻止选中
         * @param currentTab tab view
         * @param tabTag tab tag
         * @param tabIndex index
         * @return boolean
         */
        boolean onTabSelect(View currentTab,String tabTag,int tabIndex,Object cmd,Object param);
    }

    /**
     * Tag of the last selection accepted by selectView with checkAction true, or whatever
     * setCurrentTabTag set.
     */
    public String currentTag;
    public OnTabSelectListener listener;

    public TabHostLayout(Context context) {
        super(context);
        initAttributes(context,null);
    }

    public TabHostLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    public TabHostLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabHostLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context,attrs);
    }

    /**
     * Returns the String tag of the first selected child, or null when no child is selected or its
     * tag is not a String.
     */
    private String getSelectTabTag() {
        int count=getChildCount();
        View child;
        Object tag;
        for (int i=0;i<count;i++){
            child=getChildAt(i);
            if(child!=null&&child.isSelected()){
                tag=child.getTag();
                return tag==null||!(tag instanceof String)?null:(String)tag;
            }
        }
        return null;
    }

    /**
     * Ignores null views, views already in this layout and empty tags. cmd and param are stored
     * under their own tag ids and passed to the listener on each selection.
     */
    public void addTab(View tabView, String tag, Object cmd, Object param){
        if (tabView==null||indexOfChild(tabView) >= 0||TextUtils.isEmpty(tag)) {
            return;
        }
        tabView.setTag(tag);
        tabView.setTag(R.id.cmd,cmd);
        tabView.setTag(R.id.param,param);

        tabView.setOnClickListener(this);
        addView(tabView);
    }

    public void initAttributes(Context context, AttributeSet attributeSet){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * With checkAction false, the listener and currentTag are skipped and only the selected states
     * change; restore uses this to apply the saved selection. A null view with checkAction false
     * clears every child's selection.
     */
    public final boolean selectView(View view,boolean checkAction){
        String tag=view==null?null:(String) view.getTag();
        if(checkAction){
            // 点击同一个不生效
            if(tag==null||tag.equals(currentTag)){
                return false;
            }
            // hook 通知
            if(listener!=null&&!listener.onTabSelect(view,tag,indexOfChild(view),view.getTag(R.id.cmd),view.getTag(R.id.param))){
                return false;
            }
            // 当前选择
            currentTag=tag;
        }
        if(view!=null){
            view.setSelected(true);
        }
        int count=getChildCount();
        View child;
        for (int i=0;i<count;i++){
            child=getChildAt(i);
            if(child!=null&&view!=child){
                child.setSelected(false);
            }
        }
        return true;
    }

    /**
     * 指定index控中
     * @param index index
     * @return boolean
     */
    public boolean selectIndex(int index){
        // Out-of-range indexes return false without changing anything.
        if(index>-1&&index<getChildCount()){
            return selectView(getChildAt(index),true);
        }
        return false;
    }

    /**
     * 指定tag选中
     * @param tabTag tag
     * @return boolean
     */
    public boolean selectTag(String tabTag){
         if(!TextUtils.isEmpty(tabTag)){
             // An unknown tag yields a null view, whose null tag makes selectView return false.
             return selectView(findViewWithTag(tabTag),true);
         }
         return false;
    }

    public OnTabSelectListener getListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        selectView(v,true);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle written by onSaveInstanceState is unpacked; any other state goes straight
        // to the superclass.
        if(state instanceof Bundle){
            Bundle bundle=(Bundle)state;
            super.onRestoreInstanceState(bundle.getParcelable("view_status"));
            // The visual selection is restored first, without the listener; currentTag is then
            // restored from its own key.
            selectView(findViewWithTag(bundle.getString("current_select")),false);
            currentTag = bundle.getString("current");
        }else {
            super.onRestoreInstanceState(state);
        }
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is nested under "view_status" so onRestoreInstanceState can pass it
        // back unchanged.
        Bundle bundle = new Bundle();
        bundle.putParcelable("view_status",super.onSaveInstanceState());
        bundle.putString("current", currentTag);
        bundle.putString("current_select",getSelectTabTag());
        return bundle;
    }

    /**
     * Changes only currentTag, not which child is shown as selected.
     */
    public void setCurrentTabTag(String tabTag) {
        currentTag = tabTag;
    }

    public void setListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
