/*
 * Link span without an underline whose click opens its URL through PageRouter, passing the clicked
 * widget's context and the stored title.
 */
package com.mh.shortx.common.other;

import android.view.View;

import androidx.annotation.NonNull;

import navigation.PageRouter;

public class UrlClickableSpan extends URLSpanNoUnderline
{
    public String title;

    public UrlClickableSpan(String title, String url)
    {
        super(url);
        this.title = title;
    }

    @Override
    public void onClick(@NonNull View widget)
    {
        PageRouter.openPageWithTitle(widget.getContext(), getURL(), title);
    }
}
