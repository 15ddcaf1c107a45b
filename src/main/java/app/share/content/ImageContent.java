package app.share.content;

import java.util.ArrayList;
import java.util.List;

import app.media.ImageInfo;

/**
 * Stand-in (written for the build): one or more images to share, with an optional title.
 */
public class ImageContent extends ShareData {
    private static final long serialVersionUID = 1L;

    public final ArrayList<ImageInfo> images = new ArrayList<>();

    public ImageContent(String title, List<ImageInfo> images) {
        super(title);
        if (images != null) {
            for (ImageInfo image : images) {
                if (image != null && image.isValid()) {
                    this.images.add(image);
                }
            }
        }
    }

    /**
     * One image given by a local path and/or a uri.
     */
    public ImageContent(String imagePath, String imageUri) {
        this(null, java.util.Collections.singletonList(new ImageInfo(imagePath, imageUri)));
    }

    /**
     * @return the first image, or null
     */
    public ImageInfo getImage() {
        return images.isEmpty() ? null : images.get(0);
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    @Override
    public boolean isValid() {
        return !images.isEmpty();
    }
}
