package com.mh.shortx.module.drawing.dialog;

import android.view.View;
import android.widget.TextView;

import com.mh.shortx.R;

/**
 * Stand-in written from its callers: the header of a share sheet, its title and close button
 * (ids title and close; the close click goes to the given listener).
 */
public class ShareHeaderHelper {
    public final TextView titleView;

    public ShareHeaderHelper(View root, View.OnClickListener listener) {
        titleView = root.findViewById(R.id.title);
        View close = root.findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(listener);
        }
    }

    public void setTitle(int title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
