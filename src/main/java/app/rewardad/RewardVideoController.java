/*
 * Wraps one rewarded-video slot of the ad SDK behind MediaAd, loading an ad, showing it once
 * cached, and forwarding SDK callbacks to a RewardMediaListener with media code 1. The state field
 * drives the flow: tryShow either shows a cached ad (state 2) or starts loadAd (state 1), and the
 * SDK answers through onRewardVideoAdLoad and onRewardVideoCached. An activity held weakly in
 * activityRef during loading lets onRewardVideoCached show the ad as soon as it is ready. showAd
 * and destroy reset state to 0 and drop the ad, so each show needs a fresh load.
 */
package app.rewardad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import log.Logger;

import media.MediaAd;
import media.RewardMediaListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.lang.ref.WeakReference;

public class RewardVideoController implements MediaAd , TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {
	public TTAdNative adNative;
	public TTRewardVideoAd rewardVideoAd;
	public RewardMediaListener listener;
	/**
	 * Set only by tryShow; non-null while a show is pending, which tells onRewardVideoCached to
	 * show at once. Weak so a waiting load does not keep the activity alive.
	 */
	public WeakReference<Activity> activityRef;
	public final String codeId;
	public int state = 0; // 0 空闲，1 正在加载，2 已经缓存

	public RewardVideoController(String codeId) {
		this.codeId = codeId;
	}

	public final DisplayMetrics getScreenMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getRealMetrics(displayMetrics);
		return displayMetrics;
	}

	public boolean isCached() {
		return state == 2;
	}

	/// listener
	public RewardVideoController setListener(RewardMediaListener listener) {
		this.listener = listener;
		return this;
	}

	/// load

	public RewardVideoController loadAd(Context context, boolean isPortrait) {
		// Marking loading first makes tryShow calls that arrive meanwhile only record their
		// activity instead of starting a second load.
		state = 1;
		AdSlot.Builder builder = new AdSlot.Builder()
				.setCodeId(codeId);
		DisplayMetrics dm = getScreenMetrics(context);
		// Short and long edges make the requested size follow the orientation asked for, not the
		// one the display currently reports.
		int shortEdge = Math.min(dm.widthPixels, dm.heightPixels);
		int longEdge = Math.max(dm.widthPixels, dm.heightPixels);
		float density = dm.density;
		if (density <= 0) {
			density = 1;
		}
		if (isPortrait) {
			builder.setImageAcceptedSize(shortEdge, longEdge); //根据广告平台选择的尺寸，传相应尺寸的图片
			// Express size is pixels divided by density plus 0.5: a 1080x2340 screen at density 3
			// gives 360.5 by 780.5 in portrait.
			builder.setExpressViewAcceptedSize(shortEdge / density + 0.5f, longEdge / density + 0.5f);
			builder.setOrientation(1); // 竖屏
		} else {
			builder.setImageAcceptedSize(longEdge, shortEdge); //根据广告平台选择的尺寸，传相应尺寸的图片
			builder.setExpressViewAcceptedSize(longEdge / density + 0.5f, shortEdge / density + 0.5f);
			builder.setOrientation(2); // 横屏
		}
		// 创建参数
		AdSlot adSlot = builder.build();
		// 获取广告创建工厂
		if (adNative == null) {
			// Made once from the application context and reused; destroy clears it, so the next
			// load creates a new one.
			adNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());
		}
		adNative.loadRewardVideoAd(adSlot, this);
		return this;
	}

	/// reward ad
	private void showAd(Activity activity) {
		if (rewardVideoAd == null) {
			if (listener != null) {
				listener.onMediaFailed(1, "获取mRewardVideoAD实例失败！");
			}
		} else {
			boolean callShow = false;
			if (listener != null) {
				// A true return means the listener takes over presenting the ad, so it is not
				// shown here.
				callShow = listener.onRewardResult(1, 101, this);
			}
			if (!callShow) {
				rewardVideoAd.showRewardVideoAd(activity);
			}
		}
		// After one show the ad is dropped and state is idle, so a later tryShow loads anew; the
		// shown ad still reports to this object, which is its registered interaction listener.
		state = 0;
		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
		rewardVideoAd = null;
	}

	/// about media
	@Override
	public void destroy() {
		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
		adNative = null;
		rewardVideoAd = null;
		listener = null;
		state = 0;
	}

	@Override
	public boolean isValid() {
		return rewardVideoAd != null && rewardVideoAd.getExpirationTimestamp() > System.currentTimeMillis();
	}

	@Override
	public boolean show(Activity activity) {
		return tryShow(activity, true);
	}

	public boolean tryShow(Activity activity, boolean autoLoad) {
		boolean callShow = false;
		// An expired cached ad fails both tests and falls through to a fresh load, as does the
		// idle state.
		if (isValid() || state == 1) {
			// If valid and cached, show now. If still loading, only remember the
			// activity, and onRewardVideoCached shows it later.
			if (state == 2) {
				callShow = true;
				showAd(activity);
			} else if (state == 1) {
				callShow = true;
				activityRef = new WeakReference<>(activity);
			}
		}
		if (!callShow) {
			activityRef = new WeakReference<>(activity);
			// Any orientation other than landscape, including undefined, loads a portrait ad.
			loadAd(activity, activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
			callShow = true;
		}
		return callShow;
	}

	@Override
	public void onError(int code, String message) {
		if (listener != null) {
			listener.onMediaFailed(1, message);
			// Cleared before destroy so the failure is reported only once.
			listener = null;
		}
		destroy();
		Logger.warn("TTMediaPlatform", "onError", message);
	}

	@Override
	public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
		if (ad != null) {
			setRewardVideoAd(ad);
		}
		Logger.debug("TTMediaPlatform", "onRewardVideoAdLoad", ad.getExpirationTimestamp());
	}

	@Override
	public void onRewardVideoCached() {
	}

	@Override
	public void onRewardVideoCached(TTRewardVideoAd ad) {
		if (ad != null) {
			setRewardVideoAd(ad);
		}
		// Only this callback moves state to 2; onRewardVideoAdLoad just stores the ad. If a show
		// was requested while loading, it happens now and showAd returns state to 0.
		state = 2;
		Activity activity = activityRef == null ? null : activityRef.get();
		if (activity != null) {
			showAd(activity);
		}
		Logger.debug("TTMediaPlatform", "onRewardVideoCached");
	}

	public final void setRewardVideoAd(TTRewardVideoAd ad) {
		rewardVideoAd = ad;
		if (rewardVideoAd != null) {
			rewardVideoAd.setRewardAdInteractionListener(this);
		}
	}

	@Override
	public void onAdShow() {
		Logger.debug("TTMediaPlatform", "onAdShow");
		if (listener != null) {
			listener.onMediaPresent(1);
		}
	}

	@Override
	public void onAdVideoBarClick() {
		Logger.debug("TTMediaPlatform", "onAdVideoBarClick");
		if (listener != null) {
			listener.onMediaClick(1, false);
		}
	}

	@Override
	public void onAdClose() {
		Logger.debug("TTMediaPlatform", "onAdClose");
		if (listener != null) {
			listener.onMediaDismissed(1);
		}
		// destroy also drops the listener, so a new show needs setListener again.
		destroy();
	}

	@Override
	public void onVideoComplete() {
		Logger.debug("TTMediaPlatform", "onVideoComplete");
	}

	@Override
	public void onVideoError() {
		Logger.debug("TTMediaPlatform", "onVideoError");
		if (listener != null) {
			listener.onMediaFailed(1, "视频播放出错！");
		}
		destroy();
	}

	@Override
	public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
	}

	@Override
	public void onSkippedVideo() {
		Logger.debug("TTMediaPlatform", "onSkippedVideo");
	}

	@Override
	public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
		if (listener != null) {
			// Result code 0 means a valid reward and 1 an invalid one; no media object is passed,
			// unlike the 101 call in showAd.
			listener.onRewardResult(1, !isRewardValid ? 1 : 0, null);
		}
		Logger.warn("TTMediaPlatform", isRewardValid, isRewardValid ? "" : extraInfo.getString("reward_extra_key_error_msg"));
	}
}
