/*
 * Base class for bitmap filters that carry an intensity. apply runs the subclass's process and
 * recycles the input whenever a different bitmap comes back, so the input must not be reused after
 * that.
 */
package app.filter;

import android.graphics.Bitmap;

public abstract class BitmapFilter {
  public final int intensity;

  public BitmapFilter(int intensity) {
    this.intensity = intensity;
  }

  /**
   * For example, app.filter2.BlurEffect with intensity 40 gives "app.filter2.BlurEffect_40".
   */
  public String getCacheKey() {
    return getClass().getName() + "_" + this.intensity;
  }

  public final Bitmap apply(Bitmap input) {
    Bitmap result = process(input);
    if (result != input && !input.isRecycled()) {
      input.recycle();
    }
    return result;
  }

  public abstract Bitmap process(Bitmap bitmap);
}
