package scoretask;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.api.ApiService;
import app.feeds.ToastUtils;
import app.rx.BaseObserver;
import app.user.UserManager;

import cn.quavatro.core.bean.ResultModel;

import com.mh.shortx.common.task.TaskManager;
import com.mh.shortx.module.bean.score.ScoreTaskBean;
import com.mh.shortx.ui.user.member.model.UserScoreModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import log.Logger;

import media.MediaAd;
import media.MediaManager;
import media.RewardMediaListener;

import network.ApiClient;

/**
 * Stand-in written from its callers (ScoreDataViewFragment's task buttons and UserFragment's
 * reward entry): runs a score task and reports it done to the server. The score model and the
 * adapter may be null; when given, the score is fetched again and the task's item redrawn.
 */
public class ScoreTaskHelper {

    /**
     * Shows a reward video through MediaManager. Once the platform reports the reward granted
     * (status 0), the task is reported done.
     *
     * @return whether a reward video is being shown
     */
    public static boolean reward(Activity activity, final ScoreTaskBean task, final UserScoreModel scoreModel, final RecyclerView.Adapter adapter, final int pos) {
        if (activity == null || task == null) {
            return false;
        }
        boolean shown = MediaManager.getInstance().showReward(activity, true, new RewardMediaListener() {
            @Override
            public boolean onRewardResult(int mediaCode, int status, MediaAd ad) {
                Logger.log("reward", mediaCode, status);
                // 101 only asks whether the caller shows the ad itself; false lets the platform show it.
                if (status == 0) {
                    shareReward(scoreModel, task.getId(), task.getScore(), adapter, pos);
                }
                return false;
            }

            @Override
            public void onMediaPresent(int code) {
            }

            @Override
            public void onMediaFailed(int code, String msg) {
                Logger.log("reward", code, msg);
                ToastUtils.showNotice("激励视频加载失败，请稍后再试");
            }

            @Override
            public void onMediaDismissed(int code) {
            }

            @Override
            public void onMediaTick(int code, long sec) {
            }

            @Override
            public void onMediaClick(int code, boolean isSkip) {
            }
        });
        if (!shown) {
            ToastUtils.showNotice("暂无可观看的激励视频");
        }
        return shown;
    }

    /**
     * The login task is granted by the server when the user logs in, so a logged-in user only
     * sees the score and the item refreshed; otherwise the login screen opens.
     */
    public static void login(UserScoreModel scoreModel, RecyclerView.Adapter adapter, int pos) {
        if (UserManager.getInstance().checkLogin(AppContext.getContext(), true)) {
            refresh(scoreModel, adapter, pos);
        }
    }

    /**
     * Reports task {@code id} done for {@code score} points (after a share or a reward video).
     */
    public static void shareReward(final UserScoreModel scoreModel, long id, final long score, final RecyclerView.Adapter adapter, final int pos) {
        ApiClient.createService(ApiService.class).reportScoreTask(id, score)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultModel<String>>() {
                    @Override
                    public void onNext(@NonNull ResultModel<String> resultModel) {
                        if (resultModel.getCode() == 0) {
                            TaskManager.getInstance().recordTask(UserManager.getInstance().getUid(), id);
                            ToastUtils.showNotice("任务完成，获得" + score + "积分");
                            refresh(scoreModel, adapter, pos);
                        } else if (resultModel.getCode() == -3000) {
                            UserManager.getInstance().onLoginExpired();
                        } else {
                            ToastUtils.showNotice("" + resultModel.getMsg());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        ToastUtils.showNotice("积分任务提交失败!");
                    }
                });
    }

    private static void refresh(UserScoreModel scoreModel, RecyclerView.Adapter adapter, int pos) {
        if (scoreModel != null) {
            scoreModel.fetchScore();
        }
        if (adapter != null && pos >= 0 && pos < adapter.getItemCount()) {
            adapter.notifyItemChanged(pos);
        }
    }
}
