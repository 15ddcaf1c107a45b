// Stand-in for the CSJ (Pangle) ad SDK, which is not served: a feed ad (a native ad); the stand-in never makes one.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
