package com.mh.shortx.module.drawing.export;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.Map;

import app.AppContext;
import app.core.ObjectStore;
import app.layers.LayeredPage;
import app.platform.StorageDirs;

/**
 * Stand-in written from its callers: the card pager's share and download buttons. Preview saves
 * the page at 1080 px wide into the cache and opens the export (share) screen; the edit dialog is
 * the full export of PosterExporter (membership check and quality choice).
 */
public class EditHelper {

    public static final int PREVIEW_WIDTH = 1080;

    public void openPreview(Context context, LayeredPage page) {
        if (context == null || page == null) {
            return;
        }
        File dir = ObjectStore.getByType(StorageDirs.class).getCacheDir(AppContext.getContext(), "poster");
        ObjectStore.getByType(PosterExporter.class).save(context, null, page, PREVIEW_WIDTH, dir);
    }

    public void openEditDialog(FragmentActivity activity, FragmentManager manager, Map visibilities, LayeredPage page, boolean needVip) {
        ObjectStore.getByType(PosterExporter.class).export(activity, manager, visibilities, page, needVip);
    }
}
