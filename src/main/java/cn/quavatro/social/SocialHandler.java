/*
 * Base class for one social SDK handler, generic in T, the payload type that handler's SDK needs.
 * init merges the given configuration into params and then lets the subclass finish setup in
 * onInit. share converts the common ShareData into T with the transformer from createTransformer
 * on a background single-thread scheduler, then calls doShare on the Android main thread.
 * subscriber holds the one share in flight, so that a new share or release can reset it. Login,
 * logout, sending and activity results are left to subclasses.
 */
package cn.quavatro.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.rx.BaseObserver;

import log.Logger;

import app.share.content.ShareData;

import app.share.content.ShareTransformer;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.AppContext;

import cn.quavatro.core.R;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 分享处理，
 * 职责：初始化配置参数，提供分享处理实现
 */
public abstract class SocialHandler<T>
{
    /**
     * Observer of the pending share; null when none is running. It is replaced by each share call
     * and set back to null on completion, error or release.
     */
    public BaseObserver subscriber;

    /**
     * Accumulates across init calls: putAll overwrites keys that appear again but never removes
     * old ones; only release empties it.
     */
    public final Map<String, String> params = new HashMap<>();

    /**
     * 初始化配置
     * @param context
     * @param config
     * @return
     */
    public boolean init(Context context, Map<String, String> config)
    {
        // A null config adds nothing, but onInit is still called, with null.
        if (config != null){
            params.putAll(config);
        }
        return onInit(context, config);
    }

    public boolean isEnabled()
    {
        return true;
    }

    /**
     * 初始化实现
     * @param context
     * @return
     */
    public abstract boolean onInit(Context context, Map<String, String> config);

    /**
     * 判断是否支持的公共分享数据结构
     * @param data
     * @return
     */
    public boolean isShareSupported(Map<String, String> data)
    {
        // Rejects every map by default, so SocialManager.send reports "not supported" unless a
        // subclass overrides this.
        return false;
    }

    /**
     * 创建类型对象，用户转换数据
     * @param format
     * @return
     */
    public abstract ShareTransformer<T> createTransformer(String format);

    /**
     * 检查输入的参数是否符合分享要求
     * @param format
     * @param data
     * @return
     */
    public boolean checkParams(String format, ShareData data)
    {
        // format is ignored here; data must be non-null, which SocialManager.share checks before
        // calling.
        return data.isValid();
    }

    public String getParam(String name){
        return params.get(name);
    }

    /**
     * 取消所有的任务
     */
    public void release(){
        if (subscriber != null){
            subscriber.reset();
        }
        subscriber = null;
        this.params.clear();
    }

    /**
     * 开始分享内容
     * @param activity
     * @param format
     * @param data
     * @param callback
     */
    public void share(Activity activity, String format, ShareData data, SocialManager.Callback callback){
        // Starting a second share before the first has finished resets the earlier observer before
        // this field is replaced.
        if (subscriber != null){
            subscriber.reset();
        }

        // The observer is built first; the chain below calls createTransformer(format) on the
        // calling thread, runs transform on Schedulers.single() and delivers the result here on
        // the main thread.
        subscriber = new BaseObserver<T>()
        {
            @Override
            public void onNext(@NonNull T obj)
            {
                super.onNext(obj);

                // An exception from doShare is logged and reported as CODE_ERROR with the
                // parameter-error text; any success report is left to doShare.
                try {
                    doShare(activity, format, obj, callback);
                }
                catch (Exception e)
                {
                    Logger.error("分享内容失败", e.getLocalizedMessage(), e);

                    if (callback != null) {
                        callback.onResult(SocialManager.Callback.CODE_ERROR, AppContext.getContext().getString(R.string.social_message_share_param_error), null);
                    }
                }
                // Cleared so that a later release or share does not reset an observer that has
                // already finished.
                subscriber = null;
            }

            @Override
            public void onError(@NonNull Throwable e)
            {
                // Exceptions thrown by the transformer in map arrive here and are reported with
                // the same parameter-error text as doShare failures.
                super.onError(e);
                if (callback != null) {
                    callback.onResult(SocialManager.Callback.CODE_ERROR, AppContext.getContext().getString(R.string.social_message_share_param_error), null);
                }
                subscriber = null;
                Logger.error("分享内容任务失败", e.getLocalizedMessage(), e);
            }
        };

        //异步操作
        Observable.just(data)
                .subscribeOn(Schedulers.single())
                .map(createTransformer(format)::transform)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 登陆授权
     * @param activity
     * @param callback
     */
    public abstract void login(Activity activity, SocialManager.Callback callback);
    /**
     * 登出处理
     */
    public abstract void logout(Context context);
    /**
     * 处理分享回调
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * 发送内容
     * @param activity
     * @param callback
     */
    public abstract void doSend(Activity activity, Map<String, String> params, SocialManager.Callback callback);
    /**
     * 执行分享的实际操作
     * @param activity
     * @param format
     * @param data
     * @param callback
     */
    public abstract void doShare(Activity activity, String format, T data, SocialManager.Callback callback);
}
