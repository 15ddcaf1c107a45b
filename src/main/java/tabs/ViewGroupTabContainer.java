/*
 * Shows one TabPage at a time inside a single ViewGroup, keyed by string in a HashMap, with
 * currentKey naming the visible one. Switching lazily creates and attaches the target page's view,
 * then hides the previous page unless that page asks to stay alive. saveState and restoreState
 * pack the current key, a caller-supplied base Parcelable and each page's own state into one
 * Bundle.
 */
package tabs;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//ViewGroup 上で子Viewの表示/非表示を切り替える TabContainer 実装.
public class ViewGroupTabContainer implements TabContainer {

    public TabContainer.EventListener eventListener;
    public final ViewGroup container;
    public final Map<String, TabPage> tabs = new HashMap<>();

    public String currentKey = null;

    public ViewGroupTabContainer(ViewGroup view) {
        this.container = view;
    }

    @Override
    public void addView(@NonNull String key, TabPage view) {
        if (key == null || container == null) {
            return;
        }
        // When the visible page is replaced, remove() clears currentKey, so the later switchTo is
        // not skipped and shows the new page.
        final boolean isCurrentKey = key.equals(currentKey);
        remove(key);
        tabs.put(key, view);
        if (isCurrentKey) {
            switchTo(key);
        }
    }

    @Override
    public void switchToWithState(String toKey, Bundle state) {
        if (TextUtils.equals(toKey, currentKey)) {
            return;
        }
        if (container == null) {
            return;
        }
        final Iterator<Map.Entry<String, TabPage>> iter = tabs.entrySet().iterator();
        Map.Entry<String, TabPage> entry;
        TabPage pages;
        //表示対象と非表示対象の2つを更新したら終了. どちらかのキーが null なら1つで足りる.
        int updatedCount = (toKey == null || currentKey == null) ? 1 : 0;
        while (iter.hasNext()) {
            entry = iter.next();
            pages = entry == null ? null : entry.getValue();
            if (pages == null) {
                continue;
            }
            final String pageKey = entry.getKey();
            if (pageKey.equals(toKey)) {
                updatedCount += 1;
                // A page's view is added to the container only once, on its first show. Only in
                // that case does the page's own Bundle serve as state, and only when none was
                // passed.
                if (pages.view == null) {
                    pages.view = pages.getOrCreateView(container);
                    // If createView returns null the page is skipped, yet currentKey still becomes
                    // toKey below.
                    if (pages.view == null) {
                        continue;
                    }
                    container.addView(pages.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (state == null) {
                        state = pages.state;
                    }
                }
                if (!pages.onShowing(state)) {
                    pages.view.setVisibility(View.VISIBLE);
                }
            } else if (pageKey.equals(currentKey)) {
                // The old page counts toward the two updates only when its view exists; if
                // keepAlive returns true, its visibility is left as it was.
                if (pages.view != null) {
                    updatedCount += 1;
                    if (!pages.keepAlive()) {
                        pages.view.setVisibility(View.GONE);
                    }
                }
            }
            if (updatedCount >= 2) {
                break;
            }
        }
        currentKey = toKey;
    }

    public Parcelable restoreState(Parcelable state) {
        if (! (state instanceof Bundle)) {
            return state;
        }
        final Iterator<Map.Entry<String, TabPage>> iter = tabs.entrySet().iterator();
        final Bundle bundle = (Bundle)state;
        Parcelable ret = state;
        // Switches before the pages restore their state. If the Bundle holds no key, it falls back
        // to the current key, which makes the switch a no-op.
        String toKey = bundle.getString("view_current_key", currentKey);
        switchTo(toKey);
        while (iter.hasNext()) {
            final Map.Entry<String, TabPage> entry = iter.next();
            if (entry == null) {
                continue;
            }
            final TabPage tabView = entry.getValue();
            // Prefixes are the tab key plus an underscore, matching saveState; for example, tab
            // "home" reads with prefix "home_".
            tabView.restoreState(entry.getKey() + "_", bundle);
        }
        // Hands back the base Parcelable stored by saveState, or the Bundle itself when none was
        // stored.
        ret = bundle.getParcelable("view_status");
        if (ret == null) {
            ret = state;
        }
        return ret;
    }

    public Parcelable saveState(Parcelable base) {
        final Bundle state = new Bundle();
        state.putParcelable("view_status", base);
        state.putString("view_current_key", currentKey);
        final Iterator<Map.Entry<String, TabPage>> iter = tabs.entrySet().iterator();
        while (iter.hasNext()) {
            final Map.Entry<String, TabPage> entry = iter.next();
            if (entry == null) {
                continue;
            }
            final TabPage tabView = entry.getValue();
            tabView.saveState(entry.getKey() + "_", state);
        }
        return state;
    }

    @Override
    public TabContainer.EventListener getEventListener() {
        return eventListener;
    }

    @Override
    public void release() {
        final Iterator<Map.Entry<String, TabPage>> iter = tabs.entrySet().iterator();
        while (iter.hasNext()) {
            final TabPage tabView = iter.next().getValue();
            if (tabView != null) {
                tabView.onRelease();
            }
            // Pages are released and dropped from the map, but their views stay attached to the
            // container; only remove() detaches a view.
            iter.remove();
        }
    }

    @Override
    public TabPage remove(final String key) {
        if (key == null || container == null) {
            return null;
        }
        if (key.equals(currentKey)) {
            currentKey = null;
        }
        TabPage view = tabs.remove(key);
        if (view != null) {
            if (view.view != null) {
                container.removeView(view.view);
            }
            // onRelease runs after the view is detached, and the removed page is returned to the
            // caller.
            view.onRelease();
        }
        return view;
    }

    @Override
    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public String status() {
        return currentKey;
    }
}
