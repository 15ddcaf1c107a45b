/*
 * Keeps locally cached app settings: image load level, video autoplay mode, the two push switches,
 * the copy and fast-card flags, and the last known Wi-Fi state. isAutoPlayVideo combines the play
 * mode with the Wi-Fi flag. For it to match the current network, updateNetworkStatus or
 * setWifiStatus must run first; otherwise it works from a stale flag.
 */
package com.mh.shortx.module.bean.common;

import android.content.Context;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.util.AppUtils;

/**
 * 缓存本地的参数
 */
public class AppParamConfig implements Serializable {
    private static final long serialVersionUID = 5535514424313304150L;

    //图片加载类型 LOW / MEDIUM / HIGH
    private int imageLoadType = 2;

    //视频播放设置，1 wifi自动播放，2 无论gprs还是wifi都自动播放
    private int videoPlayMode = 1;

    //推送设置
    //推送设置 消息推送
    private boolean push_essay = true;
    //推送设置 每日推送
    private boolean push_daily = true;

    //网络状态
    private boolean isWifiStatus;

    //自动复制文字转图片生成的地址到剪切板
    private boolean copyAutoImage = true;

    //是否显示快速接入卡片
    private boolean showFastCard = true;


    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadType{}
    /**
     * These are the levels for imageLoadType; its default of 2 equals MEDIUM.
     */
    public static final int LOW = 1;
    public static final int MEDIUM = 2;
    public static final int HIGH = 3;

    //----------------------------get set-----------------------------------------------------

    public int getImageLoadType() {
        return imageLoadType;
    }

    public int getVideoPlayMode() {
        return videoPlayMode;
    }

    public boolean isAutoPlayVideo() {

        // Mode 2 always plays, mode 1 plays only while the Wi-Fi flag is set, and any other mode
        // never plays. For example, mode 1 with the flag false gives false.
        return videoPlayMode == 2 || (videoPlayMode == 1 && isWifiStatus());

    }

    public boolean isCopyAutoImage() {
        return copyAutoImage;
    }

    public boolean isPushDaily() {
        return push_daily;
    }

    public boolean isPushEssay() {
        return push_essay;
    }

    public boolean isShowFastCard() {
        return showFastCard;
    }

    public boolean isWifiStatus() {
        return isWifiStatus;
    }

    public void setCopyAutoImage(boolean copyAutoImage) {
        this.copyAutoImage = copyAutoImage;
    }

    public void setImageLoadType(int imageLoadType) {
        this.imageLoadType = imageLoadType;
    }

    public void setPushDaily(boolean push_daily) {
        this.push_daily = push_daily;
    }

    public void setPushEssay(boolean push_essay) {
        this.push_essay = push_essay;
    }

    public void setShowFastCard(boolean showFastCard) {
        this.showFastCard = showFastCard;
    }

    public void setVideoPlayMode(int videoPlayMode) {
        this.videoPlayMode = videoPlayMode;
    }

    public void setWifiStatus(boolean wifiStatus) {
        isWifiStatus = wifiStatus;
    }


    /**
     * 更新网络状态
     * @param context
     */
    public void updateNetworkStatus(Context context) {

        try{
            // Compares the network type with the exact lowercase string wifi. If the lookup
            // throws, the exception is swallowed and the previous status is kept.
            isWifiStatus = ("wifi".equals(AppUtils.currentNetworkType()));
        }catch (Exception e) {

        }

    }
}
