/*
 * Observer that carries the showSplash arguments into the asynchronous splash request and renders
 * the item once it arrives. Its fields are fixed at construction. onNext draws the ad through the
 * controller with the original start time, so the countdown still counts the network delay.
 * onError reports the failure to the listener when one is set.
 */
package renriria;

import io.reactivex.annotations.NonNull;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import media.MediaListener;

import cn.quavatro.core.component.media.ed.bean.SplashMediaBean;

import app.rx.BaseObserver;

import java.util.Map;

public class SplashCallback extends BaseObserver<SplashMediaBean> {

    private final NativeMediaController controller;
    private final MediaListener listener;
    private final Activity activity;
    private final Map<String, String> ids;
    private final ViewGroup container;
    private final View skipView;
    private final long time;

    public SplashCallback(NativeMediaController controller, MediaListener listener, Activity activity, Map<String, String> ids, ViewGroup container, View skipView, long time) {
        this.controller = controller;
        this.listener = listener;
        this.activity = activity;
        this.ids = ids;
        this.container = container;
        this.skipView = skipView;
        this.time = time;
    }

    @Override
    public void onNext(@NonNull SplashMediaBean data) {
        // The item is drawn into the same container and skip view that showSplash received.
        NativeMediaController.showSplashAdFor(controller, activity, ids, container, skipView, data, time, listener);
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        if (listener != null) {
            listener.onMediaFailed(controller.getPlatformId(), "内容加载失败!");
        }
    }
}
