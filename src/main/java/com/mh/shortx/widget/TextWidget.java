/*
 * Widget provider that tags its updates with type "text" through the extra bundle.
 */
package com.mh.shortx.widget;

import android.os.Bundle;

public class TextWidget extends BaseWidgetProvider {

    @Override
    public Bundle getExtraBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "text");
        return bundle;
    }
}
