/*
 * Lets the user crop an image described by an ImageCropView.CropConfig sent as the "data" extra,
 * with a ratio picker tab and a rotation dial tab. On submit it returns the edited config as
 * "data" together with the caller's "flag". Callers use either the startCrop* helpers
 * (startActivityForResult with REQUEST_CODE) or the launchCrop* helpers built on
 * CropResultContract and the Activity Result registry. initViews wires the views and then calls
 * loadIntent, which fills the ratio list, starts an async mask load, and either resolves a
 * digits-only uri through the uri cache or hands the config straight to applyCropData. The two
 * observer fields keep the pending loads so a reload or onDestroy can cancel them.
 */
package com.mh.shortx.module.drawing.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;
import app.cache.RawCacheEngine;
import app.cache.UriCacheEngine;
import app.loader.CacheManager;
import app.loader.LayerObserver;
import app.AppContext;
import app.core.ObjectStore;
import app.platform.ClickGuard;
import app.platform.StatusBarUtils;
import app.render2.AnimatedTextRenderer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.util.AppUtils;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.widget.navigator.ListNavigatorAdapter;
import cn.quavatro.core.widget.navigator.NavigatorView;

import com.mh.shortx.R;
import com.mh.shortx.module.drawing.widget.DegreeSeekBar;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 图片裁剪
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener, DegreeSeekBar.OnScrollingListener, NavigatorView.OnItemListener {
    /**
     * The code startCrop, startCropForFragment and startCropWithFlag all use, so callers must
     * match it in onActivityResult.
     */
    public static final int REQUEST_CODE = 3245;

    /**
     * Passes an empty flag, so the "flag" result extra comes back as "".
     */
    public static void startCrop(Activity activity, ImageCropView.CropConfig data) {
        startCropForResult(activity, "", data, REQUEST_CODE);
    }

    public static void startCropForFragment(Fragment fragment, String flag, ImageCropView.CropConfig data) {
        startCropForFragmentResult(fragment, flag, data, REQUEST_CODE);
    }

    /**
     * A null fragment is ignored without starting anything. The fade transition is applied only
     * while the fragment is attached to an activity.
     */
    public static void startCropForFragmentResult(Fragment fragment, String flag, ImageCropView.CropConfig data, int requestCode) {
        if (fragment == null) return;
        Intent intent = new Intent(fragment.getContext(), ImageCropActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("data", data);
        fragment.startActivityForResult(intent, requestCode);
        if (fragment.getActivity() != null) {
            fragment.getActivity().overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
        }
    }

    /**
     * Writes the same "flag" and "data" extras that loadIntent reads back; a null activity starts
     * nothing.
     */
    public static void startCropForResult(Activity activity, String flag, ImageCropView.CropConfig data, int requestCode) {
        if (activity == null) return;
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("data", data);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
    }

    public static void startCropWithFlag(Activity activity, String flag, ImageCropView.CropConfig data) {
        startCropForResult(activity, flag, data, REQUEST_CODE);
    }

    public ImageCropView cropView;
    public TextView scaleButton;
    public TextView rotateButton;
    public NavigatorView navigator;
    public DegreeSeekBar degreeSeekBar;
    /**
     * Echoed back on submit so a caller using one request code for several crops can tell the
     * results apart.
     */
    public String cropFlag;

    /**
     * Kept so a later loadIntent or onDestroy can cancel a uri load that is still pending.
     */
    public UriObserver uriSubscriber;
    public MaskingObserver maskingSubscriber;

    /**
     * Each call returns a new CropResultContract.
     */
    public static ActivityResultContract<ImageCropView.CropConfig, ImageCropView.CropConfig> createCropContract() {
        return new CropResultContract();
    }

    /**
     * Registers by key on the activity's registry, which is allowed at any time, launches, and
     * unregisters when the result arrives.
     */
    static void launchOnce(ActivityResultRegistry registry, ImageCropView.CropConfig config,
                           ActivityResultCallback<ImageCropView.CropConfig> callback) {
        // The one-element array lets the callback lambda reach the launcher, which is assigned
        // only after register returns. Unregistering in the callback frees the fixed key once the
        // result is delivered.
        ActivityResultLauncher<ImageCropView.CropConfig>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = registry.register("ImageCropActivity.crop", createCropContract(),
                result -> { launcher[0].unregister(); callback.onActivityResult(result); });
        launcher[0].launch(config);
    }

    /**
     * 在 Activity 中启动裁剪（使用 Activity Result API）
     */
    public static void launchCrop(AppCompatActivity activity,
                                  ImageCropView.CropConfig config,
                                  ActivityResultCallback<ImageCropView.CropConfig> callback) {
        // Bad input returns without launching and without ever calling the callback.
        if (activity == null || config == null || !config.isValid() || callback == null) return;
        launchOnce(activity.getActivityResultRegistry(), config, callback);
        activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
    }

    /**
     * 在 Fragment 中启动裁剪
     */
    public static void launchCropFromFragment(Fragment fragment,
                                              ImageCropView.CropConfig config,
                                              ActivityResultCallback<ImageCropView.CropConfig> callback) {
        // requireActivity throws when the fragment is detached; the later null check only guards
        // the transition.
        if (fragment == null || config == null || !config.isValid() || callback == null) return;
        launchOnce(fragment.requireActivity().getActivityResultRegistry(), config, callback);
        if (fragment.getActivity() != null) {
            fragment.getActivity().overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
        }
    }

    /**
     * 从 Activity 调用 applyCropData 的包装方法
     */
    public static boolean applyCropFromActivity(ImageCropActivity activity, ImageCropView.CropConfig config, @Nullable String uri) {
        // Static bridge that UriObserver uses to apply the resolved uri on its target activity.
        return activity.applyCropData(config, uri);
    }

    /**
     * CropResultContract: 将裁剪配置作为 Intent extra 传入，并从结果 Intent 中取回 CropConfig
     */
    public static class CropResultContract extends ActivityResultContract<ImageCropView.CropConfig, ImageCropView.CropConfig> {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ImageCropView.CropConfig input) {
            Intent intent = new Intent(context, ImageCropActivity.class);
            intent.putExtra("data", input);
            return intent;
        }

        @Override
        public ImageCropView.CropConfig parseResult(int resultCode, @Nullable Intent intent) {
            // A cancelled result, a missing intent, or a "data" extra that is absent or of another
            // type all reach the callback as null.
            if (resultCode != RESULT_OK || intent == null) return null;
            try {
                Serializable ser = intent.getSerializableExtra("data");
                if (ser instanceof ImageCropView.CropConfig) return (ImageCropView.CropConfig) ser;
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Fired by the DegreeSeekBar, whose range initViews sets to -180..180; the degree goes to the
     * crop view unchanged.
     */
    @Override
    public void onRotationChanged(int rotation) {
        if (cropView != null) {
            cropView.setBitmapRotation(rotation);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_activity_image_crop;
    }

    @Override
    public void onStateMissing() {

    }

    @Override
    public boolean restoreState(Bundle bundle, HashMap<String, Serializable> map) {
        return false;
    }

    public void initData() {

    }

    /**
     * Plays the fade-out on every exit path (back, cancel and submit), matching the fade-in used
     * when launching.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.app_fade, R.anim.app_fade_out);
    }

    @Override
    public boolean collectState(Bundle bundle, HashMap<String, Serializable> map) {
        return false;
    }

    @Override
    public void applyStatusBar(StatusBarUtils statusBar) {
        // Dark status bar icons are used only when the primary colour counts as light, so icons
        // contrast with the bar.
        statusBar.setStatusBarDarkIcon(getWindow(), !statusBar.isLightColor(getResources().getColor(R.color.colorPrimary)));
        statusBar.setStatusBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
        statusBar.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void initViews() {
        // Views, listeners and the dial range must be in place before loadIntent, which fills the
        // navigator and moves the dial. A failed load finishes the screen at once with
        // RESULT_CANCELED.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        cropView = findViewById(R.id.crop_view);
        scaleButton = findViewById(R.id.id_btn_scale);
        rotateButton = findViewById(R.id.id_btn_rotate);
        navigator = findViewById(R.id.navigator);
        navigator.setOnItemListener(this);

        scaleButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        degreeSeekBar = findViewById(R.id.degree_seek_bar);
        degreeSeekBar.setDegreeRange(-180, 180);
        degreeSeekBar.setCurrentDegrees(0);
        degreeSeekBar.setScrollingListener(this);
        // Starts on the ratio tab, showing the navigator and hiding the dial.
        switchTab(0);

        if (!loadIntent(getIntent())) {
            this.setResult(RESULT_CANCELED);
            ImageCropActivity.this.finish();
        }
    }

    @Override
    public boolean onItemSelected(NavigatorView view, NavigatorView.NavigatorAdapter adapter, int index) {
        // Entry 0 applies the config's own ratio (or 0), entry 1 passes -1 for a free ratio, and
        // the rest apply fixed width/height fractions.
        RatioOption bean = (RatioOption) adapter.getItem(index);
        if (bean == null) {
            return false;
        }
        cropView.setRatio(bean.ratio);
        return false;
    }

    @Override
    public void onBackPressed() {
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard reports as too fast are dropped before any branch runs, so a quick
        // double tap on submit is handled once.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back: {
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            }
            case R.id.id_btn_scale: {
                switchTab(0);
                break;
            }
            case R.id.id_btn_rotate: {
                switchTab(1);
                break;
            }
            case R.id.submit: {
                // When buildConfig returns null, a toast is shown and the screen stays open
                // without setting a result.
                ImageCropView.CropConfig data = cropView.buildConfig();
                if (data == null) {
                    Toast.makeText(AppContext.getContext(), "图片裁剪失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                // A null flag is sent as "" so the result always carries the extra.
                intent.putExtra("flag", cropFlag == null ? "" : cropFlag);
                intent.putExtra("data", data);
                this.setResult(RESULT_OK, intent);
                this.finish();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both pending loads are cancelled and cleared before the base teardown.
        if (this.maskingSubscriber != null) {
            this.maskingSubscriber.cancel();
            this.maskingSubscriber = null;
        }
        if (this.uriSubscriber != null) {
            this.uriSubscriber.cancel();
            this.uriSubscriber = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The return value is ignored here, so an unusable config on a new intent leaves the
        // current screen as it is.
        loadIntent(getIntent());
    }

    /**
     * Returns false when there is no intent, no crop view yet, or a missing or invalid config. A
     * "data" extra of another type throws ClassCastException, which is caught and treated as
     * missing.
     */
    public final boolean loadIntent(Intent intent) {
        if (intent != null) {
            this.cropFlag = intent.getStringExtra("flag");
        }
        ImageCropView.CropConfig data = null;
        try {
            data = intent != null ? (ImageCropView.CropConfig) intent.getSerializableExtra("data") : null;
        } catch (Exception ignored) {
        }
        if (cropView == null || data == null || !data.isValid()) {
            return false;
        }

        // 固定比例
        ListNavigatorAdapter<RatioOption> adapter = new ListNavigatorAdapter<>();
        // A config ratio under 0.0001 (zero or negative) becomes 0 in the default entry. Entry 1,
        // labelled "任意" (any), is the free ratio -1.
        adapter.getItems().add(new RatioOption("默认", data.ratio < 0.0001 ? 0 : data.ratio));
        adapter.getItems().add(new RatioOption("任意", -1));
        adapter.getItems().add(new RatioOption("1:1", 1));
        adapter.getItems().add(new RatioOption("4:3", 4f / 3f));
        adapter.getItems().add(new RatioOption("16:9", 16f / 9f));
        adapter.getItems().add(new RatioOption("3:4", 3f / 4f));
        adapter.getItems().add(new RatioOption("9:16", 9f / 16f));
        adapter.getItems().add(new RatioOption("3:2", 3f / 2f));
        adapter.getItems().add(new RatioOption("2:3", 2f / 3f));
        adapter.getItems().add(new RatioOption("2:1", 2f / 1f));
        adapter.getItems().add(new RatioOption("1:2", 1f / 2f));

        adapter.setPainter(new AnimatedTextRenderer(
                AppUtils.spToPx(14), 0,
                getResources().getColor(R.color.colorText),
                getResources().getColor(R.color.colorAccent),
                AppUtils.dpToPx(0.5F),
                AppUtils.dpToPx(26)
        ));
        navigator.setAdapter(adapter);
        // Entry 0 holds data.ratio itself whenever that ratio is at least 0.001, so the scan
        // matches at index 0. For example, a locked 1.3333 selects "默认" rather than "4:3".
        // Unlocked or near-zero ratios select entry 1, the free ratio.
        if (data.lockRatio && !(data.ratio < 0.001)) {
            // 选中与锁定比例一致的选项，没有则选中第一项
            boolean match = false;
            for (int i = 0, s = adapter.getCount(); i < s; i++) {
                if (Math.abs(adapter.getItem(i).ratio - data.ratio) < 0.01) {
                    navigator.setCurrentItem(i, false);
                    match = true;
                    break;
                }
            }
            if (!match) {
                navigator.setCurrentItem(0, false);
            }
        } else {
            navigator.setCurrentItem(1, false);
        }

        // 加载遮罩
        if (data.masking != null && !data.masking.isEmpty()) {
            if (this.maskingSubscriber != null) this.maskingSubscriber.cancel();
            this.maskingSubscriber = new MaskingObserver(cropView);
            CacheManager.getEngine(RawCacheEngine.class).getResourceAsync(data.masking).observeOn(AndroidSchedulers.mainThread()).subscribe(this.maskingSubscriber);
        }
        // A digits-only uri is resolved through UriCacheEngine, and true is returned before the
        // image is shown. If applying the resolved uri fails, UriObserver cancels and finishes
        // instead.
        if (TextUtils.isDigitsOnly(data.uri)) {
            if (this.uriSubscriber != null) this.uriSubscriber.cancel();
            this.uriSubscriber = new UriObserver(this, data);
            CacheManager.getEngine(UriCacheEngine.class)
                    .getResourceAsync(data.uri)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this.uriSubscriber);
            return true;
        }
        // Any other uri is loaded directly, with no resolved uri passed.
        return applyCropData(data, null);
    }

    public final boolean applyCropData(ImageCropView.CropConfig data, @Nullable String uri) {
        // Returns false when the crop view is missing or rejects the image. On success the dial is
        // set to the config's rotation, and the int cast drops the fraction, e.g. 45.7 becomes 45.
        if (cropView == null || !cropView.loadImage(data, uri)) {
            return false;
        }
        if (degreeSeekBar != null) {
            degreeSeekBar.setCurrentDegrees((int) data.rotate);
        }
        return true;
    }

    /**
     * Index 0 shows the ratio list and 1 shows the dial; any other value deselects both buttons
     * and hides both controls.
     */
    public final void switchTab(int index) {
        this.scaleButton.setSelected(index == 0);
        this.rotateButton.setSelected(index == 1);
        this.scaleButton.getPaint().setFakeBoldText(index == 0);
        this.rotateButton.getPaint().setFakeBoldText(index == 1);

        this.navigator.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        this.degreeSeekBar.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
    }

    public void initEvents() {

    }

    /**
     * Carries the config so the resolved uri can be applied with it. A failure closes the screen
     * with RESULT_CANCELED.
     */
    public static class UriObserver extends LayerObserver<Uri, ImageCropActivity> {
        public final ImageCropView.CropConfig cropData;

        public UriObserver(ImageCropActivity target, ImageCropView.CropConfig data) {
            super(target);
            this.cropData = data;
        }

        @Override
        public void onLoaded(@NonNull ImageCropActivity target, Uri data) {
            if (!ImageCropActivity.applyCropFromActivity(target, cropData, data.toString())) {
                target.setResult(RESULT_CANCELED);
                target.finish();
            }
        }
    }

    /**
     * Targets the crop view rather than the activity and applies whatever object the raw cache
     * returns as the mask.
     */
    public static class MaskingObserver extends LayerObserver<Object, ImageCropView> {
        public MaskingObserver(ImageCropView target) {
            super(target);
        }

        @Override
        public void onLoaded(@NonNull ImageCropView target, Object data) {
            target.setMasking(data);
        }
    }

    /**
     * A labelled width/height ratio for the navigator: -1 means free and 0 is the default entry
     * when the config has no usable ratio. toString gives the label, or "" when it is null.
     */
    public static class RatioOption {
        public String label;
        public float ratio;

        public RatioOption(String label, float ratio) {
            this.label = label;
            this.ratio = ratio;
        }

        @Override
        public String toString() {
            return this.label == null ? "" : this.label;
        }
    }
}
