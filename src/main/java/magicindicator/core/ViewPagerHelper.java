/*
 * Forwards each ViewPager page-change callback to one MagicIndicator unchanged, so the indicator
 * follows swipes and page selection.
 */
package magicindicator.core;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 帮助设置viewpager
 */
public class ViewPagerHelper {
    public static void bindViewPager(final MagicIndicator indicator, ViewPager viewPager) {
        // 增加事件回调
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
    }
}
