package app.share.content;

import android.text.TextUtils;

/**
 * Stand-in (written for the build): plain text to share.
 */
public class TextContent extends ShareData {
    private static final long serialVersionUID = 1L;

    public String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(text);
    }
}
