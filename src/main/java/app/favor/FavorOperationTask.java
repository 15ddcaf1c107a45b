/*
 * Observes the Long answer to a favor-bucket change for one target and forwards it to the
 * consumer. On code 0 it first removes the favor_bucket_<targetId> entry, dropping the list
 * FavorBucketTask cached under that key, then passes the server's value. Every failure path (a
 * network error, -3000 or any other code) hands the consumer -1L instead.
 */
package app.favor;

import cn.quavatro.core.bean.ResultModel;

import com.mh.shortx.App;

import app.feeds.ToastUtils;
import app.rx.WeakRefObserver;
import app.user.UserManager;
import functional.NamedConsumer;

public class FavorOperationTask extends WeakRefObserver<NamedConsumer<Long>, ResultModel<Long>> {

    /**
     * The constructor always replaces this 0 default.
     */
    public long targetId = 0;

    public FavorOperationTask(long targetId, NamedConsumer<Long> consumer) {
        super(consumer);
        this.targetId = targetId;
    }

    @Override
    public void onReferenceError(NamedConsumer<Long> consumer, Throwable e) {
        ToastUtils.showMessage("连接服务器出错!");
        if (consumer != null){
            consumer.accept(-1L);
        }
    }

    @Override
    public void onReferenceNext(NamedConsumer<Long> consumer, ResultModel<Long> result) {
        if (result.getCode() == 0){
            // Removed before notifying, so a consumer that reloads buckets from its callback no
            // longer finds the old entry.
            App.getInstance().getCacheManager().remove("favor_bucket_" + targetId);//刷新操作
            if (consumer != null){
                consumer.accept(result.getData());
            }
        }else if(result.getCode() == -3000){
            UserManager.getInstance().logout();
            if (consumer != null){
                // -1L marks failure here, in the generic branch and in onReferenceError alike.
                consumer.accept(-1L);
            }
            ToastUtils.showMessage("请登陆后操作");
        }else {
            ToastUtils.showMessage(""+result.getMsg());
            if (consumer != null){
                consumer.accept(-1L);
            }
        }
    }
}
