package com.mh.shortx.common.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Stand-in written from its callers: a SpannableStringBuilder whose pieces may carry spans (colour,
 * size, style) over just their own text. Every append returns this, for chaining.
 */
public class SpanTextBuilder extends SpannableStringBuilder {

    public SpanTextBuilder() {
        super();
    }

    public SpanTextBuilder(CharSequence text) {
        super(text == null ? "" : text);
    }

    /**
     * The first piece with its spans.
     */
    public SpanTextBuilder(CharSequence text, Object... spans) {
        super();
        appendStyled(text, spans);
    }

    @Override
    public SpanTextBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * Appends the text with the spans set over it alone.
     */
    public SpanTextBuilder appendStyled(CharSequence text, Object... spans) {
        int start = length();
        super.append(text == null ? "" : text);
        if (spans != null) {
            for (Object span : spans) {
                if (span != null) {
                    setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return this;
    }

    /**
     * Same as appendStyled.
     */
    public SpanTextBuilder addSpan(CharSequence text, Object... spans) {
        return appendStyled(text, spans);
    }
}
