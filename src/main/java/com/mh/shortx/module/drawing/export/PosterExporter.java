package com.mh.shortx.module.drawing.export;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.mh.shortx.module.drawing.FragmentContainerActivity;
import com.mh.shortx.module.drawing.dialog.DrawingExportQualityDialogFragment;
import com.mh.shortx.module.drawing.fragment.PosterExportFragment;
import com.mh.shortx.ui.user.member.MemberPayActivity;

import java.io.File;
import java.util.Map;

import android.graphics.Bitmap;

import app.core.ObjectStore;
import app.export.DrawingExporter;
import app.feeds.ToastUtils;
import app.layers.LayeredPage;
import app.platform.MediaStoreHelper;
import app.user.UserManager;
import app.util.ActivityLauncher;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in written from its callers: saves a poster page as an image and opens the export screen
 * (PosterExportFragment) with it. A VIP template needs membership (else the member page opens);
 * the user picks the width in DrawingExportQualityDialogFragment. The visibilities map
 * ("qrcode", "date") goes to the renderer as its variables.
 */
public class PosterExporter {

    public static final int JPEG_QUALITY = 95;

    public void export(Context context, FragmentManager manager, Map visibilities, LayeredPage page, boolean needVip) {
        if (context == null || manager == null || page == null) {
            return;
        }
        if (needVip) {
            UserManager.getInstance().requireMember(context, false, member -> {
                if (member) {
                    chooseQuality(context, manager, visibilities, page);
                } else {
                    ToastUtils.showMessage("该模版为会员专属，开通会员后可导出");
                    MemberPayActivity.launchAfterAuth(context);
                }
            });
        } else {
            chooseQuality(context, manager, visibilities, page);
        }
    }

    public void chooseQuality(Context context, FragmentManager manager, Map visibilities, LayeredPage page) {
        new DrawingExportQualityDialogFragment().showInManager(manager, page.getWidth(), page.getContentHeight(),
                width -> save(context, visibilities, page, width, null));
    }

    /**
     * Renders and saves off the main thread, then opens the export screen. A null directory saves
     * into the app's Pictures folder and the album.
     */
    public void save(Context context, Map visibilities, LayeredPage page, int width, File dir) {
        final Context appContext = context.getApplicationContext();
        Observable.just(page)
                .subscribeOn(Schedulers.io())
                .map(p -> new DrawingExporter().saveImage(p, width, Bitmap.CompressFormat.JPEG, JPEG_QUALITY,
                        dir, null, (Map<String, String>) visibilities, 0))
                // An export (no directory) also goes into the album, as the app's other image saves do.
                .doOnNext(file -> {
                    if (dir == null) {
                        ObjectStore.getByType(MediaStoreHelper.class).saveToMediaDeleting(appContext, MediaStoreHelper.TYPE_IMAGE, file, null, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> openExport(context, file),
                        e -> ToastUtils.showMessage("海报导出失败!"));
    }

    public static void openExport(Context context, File file) {
        ActivityLauncher.startActivity(context, FragmentContainerActivity.createIntent(context, PosterExportFragment.class,
                PosterExportFragment.buildArguments(null, file, null)));
    }
}
