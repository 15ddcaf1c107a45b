/*
 * Builds share payloads from feed beans and hands them to SocialManager, hosted by whichever
 * activity is currently on top. shareFeed and shareFeedWithListener first convert a bean through
 * createShareData. shareFeed then goes through shareData, which adds a ShareErrorLogger as
 * callback, while shareFeedWithListener goes straight to shareWithActivity with the caller's
 * callback. shareWithActivity is the one place that looks up the top activity and calls
 * SocialManager. shareToWeChatTimeline skips SocialManager entirely: it fires an explicit send
 * intent at a hard-coded component in another app and copies the text to the clipboard.
 */
package app.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mh.shortx.App;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsEssayBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.module.bean.feeds.FeedsVideoBean;
import com.mh.shortx.R;

import app.share.content.VideoContent;
import app.share.content.LinkContent;
import app.share.content.ShareData;

import java.io.File;

import app.feeds.FeedsUtils;
import app.feeds.ToastUtils;
import app.util.AppUtils;
import cn.quavatro.social.SocialHandler;
import cn.quavatro.social.SocialManager;
import config.ConfigLoader;

import app.AppContext;

public class ShareHelper {

    /**
     * A null file gives null, which shareToWeChatTimeline treats as "no image" and answers with a
     * plain-text share.
     */
    public static Uri fileToUri(File file){
        if (file==null)
            return null;
        return AppContext.getFileUri(file);
    }

    /**
     * Null bean gives null. The bean class or type code picks the payload: video becomes an
     * VideoContent carrying a media link, and all others become a LinkContent. Share text
     * comes from the params config, with a fallback that appends the app name.
     */
    public static ShareData createShareData( BaseFeedsBean object){
        if (object==null)
            return null;
        ShareData data = null;
        if (object instanceof FeedsVideoBean) {
            FeedsVideoBean video = (FeedsVideoBean) object;
            // The last argument is the media link. params is used as-is when it starts with
            // "http". Otherwise it is appended to /api/rest/app/video/ on the server named by the
            // host.server system property, or its default. For example, params "123" becomes that
            // server plus "/api/rest/app/video/123".
            data = new VideoContent(
                    object.getTitle(),
                    ConfigLoader.getParamsConfig().get("share_video","更多暖心视频，尽在"+ AppContext.getContext().getResources().getString(R.string.app_name)),
                    null,
                    FeedsUtils.getImageUrl(object.getIcon(), (byte) 1),
                    object.getShareUrl(),
                    video.getParams().startsWith("http")?video.getParams():System.getProperty("host.server", "https://media.example") + "/api/rest/app/video/"+video.getParams()
            );
        }else if (object instanceof FeedsSaidBean || object.getType() == 1) {
            // Reached by a FeedsSaidBean, or by any non-video bean whose type code is 1, so a
            // plain BaseFeedsBean can still take this text.
            data = new LinkContent(
                    object.getTitle(),
                    ConfigLoader.getParamsConfig().get("share_said","更多心语美图，尽在" + AppContext.getContext().getResources().getString(R.string.app_name)),
                    null,
                    FeedsUtils.getImageUrl(object.getIcon(), (byte) 1),
                    object.getShareUrl()
            );
        }else if (object instanceof FeedsEssayBean || object.getType() == 8) {
            // Order matters here: an essay bean whose type code is 1 has already taken the
            // previous branch and never reaches this one.
            data = new LinkContent(
                    object.getTitle(),
                    ConfigLoader.getParamsConfig().get("share_said","更多暖心好文，尽在" + AppContext.getContext().getResources().getString(R.string.app_name)),
                    null,
                    FeedsUtils.getImageUrl(object.getIcon(), (byte) 1),
                    object.getShareUrl()
            );
        }else {
            // Any bean that matches none of the checks above lands here, so every non-null input
            // yields a non-null ShareData.
            data = new LinkContent(
                    object.getTitle(),
                    ConfigLoader.getParamsConfig().get("share_said","更多一句话心情，尽在" + AppContext.getContext().getResources().getString(R.string.app_name)),
                    null,
                    FeedsUtils.getImageUrl(object.getIcon(), (byte) 1),
                    object.getShareUrl()
            );
        }
        return data;
    }

    public static void shareFeed( Class<? extends SocialHandler> clazz, String key, BaseFeedsBean object) {
        // A null bean becomes null data and is passed on unchanged.
        shareData(clazz,key,createShareData(object));
    }

    public static void shareFeedWithListener(Class<? extends SocialHandler> clazz, String key, BaseFeedsBean object, SocialManager.Callback listener) {
        shareWithActivity(clazz,key,createShareData(object),listener);
    }

    public static void shareData( Class<? extends SocialHandler> clazz, String key, ShareData data) {
        // Supplies a ShareErrorLogger, so failed shares still produce a toast when the caller
        // gives no callback.
        shareWithActivity(clazz,key,data,new ShareErrorLogger());
    }

    public static void shareWithActivity(Class<? extends SocialHandler> clazz, String key, ShareData data, SocialManager.Callback listener){
        // SocialManager needs an activity as host; if the tracker reports none, the share is
        // dropped and a toast asks the user to try later.
        Activity activity = App.getInstance().getActivityTracker().getTopActivity();
        if (activity == null) {
            ToastUtils.showMessage("正在进行初始化，请稍后使用该功能!");
            return;
        }
        SocialManager.getInstance().share(activity,clazz,key,data,listener);
    }

    public static void shareToWeChatTimeline( Context context,  String text,  File image) {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            Uri uri = fileToUri(image);
            // With an image, the target app is granted read access to the file's Uri and gets an
            // image send, so the text travels only in extras and on the clipboard; hence the
            // notice to paste it by hand if needed.
            if (uri != null) {
                context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                AppUtils.copyText(context, text);
                ToastUtils.showNotice("内容已复制至粘贴板，若文字上传失败，请手动粘贴!");
            } else {
                // Without an image the intent becomes a text/plain send carrying the text as
                // EXTRA_TEXT.
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                AppUtils.copyText(context, text);
                ToastUtils.showNotice("内容已复制至粘贴板!");
            }
            // In both branches the text is also set as the subject and under the sms_body and
            // Kdescription extras.
            intent.putExtra(Intent.EXTRA_SUBJECT, text);
            intent.putExtra("sms_body", text);
            intent.putExtra("Kdescription", text);
            // FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
           ToastUtils.showNotice("没有安装微信，或者微信版本不支持!");
        }
    }

}
