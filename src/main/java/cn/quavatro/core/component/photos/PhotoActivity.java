/*
 * Full-screen viewer for a single image URL. The static start methods put the url into an Intent,
 * plus the source view's width and height when a calling Activity and a view are given. shouldInit
 * rebuilds an ImageBean from those extras and gets an ImageHolder, and initContentView adds the
 * holder's view to the frame and loads the image into it. A shared-element transition named
 * SHARED_ICON links the tapped view to the shown image only when both sizes are positive. The
 * download button asks for storage permission, then queues the image with DownloadService.
 */
package cn.quavatro.core.component.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.imageloader.ImageHolder;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.module.download.DownloadService;
import cn.quavatro.core.module.permissions.PermissionHelper;

import app.image.ViewImageSaveListener;

import download.DownloadRequest;

import java.io.Serializable;
import java.util.HashMap;

import app.core.ObjectStore;

import app.platform.ClickGuard;
import app.platform.StatusBarUtils;

/**
 * 查看图片
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener, ImageHolder.CloseListener {
    public TextView downloadView;
    /**
     * Set in shouldInit together with image; shouldInit returns false and initContentView does
     * nothing when either of them is null.
     */
    public ImageHolder viewer;
    public ImageBean image;
    /**
     * The launching view and the viewer's image view both carry this name, which is how the scene
     * transition pairs them.
     */
    public static final String SHARED_ICON_NAME = "SHARED_ICON";

    /**
     * Tags the source view with the shared name, then starts the activity with scene-transition
     * options built from that view.
     */
    public static void startWithSharedElement(Activity activity, View view, Intent intent) {
        ViewCompat.setTransitionName(view, PhotoActivity.SHARED_ICON_NAME);
        ContextCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, PhotoActivity.SHARED_ICON_NAME).toBundle());
    }

    public static void start(Context context, View iconView, String url) {
        // Nothing starts for a null or empty url or a null context.
        if(TextUtils.isEmpty(url) || context == null) return;
        boolean isActivity = context instanceof Activity;
        final Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("url", url);
        if (!isActivity) {
            // A non-Activity context has no task to launch into, so Android requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // There are three cases: an Activity with a view gets the shared-element launch, an
        // Activity without one gets a fade, and any other context just starts the activity.
        if (isActivity && iconView != null) {
            // A 120x80 thumbnail sends w=120 and h=80; a view that is not laid out yet reports 0,
            // and initContentView's positive-size check then skips the transition.
            intent.putExtra("w", iconView.getWidth());
            intent.putExtra("h", iconView.getHeight());
            PhotoActivity.startWithSharedElement((Activity) context, iconView, intent);
        } else if (isActivity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startSimple(Context context, String url) {
        // With no view there are no w/h extras, so parseImage reads -1 for both and no
        // shared-element transition is set up.
        PhotoActivity.start(context, null, url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_view;
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> values) {
        // Nothing is saved; shouldInit rebuilds the image from the launching intent.
        return false;
    }

    @Override
    public void onStateMissing() {

    }

    @Override
    public void finish() {
        super.finish();
        // Closing fades out, matching the fade used when start opens the viewer without a view.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> values) {
        return false;
    }

    @Override
    public void initContentView() {
        super.initContentView();
        if(this.viewer != null && this.image != null) {
            // The holder calls onClose, which finishes the activity.
            this.viewer.setCloseListener(this);
            ViewGroup viewGroup = findViewById(R.id.frame);
            View imageView = this.viewer.createViewSized(viewGroup, this.image.getW(), this.image.getH());
            // The two -1 values are MATCH_PARENT, so the image view fills the frame.
            viewGroup.addView(imageView, -1, -1);
            this.viewer.loadUriInto(this.image.getIconUri(), this.image.getW(), this.image.getH(), this.image.isGif());
            // Only positive sizes enable the transition; the -1 defaults used by startSimple fail
            // this check.
            if(this.image.getW() > 0 && this.image.getH() > 0) {
                ViewCompat.setTransitionName(imageView, PhotoActivity.SHARED_ICON_NAME);
                setupSharedElementTransition();
            }
        }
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
        this.downloadView = findViewById(R.id.download);
        this.downloadView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The shared ClickGuard drops rapid repeated taps.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) return;
        if(this.image == null || this.downloadView == null) return;
        // downloadImage runs as the permission callback.
        PermissionHelper.requestStoragePermissions(this, this::downloadImage);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public boolean shouldInit(Bundle savedInstanceState) {
        this.viewer = BaseApplication.getInstance().getStorage().createHolder();
        this.image = parseImage(getIntent());
        return this.image != null && this.viewer != null;
    }

    public final ImageBean parseImage(Intent intent) {
        if(intent == null) return null;
        String url = intent.getStringExtra("url");
        // A missing w or h extra defaults to -1.
        ImageBean image = new ImageBean(url, intent.getIntExtra("w", -1), intent.getIntExtra("h", -1));
        return image.isValid() ? image : null;
    }

    public final void setupSharedElementTransition() {
        try {
            // requestFeature throws if content has already been added; the catch keeps the image
            // showing, just without the animation.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            // The same AutoTransition instance serves both enter and exit.
            AutoTransition transition = new AutoTransition();
            getWindow().setSharedElementEnterTransition(transition);
            getWindow().setSharedElementExitTransition(transition);
        } catch (Exception ignored) {
        }
    }

    public final void downloadImage(Boolean res) {
        // The button is disabled before the request is queued, and that same view is passed to
        // ViewImageSaveListener.
        this.downloadView.setEnabled(false);
        DownloadService.enqueue(PhotoActivity.this, new DownloadRequest(DownloadRequest.TYPE_IMAGE, this.image.getIcon()), new ViewImageSaveListener(this.downloadView));
    }


}
