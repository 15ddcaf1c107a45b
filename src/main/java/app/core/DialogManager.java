/*
 * Keeps at most one DialogFragment instance per class within each named group, creating it by
 * reflection on first request and reusing it after. The show methods resolve a FragmentManager
 * from the given context or else from the top activity of the application's lifecycle tracker,
 * then show the cached fragment, tagged with its class name, unless it is already up. Dismissing
 * one dialog keeps its instance cached for reuse, while dismissGroup both dismisses and forgets
 * one group or, given no key, every group.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一管理弹出框
 */
public class DialogManager {

    public static DialogManager instance = null;

    /**
     * Group key to a map from fragment class name to that class's single instance.
     */
    public final Map<String, Map<String, DialogFragment>> dialogs;

    /**
     * 释放管理器
     */
    public static void release() {
        if (instance != null) {
            instance.dismissGroup(null);
            instance = null;
        }
    }

    public DialogManager() {
        dialogs = new HashMap<>();
    }

    /** 获取实例 */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Here a null or empty key means all groups, while the other methods map it to "default", so
     * dismissGroup(null) does not target only the default group. Exceptions from each dismiss are
     * swallowed so one failure does not stop the rest.
     */
    public void dismissGroup(String groupKey) {
        if (groupKey == null || groupKey.isEmpty()) {
            for (Map.Entry<String, Map<String, DialogFragment>> entry : dialogs.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                for (DialogFragment dialog : entry.getValue().values()) {
                    if (dialog == null) {
                        continue;
                    }
                    try {
                        dialog.dismissAllowingStateLoss();
                    } catch (Exception e) {
                    }
                }
                entry.getValue().clear();
            }
            dialogs.clear();
            return;
        }
        Map<String, DialogFragment> remove = dialogs.remove(groupKey);
        if (remove != null) {
            for (DialogFragment dialog : remove.values()) {
                if (dialog == null) {
                    continue;
                }
                try {
                    dialog.dismissAllowingStateLoss();
                } catch (Exception e) {
                }
            }
            remove.clear();
        }
    }

    /**
     * A null or empty key selects the "default" group. newInstance needs an accessible no-argument
     * constructor; if creation fails the error is printed, nothing is stored and null is returned.
     */
    public <T extends DialogFragment> T getOrCreateFragment(String key, @NonNull Class<? extends T> cls) {
        if (cls == null) {
            return null;
        }
        key = toGroupKey(key);
        String clsName = cls.getName();
        Map<String, DialogFragment> group = dialogs.get(key);
        if (group == null) {
            group = new HashMap<>();
            dialogs.put(key, group);
        }
        DialogFragment fragment = group.get(clsName);
        if (fragment != null) {
            return (T) fragment;
        }
        try {
            fragment = cls.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        if (fragment != null) {
            group.put(clsName, fragment);
        }
        return (T) fragment;
    }

    public FragmentManager findFragmentManager(Context context) {
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        // Fallback when the context is not a FragmentActivity, e.g. an application context; the
        // top activity is the most recently created one still alive.
        if (fragmentManager == null && BaseApplication.getInstance() != null) {
            Activity activity = BaseApplication.getInstance().getCoreInitializer().getLifecycleTracker().getTopActivity();
            if (activity != null && activity instanceof FragmentActivity) {
                fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            }
        }
        return fragmentManager;
    }

    public final String toGroupKey(String groupKey) {
        if (groupKey == null || groupKey.isEmpty()) {
            return "default";
        }
        return groupKey;
    }

    public void dismiss(@NonNull Class<? extends DialogFragment> cls) {
        dismissInGroup(null, cls);
    }

    public void dismissInGroup(String groupKey, @NonNull Class<? extends DialogFragment> cls) {
        if (cls == null) {
            return;
        }
        String clsName = cls.getName();
        Map<String, DialogFragment> group = dialogs.get(toGroupKey(groupKey));
        DialogFragment fragment = group == null ? null : group.get(clsName);
        if (fragment != null) {
            // The instance stays in its group, so the next show reuses it, keeping its old
            // arguments unless a new bundle is passed.
            fragment.dismissAllowingStateLoss();
        }
    }

    public <T extends DialogFragment> T show(Context context, @NonNull Class<? extends T> cls, Bundle bundle) {
        return showInGroup(context, null, cls, bundle);
    }

    public <T extends DialogFragment> T showInGroup(Context context, String groupKey, @NonNull Class<? extends T> cls, Bundle bundle) {
        FragmentManager fragmentManager = findFragmentManager(context);
        if (fragmentManager == null) {
            return null;
        }
        return showInGroupIn(fragmentManager, groupKey, cls, bundle);
    }

    public <T extends DialogFragment> T showIn(FragmentManager fragmentManager, @NonNull Class<? extends T> cls, Bundle bundle) {
        return showInGroupIn(fragmentManager, null, cls, bundle);
    }

    public <T extends DialogFragment> T showInGroupIn(FragmentManager fragmentManager, String groupKey, @NonNull Class<? extends T> cls, Bundle bundle) {
        DialogFragment dialogFragment = getOrCreateFragment(groupKey, cls);
        if (dialogFragment != null && fragmentManager != null) {
            // Exceptions from setting arguments or showing are swallowed, and the fragment is
            // returned whether or not it was shown.
            try {
                // Nothing is shown while the fragment is resumed or its dialog is visible, so
                // repeated calls do not add it twice; the bundle is only applied when a show is
                // attempted.
                if (!dialogFragment.isResumed() && (dialogFragment.getDialog() == null || !dialogFragment.getDialog().isShowing())) {
                    if (bundle != null) {
                        dialogFragment.setArguments(bundle);
                    }
                    // showNow commits immediately instead of posting, using the class name as the
                    // tag.
                    dialogFragment.showNow(fragmentManager, cls.getName());
                }
            } catch (Exception e) {
            }
        }
        return (T) dialogFragment;
    }

}
