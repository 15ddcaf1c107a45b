/*
 * Maps filter and adjustment names to filter objects. createFilter turns a name into one of the
 * app's bitmap filters. createAdjustment turns a 0 to 100 slider value into a GPUImage filter, and
 * createAdjustments combines several of these into one group. defaultParams supplies string
 * parameters per filter, and the get*Param helpers read such maps back, falling back to a default.
 */
package app.filter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import app.filter2.BlurEffect;
import app.filter2.GrayscaleEffect;
import tone.HazeFilter;
import tone.SepiaFilter;

public class FilterFactory {
  public static BitmapFilter createFilter(String filter, int intensity) {
    if (TextUtils.isEmpty(filter)) {
      return null;
    }
    // Intensity is clamped to 0..100 before use, so 150 becomes 100 and -5 becomes 0.
    if (intensity < 0) {
      intensity = 0;
    }
    if (intensity > 100) {
      intensity = 100;
    }
    // Names match case-sensitively here, an unknown name returns null, and grayscale ignores
    // intensity.
    BitmapFilter ret = null;
    if ("blur".equals(filter)) {
      ret = new BlurEffect(intensity);
    } else if ("grayscale".equals(filter)) {
      ret = new GrayscaleEffect();
    } else if ("sepia".equals(filter)) {
      ret = new SepiaFilter(intensity);
    } else if ("haze".equals(filter)) {
      ret = new HazeFilter(intensity);
    }
    return ret;
  }

  public static BitmapFilter createFilterWithParams(String filter, Map<String, String> params) {
    return null;
  }

  public static GPUImageFilterGroup createAdjustments(Map<String, Integer> adjusts) {
    // The group is created lazily, so the result is null when the map is null or empty, or when
    // every entry is neutral or names an unknown adjustment. Filters are added in the map's
    // iteration order.
    GPUImageFilterGroup ret = null;
    if (adjusts != null && adjusts.size() > 0) {
      GPUImageFilter adjustment;
      Iterator<Entry<String, Integer>> it = adjusts.entrySet().iterator();
      Map.Entry<String, Integer> e;
      while (it.hasNext()) {
        e = it.next();
        adjustment = createAdjustment(e.getKey(), e.getValue().intValue());
        if (adjustment != null) {
          if (ret == null) {
            ret = new GPUImageFilterGroup();
          }
          ret.addFilter(adjustment);
        }
      }
    }
    return ret;
  }

  public static HashMap<String, String> defaultParams(String filter) {
    HashMap<String, String> ret = new HashMap<String, String>();
    if (TextUtils.isEmpty(filter)) {
      return ret;
    }
    if (filter.equals("blur")) {
      // Values are stored as strings and parsed by getFloatParam or getIntParam.
      ret.put("radius", "25");
      ret.put("sampling", "1");
    } else if (filter.equals("sepia")) {
      ret.put("intensity", "1");
    } else if (filter.equals("haze")) {
      ret.put("distance", "0.2");
      ret.put("slope", "0");
    }
    return ret;
  }

  public static Float getFloatParam(Map<String, String> params, String key, float d) {
    if (params != null && params.containsKey(key)) {
      try {
        // A null or non-numeric value throws inside parseFloat and falls through to the default.
        return Float.valueOf(Float.parseFloat(params.get(key)));
      } catch (Exception localException) {
      }
    }
    return d;
  }

  public static int getIntParam(Map<String, String> params, String key, int d) {
    if (params != null && params.containsKey(key)) {
      try {
        // Rounds the parsed float, so "0.2" gives 0 and "25" gives 25.
        return Math.round(Float.parseFloat(params.get(key)));
      } catch (Exception localException) {
      }
    }
    return d;
  }

  public static String getStringParam(Map<String, String> params, String key,
      String d) {
    // Unlike the numeric helpers, a key present with a null value returns null rather than d.
    if (params != null && params.containsKey(key)) {
      return params.get(key);
    }
    return d;
  }

  // An intensity at the neutral position yields no adjustment.
  public static GPUImageFilter createAdjustment(String adjust, int intensity) {
    // Names match case-insensitively, and each branch maps 0..100 linearly onto the library
    // parameter.
    intensity = Math.max(0, Math.min(100, intensity));
    if ("Brightness".equalsIgnoreCase(adjust)) {
      if (intensity != 50) {
        // Maps 0..100 onto -0.8..0.8, so 75 gives 0.75*1.6-0.8 = 0.4.
        return new GPUImageBrightnessFilter(intensity / 100.0F * 1.6F - 0.8F);
      }
      return null;
    } else if ("Saturation".equalsIgnoreCase(adjust)) {
      if (intensity != 50) {
        // Maps 0..100 onto 0..2, so 50 would give 1.0.
        return new GPUImageSaturationFilter(0.0F + intensity / 100.0F * 2.0F);
      }
      return null;
    } else if ("Contrast".equalsIgnoreCase(adjust)) {
      // Contrast skips 25 rather than 50, and 25 would give 0.08+0.25*3.92 = 1.06.
      if (intensity != 25) {
        return new GPUImageContrastFilter(0.08F + intensity / 100.0F * 3.92F);
      }
      return null;
    } else if ("Sharpen".equalsIgnoreCase(adjust)) {
      if (intensity != 50) {
        // Maps 0..100 onto -2..2.
        return new GPUImageSharpenFilter(-2.0F + intensity / 100.0F * 4.0F);
      }
      return null;
    } else if ("Hue".equalsIgnoreCase(adjust)) {
      if (intensity != 0) {
        // Maps 0..100 onto 0..359 degrees of hue rotation.
        return new GPUImageHueFilter(intensity * 3.59F);
      }
      return null;
    } else if ("Exposure".equalsIgnoreCase(adjust)) {
      if (intensity != 50) {
        // Maps 0..100 onto -3..3.
        return new GPUImageExposureFilter(-3.0F + intensity / 100.0F * 6.0F);
      }
      return null;
    } else if ("WhiteBalance".equalsIgnoreCase(adjust)) {
      if (intensity != 50) {
        // Multiplying by 100 gives a temperature of 0..10000, with 50 (5000) skipped, and the tint
        // fixed at 0.
        return new GPUImageWhiteBalanceFilter(intensity * 100, 0.0F);
      }
      return null;
    } else if ("Dilation".equalsIgnoreCase(adjust)) {
      if (intensity != 0) {
        // The intensity is passed unchanged as the dilation radius.
        return new GPUImageDilationFilter(intensity);
      }
      return null;
    }
    return null;
  }
}
