/*
 * Handles the answer to a favor-bucket list request for one target and reports it through
 * WeakRefObserver's onReference callbacks. When a consumer is present, it gets a list on success
 * and null on failure. Code 0 passes the server list and code 1 passes an empty list, and both
 * store that list in the app cache under favor_bucket_<targetId>. Code -3000 logs the user out,
 * and any other code shows the server message.
 */
package app.favor;

import cn.quavatro.core.bean.ResultModel;

import com.mh.shortx.App;
import com.mh.shortx.module.bean.common.FavorBucketBean;

import androidx.annotation.NonNull;

import app.feeds.ToastUtils;
import app.rx.WeakRefObserver;
import app.user.UserManager;
import functional.NamedConsumer;

import java.util.ArrayList;

/**
 * Typed on the consumer it holds and on the ResultModel it observes, matching
 * ApiService.getFavorBuckets.
 */
public class FavorBucketTask extends WeakRefObserver<NamedConsumer<ArrayList<FavorBucketBean>>, ResultModel<ArrayList<FavorBucketBean>>> {

    /**
     * Forms the cache key, so it must match the id FavorOperationTask uses to drop the entry.
     */
    public long targetId;

    public FavorBucketTask(long targetId, NamedConsumer<ArrayList<FavorBucketBean>> consumer) {
        super(consumer);
        this.targetId = targetId;
    }

    @Override
    public void onReferenceError(@NonNull NamedConsumer<ArrayList<FavorBucketBean>> consumer, Throwable e) {
        // Network or parse failures show a connection-error toast and report null, the same value
        // a rejected answer produces.
        ToastUtils.showMessage("连接服务器出错!");
        if (consumer != null) {
            consumer.accept(null);
        }
    }

    @Override
    public void onReferenceNext(@NonNull NamedConsumer<ArrayList<FavorBucketBean>> consumer, ResultModel<ArrayList<FavorBucketBean>> result) {
        if (result.getCode() == 0){
            if (consumer != null){
                consumer.accept(result.getData());
            }
            // The list is cached after the consumer is notified. 24*60*60L = 86400 is the expiry
            // passed to putWithExpiry, and a later answer for the same targetId overwrites the
            // entry.
            App.getInstance().getCacheManager().putWithExpiry("favor_bucket_"+targetId, result.getData(),24*60*60L);
        }else if(result.getCode() == 1){
            // Code 1 becomes an empty list rather than null, so callers can tell "no buckets"
            // apart from a failure. That empty list is cached the same way.
            if (consumer != null){
                consumer.accept(new ArrayList<>());
            }
            App.getInstance().getCacheManager().putWithExpiry("favor_bucket_"+targetId, new ArrayList<>(),24*60*60L);
        } else if(result.getCode() == -3000){
            // Clears the local login before the consumer is told, and the toast then asks the user
            // to log in.
            UserManager.getInstance().logout();
            if (consumer != null){
                consumer.accept(null);
            }
            ToastUtils.showMessage("请登陆后操作");
        }else {
            // Prefixing "" makes a null message print as the text "null" instead of failing.
            ToastUtils.showMessage(""+result.getMsg());
            if (consumer != null){
                consumer.accept(null);
            }
        }
    }

}
