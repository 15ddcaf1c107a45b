/*
 * Keeps one shared manager that starts the ad platforms the media config enables and routes
 * splash, feed and reward requests to them. Initialization fetches the config, creates platform
 * classes by reflection and marks the manager ready once at least one platform starts; most calls
 * return false until then. For each request the position's configured keys are copied, then picked
 * one at a time by a random, round-robin or first-entry tactic and tried until a platform accepts.
 * Reward and splash also retry the remaining keys when a failure arrives within 4000 ms of the
 * request.
 */
package media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.core.bean.core.MediaConfig;

import config.ConfigLoader;
import renriria.NativeMediaController;
import log.Logger;
import app.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MediaManager {
    /**
     * Created lazily by getInstance; releaseInstance destroys its platforms and clears it, so the
     * next call builds a fresh manager.
     */
    public static MediaManager instance = null;

    /**
     * Started platforms keyed as m_ plus platform id, the same keys the per-position config maps
     * use.
     */
    public final Map<String, MediaPlatform> platforms = new HashMap<>();
    /**
     * Per-position call counts that drive the round-robin tactic; they last as long as the
     * manager.
     */
    public final Map<String, Integer> counters = new HashMap<>();
    public MediaConfig config;
    public boolean ready = false;
    /**
     * True only while initWithPlatforms runs, so a nested init call during loading is ignored.
     */
    public boolean initializing = false;
    public Typeface font;

    public static void releaseInstance() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    public static MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }


    /**
     * Returns a fresh mutable list, which callers shrink as they try each platform; a key that is
     * not a string makes the cast throw.
     */
    public final List<String> keyList(Map data) {
        if (data == null) return null;
        List<String> list = new ArrayList<>();
        for (Object key : data.keySet()) {
            list.add((String) key);
        }
        return list;
    }

    /**
     * Reads the map stored under m_ plus the code, e.g. code 3 reads params m_3 and then its key;
     * returns def on an empty key, no config or params, or an absent entry.
     */
    public String resolveParam(int code, String key, String def) {
        Map params = config == null ? null : config.getParams();
        if (!TextUtils.isEmpty(key) && params != null && params.containsKey("m_" + code)) {
            Map<String, String> ps = (Map) params.get("m_" + code);
            if (ps != null && ps.containsKey(key)) {
                return ps.get(key);
            }
        }
        return def;
    }

    /**
     * size must be positive. With 3 keys, order yields 1, 2, 0, 1 on successive calls; any other
     * tactic, null included, takes the first key.
     */
    public final int pickIndex(String tactics, String key, int size) {
        if ("random".equals(tactics)) {
            return new Random().nextInt(size);
        } else if ("order".equals(tactics)) {
            return nextCount(key) % size;
        }
        return 0;
    }

    public Typeface getFont(){
        // A failed load leaves font null, so the next call tries again.
        if(font == null){
            try {
                font = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/media.ttf");
            }catch (Exception e){

            }
        }
        return font;
    }

    public void init(Context context) {
        if (!ready && !initializing && context != null) {
            // Classes that cannot be loaded are skipped; the native controller is always appended.
            String[] platforms = new String[]{
                    "cn.quavatro.media.tt.TTMediaPlatform",
                    "cn.quavatro.media.gdt.GDTMediaPlatform"
            };
            List<Class<? extends MediaPlatform>> sources = new ArrayList<>();
            for (String name : platforms) {
                try {
                    Class clazz = Class.forName(name);
                    sources.add(clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sources.add(NativeMediaController.class);
            initWithPlatforms(context, sources.toArray(new Class[sources.size()]));
        }
    }

    public void initWithPlatforms(Context context, Class<? extends MediaPlatform>... platforms) {
        if (!ready && !initializing && context != null) {
            initializing = true;
            try {
                // If loading throws, config keeps its previous value (null on first use) and no
                // platform is loaded.
                config = ConfigLoader.getMediaConfig();
            } catch (Exception e) {

            }
            if (config != null) {
                loadPlatforms(context, platforms);
            }
            // ready is set in loadPlatforms; if nothing started, the manager stays not ready and a
            // later init call can try again.
            initializing = false;
        }
    }

    public boolean isEnabled() {
        // ready is only set after a non-null config was loaded, so config is not null here.
        return ready && config.isStatus();
    }

    public boolean hasMediaId(int code) {
        return ready && config.isStatus() && platforms.containsKey("m_" + code);
    }

    public boolean canShow(String position) {
        if (ready && !TextUtils.isEmpty(position) && platforms.size() > 0) {
            for (Map.Entry<String, MediaPlatform> item : platforms.entrySet()) {
                // True as soon as any started platform claims the position.
                if (item.getValue().isPosition(position)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean showFeed(Context context, ViewGroup container, Map<String, Integer> diff, MediaListener listener) {
        if (ready && context != null && container != null && config.getFeed() != null && config.getFeed().size() >= 1) {
            List<String> keys = keyList(config.getFeed());
            if (keys != null && keys.size() >= 1) {
                if (keys.size() == 1) {
                    String code = keys.get(0);
                    return platforms.containsKey(code) && platforms.get(code).isEnabledFor("feed", config.getFeed(code)) && platforms.get(code).showFeed(context, config.getFeed(code), container, diff, listener);
                }
                String tactics = config.getTactics("feed");
                // Each attempt removes its key, so a key is tried at most once and the loop ends
                // when a platform accepts or the list runs out.
                String key = keys.remove(pickIndex(tactics, "feed", keys.size()));
                boolean ret = false;
                do {
                    if (platforms.containsKey(key)) {
                        // A key with no started platform leaves ret false. The listener is passed
                        // unwrapped, so a failure reported after a platform accepts is not retried
                        // on other keys.
                        ret = platforms.get(key).isEnabledFor("feed", config.getFeed(key)) && platforms.get(key).showFeed(context, config.getFeed(key), container, diff, listener);
                    }
                    if (ret) break;
                    key = keys.size() < 1 ? null : keys.remove(pickIndex(tactics, "feed", keys.size()));
                } while (key != null);
                return ret;
            }
        }
        return false;
    }

    public boolean showReward(Activity activity, boolean ui, RewardMediaListener listener) {
        if (ready && activity != null && config.getReward() != null && config.getReward().size() >= 1) {
            List<String> keys = keyList(config.getReward());
            // The start time is taken once here and carried through every fallback, so the 4000 ms
            // window counts from the original request.
            return tryReward(activity, keys, System.currentTimeMillis(), ui, listener);
        }
        return false;
    }

    public boolean showSplash(Activity activity, ViewGroup container, View bottom, MediaListener listener) {
        if (ready && activity != null && container != null && bottom != null && config.getSplash() != null && config.getSplash().size() >= 1) {
            List<String> keys = keyList(config.getSplash());
            return trySplash(activity, keys, System.currentTimeMillis(), container, bottom, listener);
        }
        return false;
    }

    public final int nextCount(String key) {
        // The first call for a key returns 1.
        int count = counters.containsKey(key) ? counters.get(key) : 0;
        counters.put(key, ++count);
        return count;
    }

    public final void reset() {
        font = null;
        if (platforms.size() > 0) {
            for (Map.Entry<String, MediaPlatform> item : platforms.entrySet()) {
                item.getValue().destroy();
            }
            platforms.clear();
        }
    }

    public final void loadPlatforms(Context context, Class<? extends MediaPlatform>... items) {
        // With no config, a disabled config or a zero platform mask, nothing is loaded and ready
        // is left unchanged.
        if (config == null || !config.isStatus() || config.getPlatform() == 0) {

        } else {
            for (Class<? extends MediaPlatform> item : items) {
                MediaPlatform platform = null;
                try {
                    // Needs an accessible no-argument constructor; a class that fails to
                    // instantiate is skipped.
                    platform = item.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (platform == null) continue;
                // The platform value is a bitmask: mask 5 (binary 101) admits id 4 because 5 & 4 =
                // 4, but not id 2 because 5 & 2 = 0.
                if ((config.getPlatform() & platform.getPlatformId()) == platform.getPlatformId()) {
                    Map<String, String> platformConfig = config.getConfig(platform.getPlatformKey());
                    if (platform.initWith(context, platformConfig)) {
                        // A platform without an appid or whose SDK fails to start is left out; a
                        // later class with the same id replaces an earlier one.
                        platforms.put(platform.getPlatformKey(), platform);
                    }
                }
            }
            ready = platforms.size() > 0;
        }
    }

    public final boolean tryReward(final Activity activity, List<String> keys, final long startTime, boolean ui, RewardMediaListener rewardListener) {
        if (ready && activity != null && keys != null && keys.size() >= 1) {
            // With one key left the caller's own listener is used, so that platform's failure goes
            // straight to the caller with no further fallback.
            if (keys.size() == 1) {
                String key = keys.get(0);
                return platforms.containsKey(key) && platforms.get(key).isEnabledFor("reward", config.getReward(key)) && platforms.get(key).showReward(activity, config.getReward(key), ui, rewardListener);
            }
            String tactics = config.getTactics("reward");
            // keys is the same list across recursive fallbacks, so each removal also hides that
            // key from later retries.
            String key = keys.remove(pickIndex(tactics, "reward", keys.size()));
            boolean ret = false;
            do {
                if (platforms.containsKey(key)) {
                    // The wrapper intercepts only failures; other callbacks pass through to the
                    // caller's listener.
                    ret = platforms.get(key).isEnabledFor("reward", config.getReward(key)) && platforms.get(key).showReward(activity, config.getReward(key), ui, new ForwardingMediaListener(rewardListener){
                        @Override
                        public void onMediaFailed(int code, String msg) {
                            // Example: if a platform accepts and then fails 1500 ms after the
                            // request, the remaining keys are tried; at 5000 ms the failure is
                            // passed on.
                            long time = System.currentTimeMillis() - startTime;
                            // an early failure falls back to the remaining platforms
                            if (time < 4000) {
                                // A successful retry swallows this failure, so the caller then
                                // sees only the later platform's events.
                                if (tryReward(activity, keys, startTime, ui, rewardListener)) {
                                    return;
                                }
                            }
                            // Forwards the failure and detaches the caller's listener from this
                            // wrapper.
                            super.onMediaFailed(code, msg);
                        }
                    });
                }
                if (ret) break;
                key = keys.size() < 1 ? null : keys.remove(pickIndex(tactics, "reward", keys.size()));
            } while (key != null);
            return ret;
        }
        return false;
    }

    public final boolean trySplash(final Activity activity, List<String> keys, final long startTime, ViewGroup container, View bottom, MediaListener splashListener) {
        // The splash config is checked here as well, since fallback calls enter directly rather
        // than through showSplash.
        if (ready && activity != null && container != null && bottom != null && config.getSplash() != null && config.getSplash().size() >= 1 && keys != null && keys.size() >= 1) {
            if (keys.size() == 1) {
                String key = keys.get(0);
                return platforms.containsKey(key) && platforms.get(key).isEnabledFor("splash", config.getSplash(key)) && platforms.get(key).showSplash(activity, config.getSplash(key), container, bottom, splashListener);
            }
            String tactics = config.getTactics("splash");
            String key = keys.remove(pickIndex(tactics, "splash", keys.size()));
            boolean ret = false;
            do {
                if (platforms.containsKey(key)) {
                    ret = platforms.get(key).isEnabledFor("splash", config.getSplash(key)) && platforms.get(key).showSplash(activity, config.getSplash(key), container, bottom, new ForwardingMediaListener(splashListener){
                        @Override
                        public void onMediaFailed(int code, String msg) {
                            Logger.log("onMediaFailed:" + msg);
                            long time = System.currentTimeMillis() - startTime;
                            // an early failure falls back to the remaining platforms
                            if (time < 4000) {
                                // Same fallback as for rewards: remaining keys are tried only
                                // within 4000 ms of the original request.
                                if (trySplash(activity, keys, startTime, container, bottom, splashListener)) {
                                    return;
                                }
                            }
                            super.onMediaFailed(code, msg);
                        }
                    });
                }
                if (ret) break;
                key = keys.size() < 1 ? null : keys.remove(pickIndex(tactics, "splash", keys.size()));
            } while (key != null);
            return ret;
        }
        return false;
    }

    public void preload(Context context) {
        // A null position preloads every position.
        preloadPlatforms(context, null);
    }

    public void preloadPlatforms(Context context, String position) {
        if (!ready) return;
        for (Map.Entry<String, MediaPlatform> item : platforms.entrySet()) {
            String key = item.getKey();
            MediaPlatform platform = item.getValue();
            Map<String, String> data;
            // Each platform reads its own section of each position's config by its m_ key; a
            // position without that section is skipped.
            data = config.getSplash(key);
            if ((position == null || "splash".equals(position)) && data != null && platform.isEnabledFor("splash", data)) {
                platform.loadAd(context, "splash", data);
            }
            data = config.getFeed(key);
            if ((position == null || "feed".equals(position)) && data != null && platform.isEnabledFor("feed", data)) {
                platform.loadAd(context, "feed", data);
            }
            data = config.getReward(key);
            if ((position == null || "reward".equals(position)) && data != null && platform.isEnabledFor("reward", data)) {
                platform.loadAd(context, "reward", data);
            }
        }
    }

    public void refreshPlatforms(String position) {
        if (ready && !TextUtils.isEmpty(position) && platforms.size() > 0) {
            for (Map.Entry<String, MediaPlatform> item : platforms.entrySet()) {
                // Every started platform gets the refresh, whether or not it claims the position.
                item.getValue().refresh(position);
            }
        }
    }

}
