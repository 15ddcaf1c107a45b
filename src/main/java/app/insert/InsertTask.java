/*
 * Fetches an image for a key on the io thread and, back on the main thread, shows it through
 * InsertDialogFragment when it is valid. apply limits fetches per key with a SharedPreferences
 * file named after the key, which stores when and which item was last accepted, and sends both
 * values to getInsert. InsertSubscriber holds the FragmentManager through WeakRefObserver, so
 * results arrive in onReferenceNext or onReferenceError together with that manager.
 */
package app.insert;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.component.insert.InsertDialogFragment;

import app.api.ApiService;
import app.rx.WeakRefObserver;
import app.AppContext;
import log.Logger;
import network.ApiClient;
import retrofit2.Response;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.jetbrains.annotations.NotNull;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class InsertTask implements Function<String, ImageBean> {

    public static void showDefault(FragmentManager manager) {
        InsertTask.showInsert(manager, "default");
    }

    public static void showInsert(FragmentManager manager, String sno) {
        // RxJava 2 treats a null returned from map as an error, so throttled, empty or failed
        // lookups reach onReferenceError instead of onReferenceNext.
        Observable.just(sno).subscribeOn(Schedulers.io()).map(new InsertTask())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new InsertSubscriber(manager));
    }


    public static class InsertSubscriber extends WeakRefObserver<FragmentManager, ImageBean> {

        public InsertSubscriber(FragmentManager source) {
            super(source);
        }

        /**
         * Left empty, so a lookup that yields no image ends without any visible effect.
         */
        @Override
        public void onReferenceError(@NotNull FragmentManager fragmentManager, Throwable throwable) {

        }

        @Override
        public void onReferenceNext(@NotNull FragmentManager fragmentManager, ImageBean insert) {
            if(insert != null && insert.isValid()) {
                InsertDialogFragment.showIfValid(fragmentManager, insert);
            }
        }
    }

    @Override
    public ImageBean apply(String sno) throws Exception {
        if(TextUtils.isEmpty(sno)) {
            return null;
        }
        SharedPreferences preferences = AppContext.get().getSharedPreferences(sno, Context.MODE_PRIVATE);
        // Seconds since the epoch of the last accepted fetch, or 0 before the first one, which
        // always passes the check below.
        long time = preferences.getLong("last_time", 0);
        long insert = preferences.getLong("last_id", 0);
        long curr = System.currentTimeMillis() / 1000;
        // Both values are in seconds: a fetch saved at 1000 blocks calls until curr reaches 8200.
        if(curr - time < 3600*2) {
            // 间隔未满两小时不请求新的数据，直接返回null
            return null;
        }
        ImageBean ibean = null;
        try {
            ApiService service = ApiClient.createService(ApiService.class);
            Response<ResultModel<ImageBean>> response = service.getInsert(sno, time, insert).execute();
            // A result is accepted only when the HTTP call succeeded, a body exists, its code is 0
            // and it carries data; anything else, or an exception, leaves ibean null.
            if(response != null && response.isSuccessful() && response.body() != null
                && response.body().getCode() == 0 && response.body().getData() != null) {
                ibean = response.body().getData();
            }
        } catch (Exception e) {
            Logger.error("InsertTask Error", e);
        }
        if(ibean != null && ibean.isValid()) {
            // The window is stamped only after a valid item, so a failed or invalid fetch can be
            // retried on the next call.
            preferences.edit().putLong("last_time", curr).putLong("last_id", ibean.getId()).commit();
        }
        return ibean;
    }
}
