package com.mh.shortx.module.drawing.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in written from its callers: an image view on a rounded background, clipped to its
 * corners (see RoundShapeHolder).
 */
public class RoundImageView extends AppCompatImageView {
    public final RoundShapeHolder holder;

    public RoundImageView(@NonNull Context context) {
        this(context, null);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        holder = new RoundShapeHolder(this);
    }

    public RoundShapeHolder getHolder() {
        return holder;
    }
}
