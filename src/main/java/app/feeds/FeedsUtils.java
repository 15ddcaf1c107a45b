/*
 * Holds static helpers for feed items. They save a post's images on a background thread and
 * register them with the media store, and they build file names and size-adjusted image URLs. They
 * also format times and counters and set text, selection and visibility on views. showMoreMenu
 * picks menu tags from the item's type, the user's permission and ownership, and onMenuItemClick
 * acts on the chosen tag by deleting, reporting, copying, drawing a poster, sharing or queueing a
 * download.
 */
package app.feeds;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.share.ClipboardShare;
import app.share.ClipboardCallback;

import app.core.ObjectStore;
import download.DownloadRequest;
import app.feed.FeedActions;
import network.ApiClient;
import app.platform.MediaStoreHelper;
import app.platform.StorageDirs;
import app.rx.BaseObserver;
import app.share.ShareHelper;
import app.util.AppUtils;
import app.util.Md5Utils;
import app.user.UserManager;

import app.AppContext;

import cn.quavatro.core.module.download.DownloadService;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.ui.R;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.mh.shortx.App;
import com.mh.shortx.module.bean.common.Icon;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.module.bean.feeds.FeedsVideoBean;
import com.mh.shortx.module.drawing.DrawingPagerActivity;
import com.mh.shortx.ui.dialog.share.ShareFeedsDialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

public class FeedsUtils {

    /**
     * 图片尺寸级别
     */
    public static final byte IMAGE_SIZE_THUMB = 1;
    public static final byte IMAGE_SIZE_MIDDLE = 2;
    public static final byte IMAGE_SIZE_LARGE = 3;
    /**
     * resizeImageUrl drops the size suffix entirely for this level; a level outside 1 to 4 keeps
     * the default "!bmiddle".
     */
    public static final byte IMAGE_SIZE_ORIGINAL = 4;

    /**
     * Resolves the pictures directory before any network work and shows an error toast if it is
     * null. Downloading then runs on the io scheduler, and the result is handled on the main
     * thread.
     */
    public static void downloadImages(List<Icon> icons) {
        StorageDirs storageDirs = ObjectStore.getByType(StorageDirs.class);
        final File dir = storageDirs.getFilesDir(AppContext.get(), Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            ToastUtils.showMessage(AppContext.get().getString(R.string.download_msg_error_dir));
            return;
        }
        ToastUtils.showMessageShort("图片开始下载中...");
        // Observable.just emits the whole list once, so downloadIcons runs a single time for all
        // icons, and any exception it throws ends the stream without reaching onNext.
        Observable.just(icons)
                .subscribeOn(Schedulers.io())
                .map(
                        images -> downloadIcons(dir, images)
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<File>>() {
                    @Override
                    public void onNext(@NonNull List<File> files) {
                        // An empty result, for example when every download returned null, is
                        // reported as failure. Otherwise each file is registered as an image with
                        // MIME type image/gif when its name contains "gif" and image/jpeg
                        // otherwise.
                        if (files.size() > 0) {
                            for (File file : files) {
                                ObjectStore.getByType(MediaStoreHelper.class).saveToMediaStore(AppContext.get(), MediaStoreHelper.TYPE_IMAGE, file, null, null, "image/" + (file.getName().contains("gif") ? "gif" : "jpeg"), true);
                            }
                            ToastUtils.showMessageShort("图片保存完成!");
                        } else {
                            ToastUtils.showMessage("图片下载失败!");
                        }
                    }
                });
    }

    /**
     * Downloads icons one after another at original size into dir, each named by getFileName. Null
     * results are skipped, so the list can be shorter than the input, and an exception stops the
     * loop.
     */
    public static List<File> downloadIcons(File dir, List<Icon> images) throws Exception {
        List<File> files = new ArrayList<>();
        for (Icon icon : images) {
            File file = ApiClient.getInstance().download(FeedsUtils.getImageUrl(icon.getUrl(), IMAGE_SIZE_ORIGINAL), new File(dir, FeedsUtils.getFileName(icon.getUrl())));
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        String name = url.substring(Math.max(0, url.lastIndexOf("/")));
        if (!name.contains(".")) {
            // 无扩展名时使用完整地址的 MD5 作为文件名
            name = Md5Utils.md5String(url) + (url.contains("gif") ? ".gif" : ".jpg");
        }
        return name;
    }

    /**
     * time is in epoch seconds. The elapsed time becomes whole minutes, then hours, then days,
     * each clamped to at least 1: 30 seconds shows 1分钟前, 90 minutes shows 1小时前, and a future time
     * also shows 1分钟前. From 31 days on, the month and day are shown instead.
     */
    public static String formatRelativeTime(long time) {
        int diff = (int) (System.currentTimeMillis() / 1000 - time) / 60;
        if (diff < 60) {
            return Math.max(diff, 1) + "分钟前";
        }
        diff = diff / 60;
        if (diff < 24) {
            return Math.max(diff, 1) + "小时前";
        }
        diff = diff / 24;
        if (diff < 31) {
            return Math.max(diff, 1) + "天前";
        }
        // Uses the default locale and time zone, and the year is omitted.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return dateFormat.format(new Date(time * 1000));
    }

    /**
     * 999 stays "999", 12345 gives "12.3K" with one decimal, and from 100000 the value rounds to
     * whole thousands, so 123456 gives "123K". String.format uses the default locale, so the
     * decimal separator can differ.
     */
    public static String formatCountK(long count) {
        if (count < 1000) {
            return "" + count;
        }
        if (count < 100000) {
            return String.format("%.1fK", count / 1000F);
        }
        return String.format("%.0fK", count / 1000F);
    }

    /**
     * Works the same way in units of ten thousand: 9999 stays "9999", 12345 gives "1.2万" and
     * 234567 gives "23万".
     */
    public static String formatCountWan(long count) {
        if (count < 10000) {
            return "" + count;
        }
        if (count < 100000) {
            return String.format("%.1f万", count / 10000F);
        }
        return String.format("%.0f万", count / 10000F);
    }

    /**
     * Reads the image load type from the app config on every call.
     */
    public static String getImageUrl(String url, byte size) {
        return resizeImageUrl(url, size, App.getInstance().getConfig().getImageLoadType());
    }

    /**
     * Only two URL families are rewritten; null and any other URL come back unchanged.
     */
    public static String resizeImageUrl(String url, byte sizeLevel, int imageLoadType) {
        String image = url;
        if (url == null) {
            return image;
        }
        // 新浪图片统一使用大图地址
        if (url.contains("sinaimg.cn/")) {
            // Ignores sizeLevel and replaces the first path segment after the matched host, so
            // host/mw690/x.jpg becomes host/oslarge/x.jpg.
            image = url.replaceFirst("sinaimg.cn/([^/]+)/", "sinaimg.cn/oslarge/");
        } else if (url.contains("image.cos.cdn")) {
            String newSize = "!bmiddle";
            // For thumb, type 1 gives thumb150, type 3 gives thumb300 and other types give
            // thumb180. Middle gives bmiddle only for type 3 and orj360 otherwise. Large gives
            // orj360, orj480 or bmiddle for type 1, type 3 and other types.
            switch (sizeLevel) {
                case IMAGE_SIZE_THUMB:
                    switch (imageLoadType) {
                        case 1:
                            newSize = "!thumb150";
                            break;
                        case 3:
                            newSize = "!thumb300";
                            break;
                        default:
                            newSize = "!thumb180";
                            break;
                    }
                    break;
                case IMAGE_SIZE_MIDDLE:
                    newSize = imageLoadType == 3 ? "!bmiddle" : "!orj360";
                    break;
                case IMAGE_SIZE_LARGE:
                    if (imageLoadType == 1) {
                        newSize = "!orj360";
                    } else if (imageLoadType == 3) {
                        newSize = "!orj480";
                    } else {
                        newSize = "!bmiddle";
                    }
                    break;
                case IMAGE_SIZE_ORIGINAL:
                    newSize = "";
                    break;
                default:
                    break;
            }
            // An existing suffix from the first '!' is removed before the new one is appended, so
            // a.jpg!thumb150 at large with type 3 becomes a.jpg!orj480. A '!' at index 0 is not
            // treated as a suffix.
            int end = url.indexOf("!");
            if (end > 0) {
                url = url.substring(0, end);
            }
            image = url + newSize;
        }
        return image;
    }

    /**
     * 名称为空时显示为匿名用户
     */
    public static String getDisplayName(String name) {
        return TextUtils.isEmpty(name) ? "匿名用户" : name;
    }

    public static void setCountText(TextView textView, long count, String defaultText) {
        if (textView == null) {
            return;
        }
        // A count of zero or below shows defaultText instead of a K-formatted number, and a null
        // defaultText becomes the text "null" through concatenation.
        textView.setText("" + (count > 0 ? formatCountK(count) : defaultText));
    }

    /**
     * 设置说说内图片
     */
    public static void showImageTag(TextView imageTag, Icon icon) {
        // The GIF check comes first and ignores case. Otherwise a height over twice the width
        // marks a long image: 400 wide by 1000 high gives 2.5. A zero width makes the division
        // infinite, which counts as long, and 0/0 gives NaN, which hides the tag.
        if (icon.getUrl().toLowerCase().endsWith(".gif")) {
            imageTag.setVisibility(View.VISIBLE);
            imageTag.setText("GIF");
        } else if (((float) icon.getH()) / icon.getW() > 2.0f) {
            imageTag.setVisibility(View.VISIBLE);
            imageTag.setText("长图");
        } else {
            imageTag.setVisibility(View.GONE);
        }
    }

    /**
     * 获取占位图
     */
    public static String getPlaceholderImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return "res://" + AppContext.get().getPackageName() + "/2131558421";
        }
        if (url.startsWith("http")) {
            return url;
        }
        return url;
    }

    public static void setSubscribeState(TextView state, boolean subscribed) {
        if (state == null) {
            return;
        }
        state.setText(subscribed ? "已订阅" : "订阅");
        // The text and the selected state both follow the flag; a null view is ignored.
        state.setSelected(subscribed);
    }

    public static void setFollowState(TextView state, boolean followed) {
        if (state == null) {
            return;
        }
        state.setText(followed ? "已关注" : "关注");
        state.setSelected(followed);
    }

    /**
     * 文字为空时显示替换文字，两者都为空则隐藏
     */
    public static void setTextOrHide(TextView textView, String text, String replaceText) {
        if (textView == null) {
            return;
        }
        // Visibility is only written when it changes. Text made only of spaces is not empty to
        // TextUtils, so it stays visible but shows blank after trimming.
        if (TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(replaceText)) {
                if (textView.getVisibility() != View.GONE) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                if (textView.getVisibility() != View.VISIBLE) {
                    textView.setVisibility(View.VISIBLE);
                }
                textView.setText(replaceText);
            }
        } else {
            if (textView.getVisibility() != View.VISIBLE) {
                textView.setVisibility(View.VISIBLE);
            }
            textView.setText(text.trim());
        }
    }

    public static void showMoreMenu(Context context, FragmentManager fragmentManager, BaseFeedsBean feedsBean, GodCellRecyclerAdapter feedsAdapter, int position) {
        if (context == null || fragmentManager == null || feedsBean == null) {
            return;
        }
        // Items are added in a fixed order. Report is always added, delete needs the posts:delete
        // permission or a uid matching the item's, and circle needs a FragmentActivity context and
        // at least one icon.
        List<ItemMenuDialogFragment.MenuItem> items = new ArrayList<>();
        boolean feeds = feedsBean instanceof FeedsSaidBean;
        if (feeds) {
            if (!TextUtils.isEmpty(feedsBean.getTitle())) {
                items.add(new ItemMenuDialogFragment.MenuItem("copy", "复制内容"));
            }
            if (((FeedsSaidBean) feedsBean).getIcons() != null && ((FeedsSaidBean) feedsBean).getIcons().size() > 0) {
                items.add(new ItemMenuDialogFragment.MenuItem("save", "下载配图"));
            }
        } else if (feedsBean instanceof FeedsVideoBean) {
            if (!TextUtils.isEmpty(feedsBean.getTitle())) {
                items.add(new ItemMenuDialogFragment.MenuItem("copy", "复制标题"));
            }
            // Video items always get save, whether or not they have a title.
            items.add(new ItemMenuDialogFragment.MenuItem("save", "下载视频"));
        }
        items.add(new ItemMenuDialogFragment.MenuItem("report", "违规举报"));
        if (UserManager.getInstance().hasPermission("app:posts:delete") || UserManager.getInstance().getUid() == feedsBean.getUid()) {
            items.add(new ItemMenuDialogFragment.MenuItem("delete", "删除动态"));
        }
        if (feeds) {
            items.add(new ItemMenuDialogFragment.MenuItem("poster", "制作日签"));
        }
        if (feeds && context instanceof FragmentActivity) {
            if (((FeedsSaidBean) feedsBean).getIcons() != null && ((FeedsSaidBean) feedsBean).getIcons().size() > 0) {
                items.add(new ItemMenuDialogFragment.MenuItem("circle", "一键转发朋友圈"));
            }
        }
        // The listener forwards the clicked tag to onMenuItemClick together with the item, adapter
        // and position captured here.
        ItemMenuDialogFragment.showMenu(fragmentManager, items, (v, isList, tag) -> {
            onMenuItemClick(context, feedsBean, feedsAdapter, position, v, isList, tag);
        });
    }

    /**
     * Dispatches on the menu tag, and unknown tags do nothing. The copy and save branches read the
     * context from itemView, so itemView must be non-null for them.
     */
    public static void onMenuItemClick(Context context, final BaseFeedsBean item, GodCellRecyclerAdapter mAdapter, int position, View itemView, boolean isListItem, String tag) {
        if ("delete".equals(tag)) {
            // Deletion is confirmed first: the negative button runs the delete, and the positive
            // button only dismisses the dialog.
            new AlertDialog.Builder(context)
                    .setMessage("是否删除当前动态信息?")
                    .setNegativeButton("立即删除", (dialog, which) -> {
                        FeedsUtils.deleteFeed(context, item, mAdapter, position, dialog, which);
                    })
                    .setPositiveButton("取消", (dialog, which) -> {
                        FeedsUtils.ignoreClick(dialog, which);
                    })
                    .show();
        } else if ("report".equals(tag)) {
            FeedActions.showReportDialog(context, item.getId(), null);
        } else if ("not".equals(tag)) {
            if (mAdapter != null) {
                // Removes the row locally, without any server request.
                mAdapter.removeItem(position, true);
            }
        } else if ("poster".equals(tag)) {
            if (item instanceof FeedsSaidBean) {
                DrawingPagerActivity.start(context, item.getTitle(), item.getIcon());
            }
        } else if ("copy".equals(tag)) {
            if (!TextUtils.isEmpty(item.getTitle())) {
                AppUtils.copyText(itemView.getContext(), item.getTitle());
                ToastUtils.showNotice("文字已复制到粘贴板!");
            }
        } else if ("circle".equals(tag)) {
            // The first icon is saved through the clipboard share helper, and its callback shares
            // the saved file. Items without icons share only the title, and a context that is not
            // a FragmentActivity or a non-said item shows an error notice.
            if (context != null && context instanceof FragmentActivity && item instanceof FeedsSaidBean) {
                if (((FeedsSaidBean) item).getIcons() != null && ((FeedsSaidBean) item).getIcons().size() > 0) {
                    Icon icon = ((FeedsSaidBean) item).getIcons().get(0);
                    ClipboardShare clipboardShare = ObjectStore.getByType(ClipboardShare.class);
                    clipboardShare.saveImage((FragmentActivity) context, icon.getUrl(), true, new ClipboardCallback((result, fileName, file) -> {
                        FeedsUtils.saveImageToAlbum(context, item, result, fileName, file);
                    }, true));
                } else {
                    ShareHelper.shareToWeChatTimeline(context, item.getTitle(), null);
                }
            } else {
                ToastUtils.showNotice("意外错误!");
            }
        } else if ("save".equals(tag)) {
            if (item instanceof FeedsSaidBean) {
                if (((FeedsSaidBean) item).getIcons() != null && ((FeedsSaidBean) item).getIcons().size() > 0) {
                    Icon icon = ((FeedsSaidBean) item).getIcons().get(0);
                    // Queues the first icon at original size and returns, so a said post with
                    // icons never reaches the video branch.
                    DownloadService.enqueue(itemView.getContext(), new DownloadRequest(DownloadRequest.TYPE_IMAGE, FeedsUtils.getImageUrl(icon.getUrl(), IMAGE_SIZE_ORIGINAL), ((FeedsSaidBean) item).getTitle()), new ShareFeedsDialogFragment.SaveCallback("图片"));
                    return;
                }
            }
            if (item instanceof FeedsVideoBean) {
                FeedsVideoBean video = (FeedsVideoBean) item;
                // The video URL is params itself when it starts with http; otherwise params is
                // appended to APP_VIDEO_API. A said post without icons queues nothing.
                DownloadService.enqueue(itemView.getContext(), new DownloadRequest(DownloadRequest.TYPE_VIDEO, (video.getParams() != null && video.getParams().startsWith("http")) ? video.getParams() : AppUrls.APP_VIDEO_API + video.getParams(), video.getTitle()), new ShareFeedsDialogFragment.SaveCallback("视频"));
            }
        }
    }

    public static void saveImageToAlbum(Context context, BaseFeedsBean item, boolean result, String fileName, File file) {
        // result is the save outcome passed by the clipboard share callback; on failure nothing is
        // shared, and the user is asked to post manually.
        if (result) {
            ShareHelper.shareToWeChatTimeline(context, item.getTitle(), file);
        } else {
            ToastUtils.showNotice("图片保存到相册失败，请手动发表!");
        }
    }

    public static void deleteFeed(Context context, BaseFeedsBean item, GodCellRecyclerAdapter mAdapter, int position, DialogInterface dialog, int which) {
        // The toast and the row removal follow right after the request is submitted, before its
        // outcome is known.
        FeedActions.deleteFeedAuthorized(context, item.getId(), null);
        ToastUtils.showMessageShort("删除任务已提交!");
        if (mAdapter != null) {
            mAdapter.removeItem(position, true);
        }
    }

    /**
     * Handles the cancel button by doing nothing; AlertDialog dismisses itself on a button click.
     */
    public static void ignoreClick(DialogInterface dialog, int which) {

    }
}
