package app.media;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Stand-in (written for the build): an image given by a local path and/or a uri (http, content or file),
 * as share contents carry it. toString() names both, so equal infos give equal cache names.
 */
public class ImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public String uri;

    public ImageInfo() {
    }

    public ImageInfo(String path, String uri) {
        this.path = path;
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    /**
     * @return whether a path or a uri is set
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(path) || !TextUtils.isEmpty(uri);
    }

    @Override
    public String toString() {
        return "ImageInfo{path=" + path + ", uri=" + uri + "}";
    }
}
