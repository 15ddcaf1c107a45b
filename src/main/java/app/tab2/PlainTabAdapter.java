/*
 * Feeds a CommonNavigator tab strip. getCount sizes the strip from the titles list, and
 * createIndicator draws an accent-colored line in MODE_WRAP_CONTENT with rounded ends, so it
 * follows each title's text width. getTitleView builds labels that move from light grey to dark
 * grey with the swipe, turn bold when selected and grow in size. Clicks go to the
 * PlainTabSelectListener with the tab index, and the listener may be null. The public scale field
 * is read on every enter and leave callback, so changing it affects later animations.
 */
package app.tab2;

import android.content.Context;
import android.view.View;

import cn.quavatro.ui.R;

import java.util.List;

import navigator.CommonNavigatorAdapter;
import navigator.PagerIndicator;
import navigator.PagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class PlainTabAdapter extends CommonNavigatorAdapter {

    /**
     * Size of a fully entered tab: 1.05 makes the selected title 5% larger.
     */
    public float scale=1.05f;
    public List<String> titles;
    public PlainTabSelectListener listener;
     public PlainTabAdapter(List<String> titles, PlainTabSelectListener listener){
             this.titles=titles;
             this.listener=listener;
     }

     // number of tabs
     @Override
     public int getCount() {
           return titles==null?0:titles.size();
     }

     // indicator line under the tabs
     @Override
     public PagerIndicator createIndicator( Context context) {
          LinePagerIndicator indicator = new LinePagerIndicator(context);
          indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
          // A corner radius of half the line height makes the line's ends fully round.
          indicator.setRoundRadius(indicator.getLineHeight()/2);
          indicator.setColors(context.getResources().getColor(R.color.colorAccent));
          return indicator;
     }

     // title view for the tab at index
     @Override
     public PagerTitleView getTitleView( Context context,  final int index) {
         ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context){

             // regular weight text
             @Override
             public void onDeselected(int index, int totalCount) {
                 getPaint().setFakeBoldText(false);
             }

             // grows from 1 to scale while the tab is entered
             @Override
             public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                 // super keeps ColorTransitionPagerTitleView's color blend; this override only
                 // adds scaling.
                 super.onEnter(index, totalCount, enterPercent, leftToRight);
                 float scaleOffset=scale-1;
                 // For example, scale 1.05 and enterPercent 0.5 give 1 + 0.05 × 0.5 = 1.025.
                 float position=1+scaleOffset*enterPercent;
                 setScaleX(position);
                 setScaleY(position);
             }

             // bold text
             @Override
             public void onSelected(int index, int totalCount) {
                 getPaint().setFakeBoldText(true);
             }

             // shrinks from scale back to 1 while the tab is left
             @Override
             public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                 super.onLeave(index, totalCount, leavePercent, leftToRight);
                 float scaleOffset=scale-1;
                 // Mirrors onEnter: leavePercent 0 keeps 1.05, 0.5 gives 1.025 and 1 returns to
                 // 1.0.
                 float position=scale-scaleOffset*leavePercent;
                 setScaleX(position);
                 setScaleY(position);
             }
         };

         titleView.setNormalColor(0xff888888);
         titleView.setSelectedColor(0xff444444);
         titleView.setTextSize(15.6f);
         // The index is bounded by the count from getCount().
         titleView.setText(titles.get(index));

         titleView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (listener!=null){
                        // index is the captured final parameter, so each label reports its own
                        // position.
                        listener.onTabSelected(index);
                 }
             }
         });
         return titleView;
     }

    /**
     * Returns the same list the adapter reads, so edits through it change what getCount and
     * getTitleView see.
     */
    public List<String> getTitles() {
        return titles;
    }

    public interface PlainTabSelectListener{

        void onTabSelected(int index);

    }
}
