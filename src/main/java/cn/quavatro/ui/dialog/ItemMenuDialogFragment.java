/*
 * Shows a bottom-sheet menu of text rows built from MenuItem entries plus a cancel row, and
 * reports which row was tapped. showMenu or showItems copies the items and listener into the
 * fragment and shows it, falling back to a direct add when a normal show throws. onCreateView
 * inflates the layout, and setupViews turns each item into a TextView. onClick passes the row's
 * key, or "cancel", to the listener and dismisses. onDismiss then clears the rows, items and
 * listener, so each showing needs showItems called again with fresh data.
 */
package cn.quavatro.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.ui.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.core.ObjectStore;

import app.platform.ClickGuard;
import app.platform.StatusBarUtils;

import app.util.AppUtils;

public class ItemMenuDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Receives every row and cancel tap; when null, taps only dismiss the sheet.
     */
    public OnItemClickListener listener;
    public final List<MenuItem> items=new ArrayList<>();
    public ViewGroup contentLayout;
    public CharSequence cancelText;
    /**
     * Row height in pixels; it stays -1 until the first row is added, when any value under 45 is
     * replaced by 45dp converted to pixels.
     */
    public int itemHeight=-1;


    /**
     * A null manager shows nothing; otherwise a new fragment is shown with the class name as its
     * tag.
     */
    public static void showMenu(FragmentManager manager, List<MenuItem> items,OnItemClickListener listener){
        if(manager==null){
            return;
        }
        ItemMenuDialogFragment menuDialogFragment=new ItemMenuDialogFragment();
        menuDialogFragment.showItems(manager, ItemMenuDialogFragment.class.getName(),items,listener);
    }

    /**
     * 获取主要的背景颜色
     *
     * @return int
     */
    @ColorInt
    public int getPrimaryItemColor() {
        return getResources().getColor(R.color.colorPrimaryItem);
    }

    /**
     * Skips items that are null or have an empty title. contentLayout must already be set, so this
     * only works from setupViews onward.
     */
    public final void addItemView(MenuItem item){
        if(item==null||TextUtils.isEmpty(MenuItem.getTitle(item))){
            return;
        }
        // Example: at a density of 3, the initial -1 becomes 135 px, and that value then passes
        // this check for all later rows.
        if(itemHeight<45){
            // dp
            itemHeight= AppUtils.dpToPx(45.0F);
        }

        TextView textView=new TextView(getContext());
        textView.setTextSize(14f);
        // A color of 0, which the two-argument MenuItem constructor leaves in place, falls back to
        // the title text color, so a fully transparent color cannot be chosen here.
        textView.setTextColor(MenuItem.getTextColor(item)==0?getResources().getColor(R.color.colorTitleText):MenuItem.getTextColor(item));
        textView.getPaint().setFakeBoldText(MenuItem.isBold(item));
        textView.setGravity(Gravity.CENTER);
        // The key stored as the tag is what onClick casts back to a String and hands to the
        // listener.
        textView.setTag(MenuItem.getKey(item));
        textView.setText(MenuItem.getTitle(item));
        textView.setOnClickListener(this);
        contentLayout.addView(textView,ViewGroup.LayoutParams.MATCH_PARENT,itemHeight);
    }

    /**
     * Rebuilds the row list from items each time the view is created; the two bundles are not read
     * here.
     */
    public void setupViews(View contentView, Bundle arguments, Bundle savedInstanceState){
        contentLayout=contentView.findViewById(R.id.content);
        // clear items
        contentLayout.removeAllViews();
        // add this items
        for (MenuItem item:items){
            addItemView(item);
        }

        // cancel
        TextView cancel=contentView.findViewById(R.id.cancel);
        // A null or empty cancelText falls back to the default label.
        cancel.setText(!TextUtils.isEmpty(cancelText)?cancelText:"取消");
        cancel.setOnClickListener(this);
    }

    /**
     * Copies the given list, so later changes to the caller's list don't affect the sheet; a null
     * list leaves no rows.
     */
    public void showItems(@NonNull FragmentManager manager, @Nullable String tag, List<MenuItem> items, OnItemClickListener listener){
        this.listener=listener;
        this.items.clear();
        if(items!=null){
            this.items.addAll(items);
        }
        // Removing this fragment first lets the same instance be shown again; any exception from
        // the removal is ignored.
        try { manager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            /* nothing */
        }
        // show() commits normally and can throw once the manager has saved its state; the fallback
        // then adds the fragment with a commit that allows state loss.
        try { super.show(manager,tag);
        } catch (Exception e) {
            addFragment(manager,tag);
        }
    }

    /**
     * Sets DialogFragment's private dismissed flag to false and shown flag to true by reflection,
     * so the fragment acts as if show() had run, then adds it without a container. A missing field
     * is only logged, and the add still happens.
     */
    public void addFragment(FragmentManager manager,String tag){
        try { Field mDismissed=DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this,false);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try { Field mShownByMe=DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this,true);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Routes every dismiss through the state-loss-tolerant path, so closing after state is
        // saved does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // 快速点击
        if(ObjectStore.getByType(ClickGuard.class).isFastClick()){
            return;
        }

        // The cancel row reports cancel=true with the fixed key "cancel"; item rows report false
        // with their MenuItem key.
        if(v.getId()==R.id.cancel){
            if(listener!=null){
                listener.onItemClick(v,true,"cancel");
            }
        }else {
            if(listener!=null){
                listener.onItemClick(v,false, (String) v.getTag());
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetFragment);
        // Items and listener are not kept across recreation, so a restored sheet is closed.
        if(savedInstanceState!=null&&listener==null){
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow()!=null){
            // Sets the dialog window's navigation bar to the primary item color.
            ObjectStore.getByType(StatusBarUtils.class).setNavigationBarColor(dialog.getWindow(),getPrimaryItemColor());
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Null arguments or saved state are replaced by empty bundles, so setupViews never
        // receives null.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        Bundle savedInstance = savedInstanceState == null ? new Bundle() : savedInstanceState;
        View view = inflater.inflate(R.layout.fragment_dialog_item_menu, container, false);
        setupViews(view, arguments, savedInstance);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the rows, items and listener, so this instance shows nothing until showItems
        // supplies new data.
        contentLayout.removeAllViews();
        items.clear();
        contentLayout=null;
        listener=null;
    }

    /**
     * cancel is true only for the cancel row, whose key is then "cancel".
     */
    public interface OnItemClickListener{
        void onItemClick(View view,boolean cancel,String key);
    }

    public static class MenuItem{

        public String key;
        public CharSequence title;
        /**
         * 0 means the default title color is used.
         */
        public @ColorInt int textColor;
        public boolean bold;

        public MenuItem(String key, CharSequence title) {
            this.key = key;
            this.title = title;
        }

        public MenuItem(String key, CharSequence title, int textColor, boolean bold) {
            this.key = key;
            this.title = title;
            this.textColor = textColor;
            this.bold = bold;
        }

        public static boolean isBold(MenuItem item){
            return item.bold;
        }

        public static int getTextColor(MenuItem menuItem) {
            return menuItem.textColor;
        }

        public static String getKey(MenuItem item) {
            return item.key;
        }

        public static CharSequence getTitle(MenuItem item) {
            return item.title;
        }

        public String getItemKey(){
            return this.key;
        }
    }

}
