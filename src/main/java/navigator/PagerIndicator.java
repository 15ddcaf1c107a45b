/*
 * Callbacks an indicator receives for scroll, selection and scroll-state changes, plus a list of
 * Rect2 position data.
 */
package navigator;

import java.util.List;

import geometry.Rect2;

public interface PagerIndicator {
   void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

   void onPageSelected(int position);

   void onPageScrollStateChanged(int state);

   void setPositionData(List<Rect2> positionsInfo);
}
