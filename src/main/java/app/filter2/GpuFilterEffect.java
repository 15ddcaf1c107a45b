package app.filter2;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import app.AppContext;

import app.filter.BitmapFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * OpenGL 滤镜效果
 */
public class GpuFilterEffect extends BitmapFilter {
    public GPUImageFilter filter;

    public GpuFilterEffect(int intensity, GPUImageFilter filter) {
        super(intensity);
        this.filter = filter;
    }

    @Override
    public String getCacheKey() {
        // Appends the filter's class name, or "null" when there is no filter.
        return super.getCacheKey() + "_" + (this.filter == null ? null : this.filter.getClass().getName());
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // Without a filter, the input bitmap itself is returned. The local GPUImage shadows the
        // field, so this.filter is the GPUImageFilter.
        if (filter != null) {
            GPUImage filter = new GPUImage(AppContext.getContext());
            filter.setImage(bitmap);
            filter.setFilter(this.filter);
            return filter.getBitmapWithFilterApplied();
        }
        return bitmap;
    }

    /**
     * Unchecked cast: the caller chooses T.
     */
    public <T> T getFilter() {
        return (T) this.filter;
    }
}
