/*
 * Title view that also reports the four edges of its content.
 */
package navigator;

public interface MeasurablePagerTitleView extends PagerTitleView {
   int getContentLeft();

   int getContentTop();

   int getContentRight();

   int getContentBottom();
}
