package app.image.request;

/**
 * Decode settings for one image, exposed only through getters.
 */
public interface ImageDecodeConfig {

    boolean isAnimated();


    /**
     * @return decode sample size
     */
    int getSampleSize();

    boolean isProgressive();



}
