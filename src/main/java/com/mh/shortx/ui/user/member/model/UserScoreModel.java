/*
 * Keeps the user's point total in a LiveData and refreshes it from the score API. getScore creates
 * the LiveData on its first call and starts one background load. fetchScore can run again at any
 * time, for example after a goods exchange, and posts each successful result into the same
 * LiveData.
 */
package com.mh.shortx.ui.user.member.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.ApiService;
import app.core.AppExecutors;
import app.rx.BaseObserver;
import app.user.UserManager;

import cn.quavatro.core.bean.ResultModel;

import log.Logger;

import io.reactivex.annotations.NonNull;

import io.reactivex.disposables.Disposable;

import network.ApiClient;

public class UserScoreModel extends ViewModel {

    /**
     * Created lazily by whichever of getScore or fetchScore runs first.
     */
    public MutableLiveData<Long> scoreData;

    public LiveData<Long> getScore() {
        if (scoreData == null) {
            // 第一次请求时还没有数据值。 创建延迟初始化
            scoreData = new MutableLiveData<>();
            // Only the call that creates the LiveData starts a load. If fetchScore already created
            // it, getScore returns it without loading.
            AppExecutors.getInstance().runBackground(this::loadScoreInBackground);
        }
        return scoreData;
    }

    public final void loadScoreInBackground() {
        // 后台开始获取数据
        fetchScore();
    }

    public void fetchScore(){
        // Creating the LiveData here lets fetchScore run before getScore without onNext
        // dereferencing null.
        if (scoreData == null) {
            scoreData = new MutableLiveData<>();
        }
        ApiClient.createService(ApiService.class).getScoreCount()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new BaseObserver<ResultModel<Long>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        Logger.log("onSubscribe");
                    }

                    @Override
                    public void onNext(ResultModel<Long> resultModel) {
                        Logger.log("onNext");
                        // Results are observed on an IO thread, so postValue hands the value to
                        // the main thread. Only code 0 with non-null data updates the score, code
                        // -3000 reports an expired login, and other codes keep the old value.
                        if(resultModel.getCode() == 0 && resultModel.getData() != null){
                            scoreData.postValue(resultModel.getData());
                        }else if(resultModel.getCode() == -3000){
                            UserManager.getInstance().onLoginExpired();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.log("onError", e);
                        super.onError(e);
                    }
                });
    }
}
