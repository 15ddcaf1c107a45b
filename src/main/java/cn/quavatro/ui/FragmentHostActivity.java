/*
 * Hosts one visible fragment at a time in the frame container, switching between tabs described by
 * FragmentSpec values (tag, class, arguments). Every switch goes through prepareTransaction, which
 * works in one of two modes chosen by keepsFragmentState(): remove other fragments after saving
 * their instance state into savedFragmentStates, or merely hide and show them. currentTab,
 * pendingTab, attached and stateSaved are shared across the lifecycle callbacks. A switch
 * requested while detached or after state was saved is parked in pendingTab and applied later by
 * onAttachedToWindow or onResume. The chosen tab and the saved fragment states are written out and
 * read back through onSaveInstanceState, collectState and restoreState.
 */
package cn.quavatro.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.core.app.base.BaseActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FragmentHostActivity extends BaseActivity {
    /**
     * Describes one tab; two specs count as equal when their tags match, whatever their class or
     * arguments.
     */
    public static final class FragmentSpec {
        @NonNull
        public String tag;
        @NonNull
        public Class<?> fragmentClass;
        @Nullable
        public Bundle arguments;

        public FragmentSpec(@NonNull String tag, @NonNull Class<?> fragmentClass, @Nullable Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.arguments = args;
        }

        /**
         * Builds a spec from the given values, then fills each field that is still null from
         * defaults; a non-null given value is never overwritten.
         */
        public static FragmentSpec withDefaults(@NonNull String tag, @NonNull Class<?> fragmentClass, @Nullable Bundle args, FragmentSpec defaults) {
            FragmentSpec spec = new FragmentSpec(tag, fragmentClass, args);
            if (defaults != null) {
                if (spec.tag == null && defaults.tag != null) {
                    spec.tag = defaults.tag;
                }
                if (spec.fragmentClass == null && defaults.fragmentClass != null) {
                    spec.fragmentClass = defaults.fragmentClass;
                }
                if (spec.arguments == null && defaults.arguments != null) {
                    spec.arguments = defaults.arguments;
                }
            }
            return spec;
        }

        /**
         * A spec is usable for switching only when both tag and class are set.
         */
        public boolean isValid() {
            return tag != null && fragmentClass != null;
        }


        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof FragmentSpec) {
                return this.tag.equals(((FragmentSpec) obj).tag);
            }
            return super.equals(obj);
        }
    }

    /**
     * Tab whose fragment is shown, or was last shown, in the frame; it is updated by
     * prepareTransaction and by restoreState.
     */
    public FragmentSpec currentTab;
    /**
     * Tab requested while a transaction could not be committed; prepareTransaction clears it once
     * that same object is applied.
     */
    public FragmentSpec pendingTab;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; switchTab defers while it is
     * false.
     */
    public boolean attached;
    /**
     * Set before the state is saved and cleared in onResume, because committing a transaction
     * after state is saved throws in the fragment library.
     */
    public boolean stateSaved;
    /**
     * Per-tag fragment state kept for removed fragments in keep-state mode, so a recreated
     * fragment resumes where it left off.
     */
    public final HashMap<String, Fragment.SavedState> savedFragmentStates = new HashMap<>();

    /**
     * 是否保持状态处理：true 时先 saveState 再 remove，再次显示时重新创建对象，
     * 如果有 saveState 的状态参数会使用；false 时只做 hide/show。
     *
     * @return 是否保持状态处理
     */
    public boolean keepsFragmentState() {
        return true;
    }

    @Override
    public boolean collectState(Bundle data, HashMap<String, Serializable> objects) {
        if (keepsFragmentState()) {
            // Fragment.SavedState is Parcelable, not Serializable, so the states travel in a Bundle.
            Bundle states = new Bundle();
            for (Map.Entry<String, Fragment.SavedState> entry : savedFragmentStates.entrySet()) {
                states.putParcelable(entry.getKey(), entry.getValue());
            }
            data.putBundle("fragment_state", states);
        }
        // Reports whether there is a tab worth restoring: true when either a pending or a current
        // tab exists.
        return pendingTab != null || currentTab != null;
    }

    @Override
    public boolean restoreState(Bundle data, HashMap<String, Serializable> objects) {
        try {
            // Rebuilds the tab from the keys written by onSaveInstanceState; a read or cast that
            // throws leaves currentTab as it was before this call.
            currentTab = new FragmentSpec(data.getString("current_tab_tag"), (Class) data.getSerializable("current_tab_cls"), data.getBundle("current_tab_args"));
            // An empty tag or a missing class cannot be switched to, so such a spec is discarded.
            if (TextUtils.isEmpty(currentTab.tag) || currentTab.fragmentClass == null) {
                currentTab = null;
            }
        } catch (Exception e) {
        }
        if (keepsFragmentState()) {
            try {
                savedFragmentStates.clear();
                // When "fragment_state" is absent, reading it throws and the exception is swallowed,
                // so the map stays empty after the clear.
                Bundle states = data.getBundle("fragment_state");
                for (String key : states.keySet()) {
                    savedFragmentStates.put(key, states.getParcelable(key));
                }
            } catch (Exception e) {
            }
        }

        return currentTab != null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // A tab requested before attachment takes precedence over the restored one.
        if (pendingTab != null) {
            currentTab = pendingTab;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        Fragment cusFm = null;
        if (currentTab != null) {
            cusFm = fm.findFragmentByTag(currentTab.tag);
        }
        List<Fragment> fms = fm.getFragments();
        if (fms != null && fms.size() > 0) {
            // Clears the frame of everything except the current tab's fragment: in keep-state mode
            // other fragments are removed, with state saved for those still added; otherwise they
            // are only hidden.
            if (keepsFragmentState()) {
                for (Fragment item : fms) {
                    if (item != null && !item.isRemoving()) {
                        if (item != cusFm) {
                            if (item.isAdded()) {
                                savedFragmentStates.put(item.getTag(), fm.saveFragmentInstanceState(item));
                            }
                            ts.remove(item);
                        }
                    }
                }
            } else {
                for (Fragment item : fms) {
                    if (item != null && !item.isHidden()) {
                        if (item != cusFm) {
                            ts.hide(item);
                        }
                    }
                }
            }
        }
        // prepareTransaction either extends this transaction or, when more than one fragment
        // exists, starts a fresh one, and returns null when nothing changes.
        ts = prepareTransaction(currentTab, ts);
        if (ts != null) {
            ts.commit();
            // Runs the commit synchronously so the fragment is in place before the window is
            // shown.
            fm.executePendingTransactions();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        if (pendingTab != null) {
            selectTab(pendingTab);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
        // The pending tab is saved in preference to the current one, because it is the tab the
        // user asked for last.
        FragmentSpec tab = pendingTab != null ? pendingTab : currentTab;
        if (tab != null) {
            outState.putString("current_tab_tag", tab.tag);
            outState.putSerializable("current_tab_cls", tab.fragmentClass);
            outState.putBundle("current_tab_args", tab.arguments);
            outState.putBoolean("attached", attached);
        }
    }

    /**
     * 生成切换到指定标签的事务，无需变更时返回 null
     */
    public final FragmentTransaction prepareTransaction(FragmentSpec tab, FragmentTransaction ts) {
        // Returns null for a null tab without touching currentTab.
        if (tab == null) {
            return null;
        }
        FragmentManager fm = getSupportFragmentManager();

        Fragment tarFm = fm.findFragmentByTag(tab.tag);
        if (keepsFragmentState()) {
            List<Fragment> items = fm.getFragments();
            // With more than one fragment present, the caller's transaction is replaced by a new
            // one.
            if (items != null && items.size() > 1) {
                ts = fm.beginTransaction();
            }
            if (tarFm == null) {
                if (ts == null || (items != null && items.size() > 1)) {
                    ts = fm.beginTransaction();
                }
                // Saves and removes the fragment of the tab being left before the new one is
                // created; tarFm is reused here so the loop below does not remove it a second
                // time.
                if (currentTab != null && !currentTab.tag.equals(tab.tag)) {
                    tarFm = fm.findFragmentByTag(currentTab.tag);
                    if (tarFm != null && !tarFm.isRemoving()) {
                        if (tarFm.isAdded()) {
                            savedFragmentStates.put(tarFm.getTag(), fm.saveFragmentInstanceState(tarFm));
                        }
                        ts.remove(tarFm);
                    }
                }
                if (items != null) {
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        Fragment temp = items.get(i);
                        if (temp != null && temp != tarFm) {
                            ts.remove(temp);
                        }
                    }
                }
                // Creates the fragment through the FragmentFactory from the class name, then
                // applies the arguments and any state saved under the same tag.
                Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), tab.fragmentClass.getName());
                fragment.setArguments(tab.arguments);
                Fragment.SavedState state = savedFragmentStates.get(tab.tag);
                if (state != null) {
                    fragment.setInitialSavedState(state);
                }
                ts.add(R.id.frame, fragment, tab.tag);
            } else {
                // The target already exists: with extra fragments, all of them except the target
                // are removed; with only the target present, null is returned and nothing is
                // committed.
                if (items != null && items.size() > 1) {
                    ts = fm.beginTransaction();
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        Fragment temp = items.get(i);
                        if (temp != null && temp != tarFm) {
                            ts.remove(temp);
                        }
                    }
                } else {
                    ts = null;
                }
            }
        } else {
            // Hide/show mode acts only when the target is missing or hidden; a target that is
            // already visible returns ts as it was passed in, which may be null.
            if (tarFm == null || tarFm.isHidden()) {
                if (ts == null) {
                    ts = fm.beginTransaction();
                }
                if (currentTab != null && !currentTab.tag.equals(tab.tag)) {
                    Fragment temp = fm.findFragmentByTag(currentTab.tag);
                    if (temp != null && !temp.isHidden()) {
                        ts.hide(temp);
                    }
                }
                if (tarFm == null) {
                    Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), tab.fragmentClass.getName());
                    fragment.setArguments(tab.arguments);
                    ts.add(R.id.frame, fragment, tab.tag);
                } else {
                    ts.show(tarFm);
                }
            }
        }
        // currentTab changes even when the returned transaction is null or is never committed.
        currentTab = tab;
        if (tab == pendingTab) {
            pendingTab = null;
        }
        return ts;
    }

    /**
     * 供子类定制事务，默认原样返回
     */
    public FragmentTransaction customizeTransaction(FragmentTransaction ts, String tag) {
        return ts;
    }

    public FragmentSpec selectTab(FragmentSpec tab) {
        return switchTab(tab, null);
    }

    /**
     * Applies a tab at once when allowed, or else parks it in pendingTab; it returns the previous
     * tab only when that tab's tag differs, and null otherwise.
     */
    public FragmentSpec switchTab(FragmentSpec tab, String tag) {
        if (tab == null || tab.tag == null) {
            return null;
        }
        FragmentSpec last = currentTab;
        // A deferred switch leaves currentTab unchanged, so the value returned is the tab that is
        // still showing.
        if (!attached || stateSaved) {
            pendingTab = tab;
        } else {
            FragmentTransaction ts = customizeTransaction(null, tag);
            ts = prepareTransaction(tab, ts);
            if (ts != null) {
                ts.commit();
            }
        }
        if (last != null && !tab.tag.equals(last.tag)) {
            return last;
        }
        return null;
    }

    /**
     * A null tag matches only when no tab is current.
     */
    public boolean isCurrentTab(String tag) {
        if (tag == null) {
            return currentTab == null;
        } else if (currentTab == null) {
            return false;
        }
        return tag.equals(currentTab.tag);
    }


    public boolean isAttached() {
        return this.attached;
    }

    public boolean isStateSaved() {
        return this.stateSaved;
    }


}
