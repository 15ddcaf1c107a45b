package app.share.content;

import android.text.TextUtils;

import app.media.ImageInfo;

/**
 * Stand-in (written for the build): music to share: a link (the page) plus the audio's uri.
 */
public class MusicContent extends LinkContent {
    private static final long serialVersionUID = 1L;

    public String mediaUri;

    public MusicContent(String title, String description, String imagePath, String imageUri, String url, String mediaUri) {
        super(title, description, imagePath, imageUri, url);
        this.mediaUri = mediaUri;
    }

    public ImageInfo getMedia() {
        return TextUtils.isEmpty(mediaUri) ? null : new ImageInfo(null, mediaUri);
    }
}
