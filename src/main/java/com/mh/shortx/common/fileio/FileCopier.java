package com.mh.shortx.common.fileio;

import android.net.Uri;

import java.io.File;

import app.AppContext;
import app.util.IoUtils;

/**
 * Stand-in written from its callers: copies the content at a uri (file or content) into a file,
 * replacing it.
 */
public class FileCopier {

    /**
     * Returns the written file, or null when the uri is null or the copy fails.
     */
    public static File copy(Uri source, File target) {
        if (source == null || target == null) {
            return null;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return IoUtils.copyUriToFile(AppContext.getContext(), target, source) && target.exists() ? target : null;
    }
}
