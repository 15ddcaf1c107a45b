/*
 * Link span that keeps the parent's usual link styling but switches the underline off after that
 * styling is applied.
 */
package com.mh.shortx.common.other;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan
{
    public URLSpanNoUnderline(String url)
    {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        super.updateDrawState(ds);
        // 设置显示超链接文本样式
        ds.setUnderlineText(false); // 去掉下划线
    }
}
