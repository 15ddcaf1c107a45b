package app.share.content;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Stand-in (written for the build): the base of every kind of content the social channels share (link, video,
 * music, mini program, image, text, emoji). The tree also names it ShareContent.
 */
public class ShareData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;

    public ShareData() {
    }

    public ShareData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return whether there is something to share (kinds check their own fields)
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title);
    }
}
