/*
 * Base for one ad platform, started from its config map and keyed as m_ plus its numeric id, then
 * asked to show or preload splash, feed and reward ads. The manager matches that key against its
 * config sections and its platform map, e.g. id 2 gives m_2.
 */
package media;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class MediaPlatform {

    public String appId;

    public abstract int getPlatformId();

    public abstract boolean initSdk(Context context, Map<String, String> config);

    public abstract boolean isEnabledFor(String position, Map<String, String> config);

    public abstract boolean isPosition(String position);

    public abstract boolean showSplash(Activity activity, Map<String, String> data, ViewGroup container, View bottom, MediaListener listener);

    public abstract boolean showFeed(Context context, Map<String, String> data, ViewGroup container, Map<String, Integer> size, MediaListener listener);

    public abstract boolean showReward(Activity activity, Map<String, String> data, boolean ui, RewardMediaListener listener);

    public abstract void loadAd(Context context, String position, Map<String, String> data);

    public abstract void destroy();

    public abstract void refresh(String position);

    public String getAppId() {
        return appId;
    }

    public final String getPlatformKey() {
        return "m_" + getPlatformId();
    }

    /**
     * Succeeds only with a non-empty appid entry and a successful SDK start; appId stays set even
     * when initSdk fails, and a null config or one without appid returns false.
     */
    public boolean initWith(Context context, Map<String, String> config) {
        if (config != null && config.containsKey("appid")) {
            appId = config.get("appid");
            return !TextUtils.isEmpty(appId) && initSdk(context, config);
        }
        return false;
    }

}
