package navigator;

/**
 * Title view callbacks for selection, deselection, and leaving or entering during a scroll, each
 * given its index and the total count.
 */
public interface PagerTitleView {
   void onSelected(int index, int total);

   void onDeselected(int index, int total);

   void onLeave(int index, int total, float leavePercent, boolean leftToRight);

   void onEnter(int index, int total, float enterPercent, boolean leftToRight);
}
