package tone;

import app.filter2.GpuFilterEffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * Stand-in (written for the build): sepia tone through GPUImage; intensity 0..100 is the tone's strength 0..1.
 */
public class SepiaFilter extends GpuFilterEffect {

    public SepiaFilter(int intensity) {
        super(intensity, new GPUImageSepiaToneFilter(intensity / 100f));
    }
}
