/*
 * Drives process startup and teardown around an agreement flag stored in the application_info
 * preferences. onAppCreate must run first: it initializes AppContext, registers the activity
 * tracker, and loads the agreed flag, install time and night mode. It then fires InitCallback
 * hooks, some of them on background threads through AppExecutors. Full Umeng init waits until the
 * agreement is granted. initCore releases the shared singletons and is reached from init,
 * revokeAgreement and severe memory trims.
 */
package cn.quavatro.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import cn.quavatro.core.bean.user.UserToken;

import com.umeng.commonsdk.UMConfigure;

import log.Logger;

import app.AppContext;

import app.core.ActivityTracker;
import app.core.AppExecutors;
import app.core.ConfigManager;
import app.core.DialogManager;
import app.core.MemoryCache;
import app.core.ObjectStore;
import app.keys.EventBus;
import app.user.UserManager;
import app.util.AppUtils;
import cell.CellFactory;
import cachedb.CacheDatabase;
import statesave.StateCache;

/**
 * Coordinates core bootstrap:
 * <ul>
 *   <li>{@link #init(Application)} — teardown / clear caches.</li>
 *   <li>{@link #onAppCreate(Application)} — startup, Umeng preInit, agreement-dependent init.</li>
 * </ul>
 */
public class CoreInitializer {

	public final ActivityTracker lifecycleTracker = new ActivityTracker();

	public final InitCallback callback;

	/**
	 * Epoch milliseconds of the first launch, persisted under install_at.
	 */
	public long installTime;

	public boolean agreed;

	public CoreInitializer(InitCallback callback) {
		this.callback = callback;
	}

	/**
	 * Releases managed singletons and resets the tracked activities and app context.
	 */
	public void init(@NonNull Application application) {
		// Passes 80 as the level to onCoreInit, the same hook that onTrim fires with the system's
		// trim level.
		initCore(application, 80);
		StateCache.reset();
		lifecycleTracker.finishAll();
		AppContext.clear();
	}

	public ActivityTracker getLifecycleTracker() {
		return lifecycleTracker;
	}

	public long getInstallTime() {
		return installTime;
	}

	/**
	 * @return private {@code application_info} preferences
	 */
	public SharedPreferences getPreferences() {
		return AppContext.getContext().getSharedPreferences("application_info", Context.MODE_PRIVATE);
	}

	/**
	 * @return current user token from UserManager
	 * @see UserManager#getToken()
	 */
	public UserToken getUserToken() {
		return UserManager.getInstance().getToken();
	}

	public boolean isAgreed() {
		return agreed;
	}

	/**
	 * notifyLazyInit and notifyDeferredInit both end in onSdkReady through notifyPreInit; they
	 * differ only in which startup branch schedules them.
	 */
	public final void notifyLazyInit(Application application) {
		notifyPreInit(application);
	}

	public final void initUmengLazy(Application application) {
		initUmengSdk(application);
	}

	public final void notifyDeferredInit(Application application) {
		notifyPreInit(application);
	}

	public final void initUmengDeferred(Context context) {
		initUmengSdk(context);
	}

	/**
	 * Process startup: AppContext, lifecycle tracker, agreement / Umeng init.
	 */
	public final void onAppCreate(@NonNull Application application) {
		AppContext.init(application);
		application.registerActivityLifecycleCallbacks(lifecycleTracker);
		Logger.setDebug(BaseApplication.getInstance().isDebug());

		// getPreferences reads through AppContext, so AppContext.init above must run first.
		SharedPreferences pref = getPreferences();
		this.agreed = pref.getBoolean("agree_permission", false);
		this.installTime = pref.getLong("install_at", 0);
		// A missing value reads as 0, so the first launch stamps the current time and later
		// launches keep it.
		if (installTime < 1) {
			installTime = System.currentTimeMillis();
			pref.edit().putLong("install_at", installTime).apply();
		}

		int mode = pref.getInt("night_mode", AppCompatDelegate.MODE_NIGHT_NO);
		AppCompatDelegate.setDefaultNightMode(mode);

		if (agreed) {
			String process = AppUtils.currentProcessName(application);
			// In a process other than the main one, startup stops here after giving WebView its
			// own data directory suffix, because from Android P processes cannot share a WebView
			// data directory; no callbacks fire in such a process.
			if (!application.getPackageName().equals(process)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && process != null) {
					WebView.setDataDirectorySuffix(process);
				}
				return;
			}
			UMConfigure.preInit(application.getApplicationContext(), null, null);
			UMConfigure.setProcessEvent(true);
			// On this path onPreInit and onAgreed run on the calling thread, while onSdkReady and
			// onUmengReady run in the background and may interleave with them.
			notifyAppStart(application);
			AppExecutors.getInstance().runBackground(() -> notifyLazyInit(application));
			notifyAgreed(application);
			AppExecutors.getInstance().runBackground(() -> initUmengLazy(application));
		} else {
			// Without agreement the process check is skipped, and only preInit, onPreInit and
			// onSdkReady happen; UMConfigure.init waits for grantAgreement.
			UMConfigure.preInit(application.getApplicationContext(), null, null);
			UMConfigure.setProcessEvent(true);
			notifyAppStart(application);
			AppExecutors.getInstance().runBackground(() -> notifyDeferredInit(application));
		}
	}

	/**
	 * Despite its name, this fires onSdkReady; notifyAppStart is the method that fires onPreInit.
	 */
	public void notifyPreInit(@NonNull Context context) {
		if (callback != null) {
			callback.onSdkReady(context);
		}
	}

	public void initUmengSdk(@NonNull Context context) {
		UMConfigure.init(context.getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
		UMConfigure.setLogEnabled(BaseApplication.getInstance().isDebug());
		if (callback != null) {
			callback.onUmengReady(context);
		}
	}

	public void notifyAppStart(@NonNull Context context) {
		if (callback != null) {
			callback.onPreInit(context);
		}
	}

	public void notifyAgreed(@NonNull Context context) {
		if (callback != null) {
			callback.onAgreed(context);
		}
	}

	public void initCore(@NonNull Context context, int level) {
		// The callback runs before the singletons are released, so it can still reach them.
		if (callback != null) {
			callback.onCoreInit(context, level);
		}
		EventBus.getInstance().clear();
		EventBus.release();
		DialogManager.release();
		CellFactory.destroyInstance();
		StateCache.clearInstance();
		CacheDatabase.release();
		ObjectStore.release();
		AppExecutors.release();
		ConfigManager.release();
		MemoryCache.release();
	}

	public void onTrim(@NonNull Application application, int level) {
		// 20: UI hidden or a more severe trim level
		if (level >= 20) {
			initCore(application, level);
		}
	}

	public void revokeAgreement(Application application) {
		this.agreed = false;
		getPreferences().edit().putBoolean("agree_permission", agreed).apply();
		// The false flag is saved before init tears down, so the next onAppCreate takes the branch
		// without agreement.
		init(application);
	}

	public void setNightMode(int mode) {
		AppCompatDelegate.setDefaultNightMode(mode);
		getPreferences().edit().putInt("night_mode", mode).apply();
	}

	/**
	 * Records the user's agreement and finishes Umeng init in the background.
	 */
	public final void grantAgreement(Context context) {
		this.agreed = true;
		getPreferences().edit().putBoolean("agree_permission", agreed).apply();
		notifyAgreed(context);
		// Umeng init runs in the background after onAgreed has run on the caller's thread.
		AppExecutors.getInstance().runBackground(() -> initUmengDeferred(context));
	}

	/**
	 * BaseApplication implements this interface; some hooks are called from background threads, as
	 * onAppCreate schedules them.
	 */
	public interface InitCallback {
		void onPreInit(@NonNull Context context);

		void onUmengReady(@NonNull Context context);

		void onCoreInit(@NonNull Context context, int level);

		void onSdkReady(@NonNull Context context);

		void onAgreed(@NonNull Context context);
	}
}
