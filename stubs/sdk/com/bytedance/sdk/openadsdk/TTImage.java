// Stand-in for the CSJ (Pangle) ad SDK, which is not served: an image of a native ad.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    boolean isValid();

    String getImageUrl();

    int getWidth();

    int getHeight();
}
