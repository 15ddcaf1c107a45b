// Stand-in for the CSJ (Pangle) ad SDK, which is not served: hands out loaders that load no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
