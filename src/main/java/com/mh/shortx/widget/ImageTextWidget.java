/*
 * Widget provider that tags its updates with type "image" through the extra bundle.
 */
package com.mh.shortx.widget;

import android.os.Bundle;

public class ImageTextWidget extends BaseWidgetProvider {

    @Override
    public Bundle getExtraBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "image");
        return bundle;
    }
}
