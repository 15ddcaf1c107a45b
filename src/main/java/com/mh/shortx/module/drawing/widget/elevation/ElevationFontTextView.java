/*
 * Text view that applies a named font through FontCache and can draw an extra layer from a
 * RoundCornerHelper beneath its text. When built from XML attributes, the helper is created and a
 * font name and fake-bold flag are read; onSizeChanged passes each new size to the helper so that
 * onDraw paints it at matching bounds. Built in code without attributes, it has no helper and only
 * centers its text.
 */
package com.mh.shortx.module.drawing.widget.elevation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.mh.shortx.R;

import app.ui.shape2.RoundCornerHelper;

import app.font.FontCache;

public class ElevationFontTextView extends AppCompatTextView {
    public String fontName;

    /**
     * Null when the view was created without attributes; onDraw and onSizeChanged check for that
     * before using it.
     */
    public RoundCornerHelper elevationHelper;

    public ElevationFontTextView(@NonNull Context context) {
        super(context);
        initAttrs(context, null);
    }

    public ElevationFontTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public ElevationFontTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            elevationHelper = new RoundCornerHelper();
            elevationHelper.loadAttributes(this, context, attrs);

            // Reads the ImageTextView styleable: the font name from index 4, and fake bold from
            // index 0, false by default.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);

            setFont(ta.getString(4));
            getPaint().setFakeBoldText(ta.getBoolean(0, false));

            ta.recycle();
        }

        // Centers the text both ways whether or not attributes were given.
        setGravity(Gravity.CENTER);
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (elevationHelper != null) {
            // Drawn before the text so the text paints on top of this layer.
            elevationHelper.draw(this, canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (elevationHelper != null) {
            elevationHelper.updateBounds(this, w, h);
        }
    }

    public void setFont(String fontName) {
        // Skips the cache call when the same name reference is passed again.
        if (this.fontName == fontName) {
            return;
        }

        FontCache fontCache = FontCache.getInstance();
        this.fontName = fontName;
        fontCache.setTypeface(this, fontName);
    }
}
