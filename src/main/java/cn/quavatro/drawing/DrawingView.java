/*
 * Draws a LayeredPage renderer over a dot-grid background in a plain View that sizes itself to the
 * renderer's aspect ratio. onMeasure picks the fitted size and sets the renderer's scale, and
 * onDraw renders at that scale. The renderer is attached only while the view is in a window.
 */
package cn.quavatro.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.layers.LayeredPage;

import app.ui.drawable.DotGridDrawable;

/**
 * 图形视图，封装画布；
 */
public class DrawingView extends View implements LayeredPage.ViewHost {

    /**
     * Raw spec sizes from the last measure pass, not the measured size that is finally set.
     */
    public int width,height;

    public final LayeredPage renderer = new LayeredPage();

    public DrawingView(Context context) {
        super(context);init(context,null);
    }

    public DrawingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);init(context,attrs);
    }

    public DrawingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);init(context,attrs);
    }

    public LayeredPage getRenderer() {return renderer;}

    private void init(Context context,AttributeSet attrs){
        setBackground(new DotGridDrawable());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.renderer.attach(this);
    }

    @Override
    public void onDetachedFromWindow() {
        this.renderer.detach();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // 构造测量时，外部已有配置，进行适配初始化；
        if(this.renderer.hasSize()){
            float viewRatio = 1.0f*width/height;
            float dstRatio = 1.0f*this.renderer.getWidth()/this.renderer.getContentHeight();
            int realWidth = width;
            int realHeight = height;
            // An UNSPECIFIED height, e.g. inside a vertical scroller, always fits to width.
            // Otherwise a wider view fits to height: 800x400 with 200x200 content gives 400x400
            // and scale 2.
            if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && viewRatio > dstRatio){
                // 使用高度自适应容器；
                realWidth = (int)(realHeight*dstRatio);
            }else{
                // 使用宽度默认容器；
                realHeight = (int)(realWidth/dstRatio);
            }
            // The scale maps the renderer's own width to the fitted pixel width.
            this.renderer.setScale(1.0f*realWidth/this.renderer.getWidth());
            setMeasuredDimension(realWidth, realHeight);
        }else{
            // 未设置尺寸时使用0,0测量；
            super.onMeasure(0,0);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.renderer.draw(canvas,true);
    }

}
