// Stand-in for the GDT ad SDK, which is not served: the frame a feed ad is bound into (a plain FrameLayout).
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }
}
