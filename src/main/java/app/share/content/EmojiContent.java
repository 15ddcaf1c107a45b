package app.share.content;

import app.media.ImageInfo;

/**
 * Stand-in (written for the build): an emoji (sticker) image to share.
 */
public class EmojiContent extends ShareData {
    private static final long serialVersionUID = 1L;

    public ImageInfo file;

    public EmojiContent(String title, ImageInfo file) {
        super(title);
        this.file = file;
    }

    public ImageInfo getFile() {
        return file;
    }

    @Override
    public boolean isValid() {
        return file != null && file.isValid();
    }
}
