/*
 * Builds a bottom tab bar from the loaded views configuration and turns each tab selection into a
 * FragmentSpec, chosen by the prefix of the tab's type string, which FragmentHostActivity then
 * shows. Alongside the current tab it keeps backTab, the tab to return to after addTab opens a
 * page. backTab is written and read with its own "_old" keys next to the base class's tab keys.
 * Switches back to that tab pass "back" to customizeTransaction and addTab passes "replace", so
 * subclasses can shape those transactions.
 */
package cn.quavatro.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.ConfigLoader;
import app.tab.TabViewFactory;
import cn.quavatro.core.bean.tab.TabViewBean;
import cn.quavatro.core.bean.tab.ViewsConfig;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.component.web.ui.SingleWebFragment;
import cn.quavatro.core.component.web.ui.TitleSingleWebFragment;
import cn.quavatro.dataview.ItemDataViewFragment;
import cn.quavatro.ui.widget.TabHostLayout;
import com.mh.shortx.ui.template.base.BaseDataViewPagerFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentTabHostActivity extends FragmentHostActivity implements TabHostLayout.OnTabSelectListener {

    public TabHostLayout tabHost;
    public final Map<String, View> tabViews = new HashMap<>();
    /**
     * Tab to return to through goBack; it is set by addTab only when empty, and cleared by
     * selectTab when a different spec object is selected.
     */
    public FragmentSpec backTab;

    @Override
    public int getLayoutId() {
        return R.layout.lib_tab_host_frame;
    }

    @Override
    public void initViews() {
        tabHost = findViewById(R.id.tab);
        // Each configured tab gets a view from TabViewFactory, which also receives tabViews; tabs
        // for which no view is created are skipped.
        List<TabViewBean> tabs = loadTabs();
        TabViewFactory factory = new TabViewFactory(getLayoutInflater());
        if (tabs != null) {
            for (TabViewBean item : tabs) {
                View view = factory.createTab(tabHost, item, tabViews);
                if (view != null) {
                    tabHost.addTab(view, item.getTag(), item.getView(), item.getParam());
                }
            }
        }
        View shadow = findViewById(R.id.shadow);
        // The shadow is hidden when the bar has fewer than two children.
        if (tabHost.getChildCount() < 2 && shadow != null) {
            shadow.setVisibility(View.GONE);
        }
        tabHost.setListener(this);

    }

    @Override
    public void onDestroy() {
        tabViews.clear();
        if (tabHost != null) {
            tabHost.setListener(null);
        }
        tabHost = null;
        super.onDestroy();
    }

    @Override
    public void onStateMissing() {
        String cur = getIntent().getStringExtra("tag");
        // With no restored tab, selects the tab named by the intent's "tag" extra, falling back to
        // the first tab when the extra is empty or no tab has that tag.
        if (TextUtils.isEmpty(cur) || !tabHost.selectTag(cur)) {
            tabHost.selectIndex(0);
        }
    }

    @Override
    public boolean restoreState(Bundle data, HashMap<String, Serializable> objects) {
        try {
            // Restores backTab first, then lets the base class restore the current tab and
            // fragment states.
            backTab = new FragmentSpec(data.getString("current_tab_tag_old"), (Class) data.getSerializable("current_tab_cls_old"), data.getBundle("current_tab_args_old"));
            if (TextUtils.isEmpty(backTab.tag) || backTab.fragmentClass == null) {
                backTab = null;
            }
        } catch (Exception e) {
        }
        return super.restoreState(data, objects);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (backTab != null) {
            outState.putString("current_tab_tag_old", backTab.tag);
            outState.putSerializable("current_tab_cls_old", backTab.fragmentClass);
            outState.putBundle("current_tab_args_old", backTab.arguments);
        }
        super.onSaveInstanceState(outState);

    }


    /**
     * Maps a type prefix to a fragment: "multiple" and "single" read view ids from the config,
     * while "web" and "tit_web" pass the url through; any other type returns null.
     */
    public FragmentSpec createTabSpec(String tag, String fragmentType, String url) {
        FragmentSpec spec = null;
        if (fragmentType.startsWith("multiple") || fragmentType.startsWith("single")) {
            Bundle args = new Bundle();
            ViewsConfig viewsConfig = ConfigLoader.getViewsConfig();
            if (viewsConfig == null) {
                return null;
            }
            try {
                // The url holds an id with an optional start index, so "12:3" gives id 12 and
                // index 3, and "12" gives index 0; a parse failure leaves spec null.
                String[] num = url.split(":");
                int id = Integer.parseInt(num[0]);
                if (fragmentType.startsWith("multiple")) {
                    List<DataViewBean> views = viewsConfig.getViews(id);
                    // A "multiple" tab is built only when the id has at least one view; its title
                    // comes from the view with that same id, or is empty.
                    if (views.size() > 0) {
                        DataViewBean tip = viewsConfig.getView(id);
                        args.putString("title", tip != null ? tip.getName() : "");
                        args.putSerializable("data", (Serializable) views);
                        args.putInt("index", num.length > 1 ? Integer.parseInt(num[1]) : 0);
                        spec = new FragmentSpec(tag, BaseDataViewPagerFragment.class, args);
                    }
                } else {
                    DataViewBean dataView = viewsConfig.getView(id);
                    if (dataView != null) {
                        if (dataView.isValid()) {
                            args.putSerializable("data", dataView);
                            spec = new FragmentSpec(tag, ItemDataViewFragment.class, args);
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if (fragmentType.startsWith("web")) {
            Bundle args = new Bundle();
            args.putString("data", url);
            spec = new FragmentSpec(tag, SingleWebFragment.class, args);
        } else if (fragmentType.startsWith("tit_web")) {
            Bundle args = new Bundle();
            args.putString("data", url);
            spec = new FragmentSpec(tag, TitleSingleWebFragment.class, args);
        }
        return spec;
    }

    @Override
    public boolean onTabSelect(View tabView, String tabTag, int index, Object fragmentType, Object param) {
        if (fragmentType != null && fragmentType instanceof String) {
            // The tab tag is passed as the spec tag and then set again from the tab view's own tag.
            FragmentSpec spec = createTabSpec(tabTag, (String) fragmentType, (param != null && param instanceof String) ? (String) param : "");
            try {
                // A tab view tag that is not a String throws here and is caught, which leaves
                // tabTag as the spec's tag.
                spec.tag = (String) tabView.getTag();
            } catch (Exception e) {
            }
            if (spec != null && spec.fragmentClass != null && !TextUtils.isEmpty(spec.tag)) {
                selectTab(spec);
                return true;
            }

        }
        return false;
    }

    @Override
    public FragmentSpec selectTab(FragmentSpec tab) {
        String tag = null;
        // The "back" hint is used only when the target has the back tab's tag and that tab is not
        // already current.
        if (backTab != null && !isCurrentTab(backTab.tag) && backTab.tag != null && tab != null && backTab.tag.equals(tab.tag)) {
            tag = "back";
        }
        if (tab != backTab) {
            backTab = null;
        }
        // Calls switchTab directly so backTab handling happens only once per selection.
        return super.switchTab(tab, tag);
    }

    public void addTab(@NonNull String tag, @NonNull Class<?> fragmentClass, @Nullable Bundle args) {
        // The tab bar highlight is moved to the new tag, and the tab left behind becomes the back
        // target unless one is already stored, so a chain of addTab calls still returns to the
        // first tab.
        FragmentSpec last = switchTab(new FragmentSpec(tag, fragmentClass, args), "replace");
        if (tag != null && tabHost != null) {
            tabHost.setCurrentTabTag(tag);
        }
        if (backTab == null) {
            backTab = last;
        }
    }

    public boolean hasTab(String title) {
        return tabHost == null ? false : tabHost.selectTag(title);
    }


    /**
     * Returns null when the config is missing or has no tabs, which leaves the bar empty.
     */
    public List<TabViewBean> loadTabs() {
        ViewsConfig viewsConfig = ConfigLoader.getViewsConfig();
        if (viewsConfig == null || viewsConfig.getTabs() == null || viewsConfig.getTabs().size() < 1) {
            return null;
        }
        return viewsConfig.getTabs();
    }

    /**
     * Returns true when it switched back to the stored tab; it returns false when there is no back
     * tab or that tab is already current.
     */
    public boolean goBack() {
        if (backTab != null && !isCurrentTab(backTab.tag)) {
            switchTab(backTab, "back");
            backTab = null;
            return true;
        }
        return false;
    }

    /**
     * A TextView badge shows the number, so a count of 5 shows "5" and 0 or less hides it; any
     * other view only toggles its visibility.
     */
    public void setBadgeCount(String tag, int count) {
        View view = tabViews.get(tag);
        if (view != null) {
            if (view instanceof TextView) {
                if (count > 0) {
                    view.setVisibility(View.VISIBLE);
                    ((TextView) view).setText("" + count);
                } else {
                    view.setVisibility(View.GONE);
                }

            } else {
                view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

}
