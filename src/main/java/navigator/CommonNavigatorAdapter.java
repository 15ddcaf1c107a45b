/*
 * Abstract adapter that supplies an item count, a title view for each index and one indicator. It
 * relays data-change notices to registered observers through the shared DataSetObservable.
 */
package navigator;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class CommonNavigatorAdapter {
   public final DataSetObservable observable = new DataSetObservable();

   public abstract int getCount();

   public abstract PagerTitleView getTitleView(Context context, int index);

   public abstract PagerIndicator createIndicator(Context context);

   /**
    * Gives 1.0 for every index unless a subclass overrides it.
    */
   public float getTitleWeight(Context context, int index) {
      return 1.0F;
   }

   public final void registerDataSetObserver(DataSetObserver observer) {
      this.observable.registerObserver(observer);
   }

   public final void unregisterDataSetObserver(DataSetObserver observer) {
      this.observable.unregisterObserver(observer);
   }

   /**
    * DataSetObservable calls onChanged on each registered observer; notifyDataSetInvalidated below
    * calls onInvalidated instead.
    */
   public final void notifyDataSetChanged() {
      this.observable.notifyChanged();
   }

   public final void notifyDataSetInvalidated() {
      this.observable.notifyInvalidated();
   }
}
