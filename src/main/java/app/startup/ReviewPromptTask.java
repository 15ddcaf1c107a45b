/*
 * Asks the user once for a store rating or feedback after enough calls. ReviewCountPredicate runs
 * on an io thread, counts calls in the reputation_count preference and decides whether to ask.
 * ReviewPromptObserver then shows the dialog on the main thread and writes -1 to that counter so
 * it never asks again.
 */
package app.startup;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.mh.shortx.App;
import com.mh.shortx.ui.setting.page.FeedbackPageFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.AppContext;
import io.reactivex.functions.Function;
import navigation.PageRouter;
import io.reactivex.Observable;
import app.rx.BaseObserver;
import io.reactivex.schedulers.Schedulers;
import app.util.ActivityLauncher;

import java.lang.ref.WeakReference;

public class ReviewPromptTask {

    public void promptReview(Context context) {
        Observable.just("check")
                .subscribeOn(Schedulers.io())
                .map(new ReviewCountPredicate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReviewPromptObserver(context));
    }

    public static class ReviewCountPredicate implements Function<String, Boolean> {

        @Override
        public Boolean apply(@NonNull String s) throws Exception {
            long count = AppContext.getContext().getSharedPreferences("app_task_info",
                    Context.MODE_PRIVATE).getLong("reputation_count", 0L);
            // -1 marks that the prompt was shown, and above 999 counting stops. Example: a stored
            // 999 is written as 1000, after which every call returns here without writing.
            if (count == -1L || count > 999L) {
                return false;
            }
            // 次数+1
            AppContext.getContext().getSharedPreferences("app_task_info",
                    Context.MODE_PRIVATE).edit().putLong("reputation_count", count + 1L).commit();
            // 小于设定不提示
            if (count < 10L) {
                // The check uses the value read before the increment: stored 0 to 9 return false,
                // while a stored 10 is written as 11 and asks the configuration. While the
                // configuration says no, counting goes on until 1000.
                return false;
            }
            // 获取配置
            return App.getInstance().isRatingPromptEnabled();
        }
    }

    public static class ReviewPromptObserver extends BaseObserver<Boolean> {

        public final WeakReference<Context> contextRef;

        public ReviewPromptObserver(Context context) {
            // Only a weak reference is kept, so the pending check does not hold the context alive;
            // a null context is allowed and means no dialog.
            this.contextRef = null == context ? null : new WeakReference<>(context);
        }

        @Override
        public void onNext(@NonNull Boolean flag) {
            Context context = null == contextRef ? null : contextRef.get();
            if (flag && context != null) {
                // The button lambdas capture the context strongly for as long as the dialog
                // exists.
                new AlertDialog.Builder(context)
                        .setMessage("感谢您的使用，是否愿意支持小编, 给我们一个好评，让小编继续努力呢？")
                        .setNegativeButton("我要吐槽", (dialog, which) -> openFeedback(context, dialog, which))
                        .setPositiveButton("赏个好评", (dialog, which) -> openRatingPage(context, dialog, which))
                        .setNeutralButton("取消", ReviewPromptObserver::dismissPrompt)
                        .show();
                // 避免重复提示
                AppContext.getContext().getSharedPreferences("app_task_info", Context.MODE_PRIVATE)
                        .edit().putLong("reputation_count", -1L).commit();
            }
            // The reference is cleared whether or not a dialog was shown, since Observable.just
            // emits only once.
            if (contextRef != null) {
                contextRef.clear();
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (contextRef != null) {
                contextRef.clear();
            }
        }

        public static void openFeedback(Context context, DialogInterface dialog, int which) {
            PageRouter.openPage(context, FeedbackPageFragment.class.getSimpleName(), null);
        }

        public static void openRatingPage(Context context, DialogInterface dialog, int which) {
            ActivityLauncher.openAppMarket(context, null);
        }

        /**
         * AlertDialog closes itself after a button click, so nothing more is needed here.
         */
        public static void dismissPrompt(DialogInterface dialog, int which) {

        }
    }
}
