/*
 * Checks that a "multiple" tab spec maps to BaseDataViewPagerFragment, using the bundled view list
 * configuration.
 */
package cn.quavatro.ui;

import static org.junit.Assert.assertEquals;

import com.mh.shortx.App;
import com.mh.shortx.ui.template.base.BaseDataViewPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FragmentTabHostActivityTest {

    @Test
    public void aMultipleTabOpensThePagerOfItsViewList() {
        // The bundled views.json has view list 1 behind the "home" tab.
        FragmentHostActivity.FragmentSpec spec = new FragmentTabHostActivity().createTabSpec("home", "multiple", "1:2");

        assertEquals(BaseDataViewPagerFragment.class, spec.fragmentClass);
        // From the "1:2" argument, the part after the colon becomes the pager's "index" argument,
        // 2.
        assertEquals(2, spec.arguments.getInt("index"));
    }
}
