package com.mh.shortx.widget.configure;

import android.appwidget.AppWidgetProvider;

import com.mh.shortx.R;
import com.mh.shortx.widget.ImageTextWidget;

/**
 * Stand-in written from its callers: the configure screen of the image widget (ImageTextWidget).
 */
public class WeightConfigureImageActivity extends BaseWidgetConfigureActivity {

    @Override
    public Class<? extends AppWidgetProvider> getProviderClass() {
        return ImageTextWidget.class;
    }

    @Override
    public String getWidgetType() {
        return "image";
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_activity_configure_image;
    }
}
