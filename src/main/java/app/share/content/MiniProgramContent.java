package app.share.content;

import android.text.TextUtils;

/**
 * Stand-in (written for the build): a mini program page to share; url is the fallback web page.
 */
public class MiniProgramContent extends LinkContent {
    private static final long serialVersionUID = 1L;

    /** original id of the mini program (WeChat userName) */
    public String name;
    /** page path inside the mini program */
    public String path;
    /** program type (release/test/preview as the platform numbers it) */
    public String type;
    /** app id of the mini program (QQ) */
    public String appid;

    public MiniProgramContent(String title, String description, String imagePath, String imageUri, String url,
                              String name, String path, String type, String appid) {
        super(title, description, imagePath, imageUri, url);
        this.name = name;
        this.path = path;
        this.type = type;
        this.appid = appid;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public String getAppid() {
        return appid;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(name) || !TextUtils.isEmpty(appid);
    }
}
