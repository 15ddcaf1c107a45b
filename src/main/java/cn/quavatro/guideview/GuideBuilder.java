package cn.quavatro.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (written for the build; the guide library is not served): collects the settings of one
 * guide and builds it.
 */
public class GuideBuilder {

    /** Told when a guide has been added to the screen and when it has been taken off again. */
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    View targetView;
    boolean autoDismiss = true;
    int corner;
    int alpha = 150;
    int highlightStyle;
    int paddingLeft, paddingTop, paddingRight, paddingBottom;
    final List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View view) {
        this.targetView = view;
        return this;
    }

    /** With auto-dismiss on, a tap anywhere on the guide closes it. */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /** Corner radius of the highlighted rectangle, in px. */
    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = corner;
        return this;
    }

    /** Alpha (0..255) of the black that dims everything outside the target. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        if (component != null) components.add(component);
        return this;
    }

    /**
     * The stand-in reads the style as the highlight's corner radius in dp (callers pass 3 for tool
     * buttons and 5 for the drawing card); the larger of it and the px corner is used.
     */
    public GuideBuilder setHighlightStyle(int style) {
        this.highlightStyle = style;
        return this;
    }

    /** Paddings grow the highlight beyond the target's bounds; negative values shrink it. */
    public GuideBuilder setPaddingLeft(int padding) {
        this.paddingLeft = padding;
        return this;
    }

    public GuideBuilder setPaddingTop(int padding) {
        this.paddingTop = padding;
        return this;
    }

    public GuideBuilder setPaddingRight(int padding) {
        this.paddingRight = padding;
        return this;
    }

    public GuideBuilder setPaddingBottom(int padding) {
        this.paddingBottom = padding;
        return this;
    }

    public Guide build() {
        return new Guide(this);
    }
}
