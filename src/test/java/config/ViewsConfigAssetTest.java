package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavatro.core.bean.tab.TabViewBean;
import cn.quavatro.core.bean.tab.ViewsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppContext;

/** The bundled config/common/views.json gives the main screen its tabs and their lists. */
@RunWith(RobolectricTestRunner.class)
public class ViewsConfigAssetTest {

    @Test
    public void theBundledViewsGiveTabsWithTheirLists() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ViewsConfig views = ConfigLoader.getViewsConfig();
        List<String> types = new ArrayList<>();
        for (TabViewBean tab : views.getTabs()) {
            types.add(tab.getView());
            if (tab.getView().startsWith("single")) {
                assertTrue(views.getView(Integer.parseInt(tab.getParam())).isValid());
            } else if (tab.getView().startsWith("multiple")) {
                assertTrue(views.getViews(Integer.parseInt(tab.getParam())).size() > 1);
            }
        }
        assertEquals(Arrays.asList("multiple", "single", "single_ex", "daily", "user"), types);
    }
}
