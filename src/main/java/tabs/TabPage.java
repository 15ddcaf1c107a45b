/*
 * Base for a tab page whose View is built lazily through createView and cached in the view field;
 * state is a Bundle fixed at construction. While switching, ViewGroupTabContainer calls
 * getOrCreateView, onShowing and keepAlive. It calls onRelease on removal, and
 * saveState/restoreState with a per-tab key prefix.
 */
package tabs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * TabContainer の表示対象Viewのラッパー.
 * View自体の生成は getOrCreateView() が呼ばれるまで遅延する.
 */
public abstract class TabPage {

    public abstract View createView(ViewGroup container);

    //状態の保存/復元. keyPrefix はタブごとのキーの接頭辞.
    public abstract void saveState(String keyPrefix, Bundle state);
    public abstract void restoreState(String keyPrefix, Bundle state);

    public View view;
    public final Bundle state;

    public TabPage(Bundle state) {
        this.state = state;
    }

    public final View getOrCreateView(ViewGroup container) {
        if (view == null) {
            view = createView(container);
        }
        return view;
    }

    //---
    //ライフサイクル
    public void onRelease() {
    }

    /**
     * @return
     *  - true  切替え時にViewを非表示にしない.
     *  - false (default) 切替え時にViewを非表示(GONE)にする.
     */
    public boolean keepAlive() {
        return false;
    }

    //表示時に呼ばれる. true を返すと VISIBLE への変更を行わない.
    public boolean onShowing(Bundle state) {
        return false;
    }

    /**
     * Events reach the listener only when the page's view has a direct parent that implements
     * TabContainer; otherwise the call does nothing.
     */
    public void dispatchEvent(String key, String name) {
        final ViewParent parent = view == null ? null : view.getParent();
        if (parent != null && parent instanceof TabContainer) {
            final TabContainer.EventListener listener = ((TabContainer) parent).getEventListener();
            if (listener != null) {
                listener.onTabEvent(this, key, name);
            }
        }
    }
}
