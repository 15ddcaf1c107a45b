package tone;

import app.filter2.GpuFilterEffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;

/**
 * Stand-in (written for the build): haze through GPUImage; intensity 0..100 sets the haze distance 0..0.4
 * (FilterFactory's default distance 0.2 is intensity 50), with slope 0.
 */
public class HazeFilter extends GpuFilterEffect {

    public HazeFilter(int intensity) {
        super(intensity, new GPUImageHazeFilter(intensity / 100f * 0.4f, 0f));
    }
}
