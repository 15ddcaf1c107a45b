/*
 * Static helpers for adding and removing a feed item's favorite, loading the user's favor buckets
 * and opening the favorites list. Adding runs as a chain: toggleFavor opens a bucket dialog in
 * showBucketPicker. Then favorAfterBucketPick either favors into the picked bucket or, for a
 * visitor, records a local favor. A negative bucket id makes it check login, after which
 * favorWithNewBucket opens an edit dialog and favorWithBucket submits. Server calls go through
 * requestFavorAction, which mirrors a successful favor or unfavor into CacheDatabase before
 * reporting true. Outcomes reach the optional Boolean consumer as true or false.
 */
package app.feed;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.api.ApiService;
import app.favor.FavorBucketTask;
import app.feeds.ToastUtils;
import app.local.db.CacheDatabase;
import app.rx.BaseObserver;
import app.user.UserManager;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;

import com.mh.shortx.App;
import com.mh.shortx.module.bean.common.FavorBucketBean;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.ui.dialog.favor.FavorBucketDialog;
import com.mh.shortx.ui.dialog.favor.FavorBucketEditDialog;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;
import com.mh.shortx.ui.user.favor.UserFavorActivity;
import com.mh.shortx.ui.user.favor.UserHistoryActivity;

import functional.NamedConsumer;

import java.util.ArrayList;

import network.ApiClient;

/**
 * 收藏管理辅助类
 */
public class FavorManager {
    public static void loadFavorBuckets(NamedConsumer<ArrayList<FavorBucketBean>> callback) {
        loadFavorBuckets(callback, false);
    }

    public static void loadFavorBuckets(NamedConsumer<ArrayList<FavorBucketBean>> callback, boolean reload) {
        long uid = UserManager.getInstance().getUid();
        // With no user id of at least 1, the callback receives null instead of a list, and no
        // request is made.
        if (uid < 1) {
            if (callback != null) {
                callback.accept(null);
            }
            return;
        }
        if (!reload) {
            try {
                // The cache is keyed per user; for example, uid 42 reads "favor_bucket_42". Any
                // exception from the lookup falls through to the network load below.
                ArrayList<FavorBucketBean> cache = App.getInstance().getCache().getOrDefault("favor_bucket_" + uid, null);
                if (cache != null) {
                    if (callback != null) {
                        callback.accept(cache);
                    }
                    return;
                }
            } catch (Exception e) {
            }
        }
        // The request runs on an io thread and results are observed on the main thread;
        // FavorBucketTask receives the uid along with the callback.
        ApiClient.createService(ApiService.class)
                .getFavorBuckets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FavorBucketTask(uid, callback));
    }

    /**
     * Favoring always goes through the bucket picker, even for visitors. Unfavoring calls the
     * server only for a logged-in user; a visitor's favor is removed locally and reported as
     * success right away.
     */
    public static void toggleFavor(Context context, BaseFeedsBean feedsSaidBean, boolean favor, final NamedConsumer<Boolean> consumer) {
        long uid = UserManager.getInstance().getUid();
        if (favor) {
            showBucketPicker(context, uid, feedsSaidBean, consumer);
        } else {
            if (uid > 0) {
                requestFavorAction(uid, feedsSaidBean, "unfavor", "", consumer);
            } else {
                CacheDatabase.getInstance().removeVisitorFavor(feedsSaidBean);
                if (consumer != null) {
                    consumer.accept(true);
                }
            }
        }
    }

    public static void requestFavorAction(long uid, BaseFeedsBean feedsSaidBean, String action, String bid, final NamedConsumer<Boolean> consumer) {
        // A null item reports false without sending any request.
        if (feedsSaidBean == null) {
            if (consumer != null) {
                consumer.accept(false);
            }
            return;
        }
        ApiClient.createService(ApiService.class)
                .operatePost(feedsSaidBean.getId(), action, bid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultModel<String>>() {
                    @Override
                    public void onNext(@androidx.annotation.NonNull ResultModel<String> wrapper) {
                        // Only "favor" and "unfavor" touch the local database on success; any
                        // other action string just reports true.
                        if (wrapper.getCode() == 0) {
                            if ("favor".equals(action)) {
                                long bucketId = 0;
                                try {
                                    // A bid that fails to parse leaves bucketId at 0; for example,
                                    // "17" stores 17.
                                    bucketId = Long.parseLong(bid);
                                } catch (Exception e) {
                                }
                                CacheDatabase.getInstance().saveFavorWithBid(uid, feedsSaidBean, bucketId);
                            } else {
                                if ("unfavor".equals(action)) {
                                    CacheDatabase.getInstance().removeFavor(uid, feedsSaidBean);
                                }
                            }
                            if (consumer != null) {
                                consumer.accept(true);
                            }
                        } else {
                            // Appending "" turns a null message into the text "null" instead of
                            // passing null on.
                            ToastUtils.showMessage(wrapper.getMsg() + "");
                            if (consumer != null) {
                                consumer.accept(false);
                            }
                        }
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable e) {
                        ToastUtils.showMessage("连接服务器失败!");
                        if (consumer != null) {
                            consumer.accept(false);
                        }
                    }
                });
    }


    public static void showBucketPicker(Context context, long uid, BaseFeedsBean feedsSaidBean, final NamedConsumer<Boolean> consumer) {
        // The dialogs need a FragmentActivity's fragment manager. Any other context, or null,
        // shows an error hint and reports false.
        if (context == null || !(context instanceof FragmentActivity)) {
            ToastUtils.showHint("意外错误，请通过意见反馈联系我们!");
            if (consumer != null) {
                consumer.accept(false);
            }
            return;
        }

        new FavorBucketDialog().showWithCallback(((FragmentActivity) context).getSupportFragmentManager(), bid -> {
            favorAfterBucketPick(uid, feedsSaidBean, consumer, context, bid);
        });
    }

    public static void favorAfterBucketPick(long uid, BaseFeedsBean feedsSaidBean, NamedConsumer<Boolean> consumer, Context context, Long aLong) {
        // aLong must not be null, because this comparison unboxes it. An id of 0 or more is a
        // picked bucket; a negative id leads to the login check and new-bucket creation.
        if (aLong >= 0) {
            if (uid > 0) {
                requestFavorAction(uid, feedsSaidBean, "favor", aLong + "", consumer);
            } else {
                CacheDatabase.getInstance().addVisitorFavor(feedsSaidBean);
                if (consumer != null) {
                    consumer.accept(true);
                }
            }
        } else {
            UserAuthorizeActivity.checkLogin(context, (token) -> {
                favorWithNewBucket(context, feedsSaidBean, consumer, token);
            });
        }
    }

    public static void favorWithNewBucket(Context context, BaseFeedsBean feedsSaidBean, NamedConsumer<Boolean> consumer, UserToken token) {
        // A missing or invalid token, for example when login was not completed, reports false.
        if (token == null || !token.isValid()) {
            if (consumer != null) {
                consumer.accept(false);
            }
            return;
        }

        // The cast relies on the context having passed the FragmentActivity check in
        // showBucketPicker earlier in the chain.
        new FavorBucketEditDialog().showWithCallback(((FragmentActivity) context).getSupportFragmentManager(), null, (newBid) -> {
            favorWithBucket(token, feedsSaidBean, consumer, newBid);
        });
    }

    public static void favorWithBucket(UserToken token, BaseFeedsBean feedsSaidBean, NamedConsumer<Boolean> consumer, Long newBid) {
        if (newBid >= 0) {
            // The uid comes from the new token, since the uid captured before login may be below
            // 1.
            requestFavorAction(token.getUid(), feedsSaidBean, "favor", newBid + "", consumer);
        } else {
            if (consumer != null) {
                consumer.accept(false);
            }
        }
    }

    public static void openFavorList(Context context) {
        // Logged-in users open UserFavorActivity; everyone else opens UserHistoryActivity with
        // "favor".
        if (UserManager.getInstance().isLoggedIn()) {
            UserFavorActivity.start(context);
        } else {
            UserHistoryActivity.start(context, "favor");
        }
    }
}
