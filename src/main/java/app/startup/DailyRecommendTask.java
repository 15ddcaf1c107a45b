/*
 * Fetches the daily recommended feeds at most once per half hour. checkDailyRecommend compares the
 * stored time of the last success with now. DailyRecommendObserver caches a non-empty result and
 * records the request time, so a failed or empty response lets the next call retry.
 */
package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

import app.api.ApiService;
import app.AppContext;
import app.core.ConfigManager;
import network.ApiClient;
import app.rx.BaseObserver;
import io.reactivex.schedulers.Schedulers;

import cn.quavatro.core.bean.ResultModel;

import com.mh.shortx.module.bean.feeds.FeedsDailyBean;

import java.util.ArrayList;

public class DailyRecommendTask {

    public long lastCheckTime = 0L;

    public void checkDailyRecommend() {
        lastCheckTime = AppContext.getContext().getSharedPreferences("app_task_info",
                Context.MODE_PRIVATE).getLong("daily_check_at", 0L);
        long current = System.currentTimeMillis();
        // 30 * 60 * 1000 is 1,800,000 ms, so a success stored 20 minutes earlier gives 1,200,000
        // and returns without a request.
        if (current - lastCheckTime < 30 * 60 * 1000) {
            return;
        }
        lastCheckTime = current;
        ApiClient.createService(ApiService.class)
                .getDailyFeeds()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DailyRecommendObserver(current));
    }

    public static class DailyRecommendObserver extends BaseObserver<ResultModel<ArrayList<FeedsDailyBean>>> {

        public final long requestTime;

        /**
         * Carries the time taken before the request, so the stored stamp counts from when the
         * fetch began.
         */
        public DailyRecommendObserver(long requestTime) {
            this.requestTime = requestTime;
        }

        @Override
        public void onNext(@NonNull ResultModel<ArrayList<FeedsDailyBean>> result) {
            // Both the cache write and the stamp run on an io thread, so the synchronous commit
            // stays off the main thread.
            if (result != null && result.getCode() == 0 &&
                    result.getData() != null && result.getData().size() > 0) {
                // 标记本次请求更新已完成
                ConfigManager.getInstance().save("recommend_daily", result.getData());
                AppContext.getContext().getSharedPreferences("app_task_info",
                        Context.MODE_PRIVATE).edit().putLong("daily_check_at", requestTime)
                        .commit();
            }
        }
    }

}
