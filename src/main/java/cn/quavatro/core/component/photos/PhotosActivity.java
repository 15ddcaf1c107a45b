/*
 * Swipeable full-screen gallery of image URLs that opens at a chosen one. start puts the chosen
 * URL and the full list into the Intent, and parseIntent reads them into currentIcon and icons for
 * both shouldInit and onNewIntent. The list fills an ImagePagerAdapter inside a ViewPager. The
 * start page is found by looking up currentIcon in the list, and an "n / total" label is refreshed
 * on every page change. collectState saves the list and the current page, restoreState refills the
 * adapter from them, and the download button queues the URL on the current page once storage
 * permission is granted.
 */
package cn.quavatro.core.component.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.module.download.DownloadService;
import cn.quavatro.core.module.permissions.PermissionHelper;

import app.image.ImagePagerAdapter;
import app.image.ViewImageSaveListener;

import download.DownloadRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.ObjectStore;

import app.platform.ClickGuard;
import app.platform.StatusBarUtils;

/**
 * 查看多张图片
 */
public class PhotosActivity extends BaseActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Set by parseIntent or restoreState; the adapter's items are copied from it.
     */
    public ArrayList<String> icons;
    public ViewPager pager;
    public TextView pageNumberView, downloadView;
    public ImagePagerAdapter adapter;
    /**
     * The URL to open at; if it is not in icons, the pager opens at page 0.
     */
    public String currentIcon;

    public static void start(Context context, String current, ArrayList<String> icons) {
        // Only the current URL is checked here; a null or empty list is caught later by
        // parseIntent, which then returns false.
        if (TextUtils.isEmpty(current) || context == null) return;
        boolean isActivity = context instanceof Activity;
        Intent intent = new Intent(context, PhotosActivity.class);
        intent.putExtra("icon", current);
        intent.putStringArrayListExtra("icons", icons);
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Activity callers get a fade that matches finish; other contexts only start the activity,
        // with the new-task flag.
        if (isActivity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            context.startActivity(intent);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_photos_view;
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> values) {
        // Nothing is saved without a list or a pager; otherwise the whole list and the current
        // page index are saved.
        if (this.icons == null || this.icons.size() < 1 || this.pager == null) return false;
        values.put("icons", this.icons);
        values.put("current", this.pager.getCurrentItem());
        return true;
    }

    @Override
    public void onStateMissing() {
        if (this.adapter == null || this.pager == null) return;
        // On a fresh start, items are appended to the adapter and the pager jumps, without
        // animation, to currentIcon's index.
        this.adapter.getItems().addAll(this.icons);
        this.adapter.notifyDataSetChanged();
        // With icons [a, b, c] and currentIcon c, index is 2 and the label reads "3 / 3"; an
        // unknown currentIcon gives -1, which is clamped to 0.
        int index = this.icons.indexOf(this.currentIcon);
        index = index < 0 ? 0 : index;
        this.pager.setCurrentItem(index, false);
        updatePageNumber();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> values) {
        if (this.pager == null || this.adapter == null) return false;
        int interval = 0;
        // A missing or mistyped entry stops the rest of this block, and the exception is
        // swallowed: a bad list cast leaves icons as it was, and a bad or null page leaves
        // interval at 0.
        try {
            this.icons = (ArrayList<String>) values.get("icons");
            interval = (Integer) values.get("current");
        } catch (Exception ignored) {
        }
        // Without a usable list, restoreState reports failure.
        if (this.icons == null || this.icons.size() < 1) return false;
        this.adapter.getItems().addAll(this.icons);
        this.adapter.notifyDataSetChanged();
        // A negative saved page is clamped to 0.
        interval = interval < 0 ? 0 : interval;
        this.pager.setCurrentItem(interval, false);
        updatePageNumber();
        return true;
    }

    @Override
    public void applyStatusBar(StatusBarUtils bar) {
        bar.setTransparentStatusBar(getWindow());
        bar.setStatusBarDarkIcon(getWindow(), false);
        bar.setNavigationBarColor(getWindow(), Color.BLACK);
        bar.setNavigationBarDarkIcon(getWindow(), false);
    }

    @Override
    public void initViews() {
        this.pageNumberView = findViewById(R.id.num);
        this.downloadView = findViewById(R.id.download);
        this.pager = findViewById(R.id.viewPager);
        this.downloadView.setOnClickListener(this);
        this.pager.addOnPageChangeListener(this);
        this.adapter = new ImagePagerAdapter();
        this.pager.setAdapter(this.adapter);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button shares this listener and just closes the screen.
        if (v.getId() == R.id.back) {
            this.finish();
            return;
        }
        String icon;
        try {
            // A failed lookup, such as on an empty adapter, leaves icon null, which stops the
            // download below.
            icon = this.adapter.getItem(this.pager.getCurrentItem());
        } catch (Exception e) {
            icon = null;
        }
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) return;
        if (this.downloadView == null || TextUtils.isEmpty(icon)) return;
        // Captured here so the permission callback downloads the image shown at tap time, even if
        // the page changes before permission is granted.
        final String current = icon;
        PermissionHelper.requestStoragePermissions(this, res -> downloadIcon(current, res));
    }

    @Override
    public void onDestroy() {
        // The listener and the adapter are detached and the adapter is cleared; then both fields
        // are nulled, and the null checks in updatePageNumber and the other handlers rely on that.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
            this.pager.setAdapter(null);
        }
        if (this.adapter != null) {
            this.adapter.clearAll();
        }
        this.adapter = null;
        this.pager = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent with a non-empty list replaces the adapter's items and jumps to its current
        // URL; an unusable intent still overwrites currentIcon and icons but changes nothing on
        // screen.
        if (this.parseIntent(intent)) {
            if (this.adapter == null || this.adapter.getItems() == null || this.icons == null) return;
            // The items are cleared first, whereas onStateMissing and restoreState only append.
            this.adapter.getItems().clear();
            this.adapter.getItems().addAll(this.icons);
            this.adapter.notifyDataSetChanged();
            int index = this.icons.indexOf(this.currentIcon);
            index = index < 0 ? 0 : index;
            this.pager.setCurrentItem(index, false);
            updatePageNumber();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The label follows every swipe.
        updatePageNumber();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean shouldInit(Bundle savedInstanceState) {
        // A launch without a non-empty icons list is not initialized.
        return this.parseIntent(getIntent());
    }

    public final void downloadIcon(final String icon, Boolean res) {
        // The button is disabled and passed to ViewImageSaveListener along with the request for
        // the given URL.
        this.downloadView.setEnabled(false);
        DownloadService.enqueue(PhotosActivity.this,
                new DownloadRequest(DownloadRequest.TYPE_IMAGE, icon),
                new ViewImageSaveListener(this.downloadView));
    }

    public boolean parseIntent(Intent intent) {
        if (intent == null) return false;
        this.currentIcon = intent.getStringExtra("icon");
        this.icons = intent.getStringArrayListExtra("icons");
        // Returns true only for a non-null, non-empty list; currentIcon may still be null.
        return this.icons != null && this.icons.size() > 0;
    }

    public final void updatePageNumber() {
        if (this.pageNumberView == null || this.pager == null || this.adapter == null) return;
        // The page is shown 1-based over the adapter's count, so page index 0 of 5 reads "1 / 5".
        this.pageNumberView.setText((this.pager.getCurrentItem() + 1) + " / " + this.adapter.getCount());
    }

}
