package app.share.content;

import android.text.TextUtils;

import app.media.ImageInfo;

/**
 * Stand-in (written for the build): a video to share: a link (the page) plus the video's own uri. The tree also
 * names it ElementAttachment.
 */
public class VideoContent extends LinkContent {
    private static final long serialVersionUID = 1L;

    public String mediaUri;

    public VideoContent(String title, String description, String imagePath, String imageUri, String url, String mediaUri) {
        super(title, description, imagePath, imageUri, url);
        this.mediaUri = mediaUri;
    }

    /**
     * @return the video, or null when it has no uri
     */
    public ImageInfo getMedia() {
        return TextUtils.isEmpty(mediaUri) ? null : new ImageInfo(null, mediaUri);
    }
}
