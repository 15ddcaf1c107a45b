package com.mh.shortx.module.drawing.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.font.FontCache;

/**
 * Stand-in written from its callers: a text view showing an iconfont glyph on a rounded
 * background (see RoundShapeHolder).
 */
public class RoundFontTextView extends AppCompatTextView {
    public final RoundShapeHolder holder;

    public RoundFontTextView(@NonNull Context context) {
        this(context, null);
    }

    public RoundFontTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        holder = new RoundShapeHolder(this);
        FontCache.getInstance().setTypeface(this, "iconfont");
    }

    public RoundShapeHolder getHolder() {
        return holder;
    }
}
