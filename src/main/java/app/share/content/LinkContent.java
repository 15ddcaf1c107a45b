package app.share.content;

import android.text.TextUtils;

import app.media.ImageInfo;

/**
 * Stand-in (written for the build): a web page to share: title, description, thumbnail (a local path and/or a
 * uri) and the page url. The tree also names it ServiceLocator.
 */
public class LinkContent extends ShareData {
    private static final long serialVersionUID = 1L;

    public String description;
    public String imagePath;
    public String imageUri;
    public String url;

    public LinkContent(String title, String description, String imagePath, String imageUri, String url) {
        super(title);
        this.description = description;
        this.imagePath = imagePath;
        this.imageUri = imageUri;
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @return the thumbnail, or null when there is none
     */
    public ImageInfo getImage() {
        ImageInfo image = new ImageInfo(imagePath, imageUri);
        return image.isValid() ? image : null;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }
}
