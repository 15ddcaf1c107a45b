// Stand-in for the GDT ad SDK, which is not served: the video view of a feed ad (an empty frame).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
