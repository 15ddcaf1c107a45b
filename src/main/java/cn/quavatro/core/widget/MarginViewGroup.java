/*
 * Makes every child carry MarginLayoutParams, so subclasses can cast a child's params when they
 * measure and lay out. Params come from XML attributes, from a default for children added without
 * params, or from converting params of another type. checkLayoutParams rejects anything else,
 * which makes ViewGroup convert it through generateLayoutParams(LayoutParams).
 */
package cn.quavatro.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 子视图使用 MarginLayoutParams 的 ViewGroup，子类负责测量和布局
 */
public abstract class MarginViewGroup extends ViewGroup {

    public MarginViewGroup(Context context) {
        super(context);
    }

    public MarginViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarginViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the width, wrap their height and have zero margins.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        // Used when a child arrives with params that fail checkLayoutParams; the result keeps the
        // source width and height.
        return new MarginLayoutParams(p);
    }

    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
