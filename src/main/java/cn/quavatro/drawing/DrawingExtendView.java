/*
 * Hosts a LayeredPage renderer inside a FrameLayout and draws it beneath the child views. The
 * content is fitted into the padded area at the renderer's aspect ratio, or at defaultRatio when
 * the renderer has no size. onMeasure computes the centering offsets, contentRect, the rounded
 * clip path and the renderer scale. dispatchDraw uses those fields to draw a shadowed card, clip
 * and render, and hitTest uses them to map touches into content coordinates. Taps and long presses
 * on a layer go to a weakly held LayerListener, and an optional VIP badge is drawn over the
 * children.
 */
package cn.quavatro.drawing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.edit.SharedCache;

import java.lang.ref.WeakReference;

import app.AppContext;

import app.command.UrlCommandDispatcher;

import app.export.SvgParser;

import app.util.AppUtils;

import app.layers.LayeredPage;

import app.media.MediaUtils;

import app.render.LayerBase;
import app.render.LayerListener;

import app.vector.PathGroup;

/**
 * 图形元素扩展用；
 */
public class DrawingExtendView extends FrameLayout implements LayeredPage.ViewHost,GestureDetector.OnGestureListener {

    /**
     * Attached while the view is in a window; onMeasure sets its scale.
     */
    public final LayeredPage renderer = new LayeredPage();

    /**
     * Size of the fitted content area, with its origin at padding plus offset; it is empty when
     * neither the renderer size nor defaultRatio is available, which suppresses the card.
     */
    public final RectF contentRect = new RectF();
    /**
     * defaultRatio is a width/height ratio used only while the renderer has no size, and -1 turns
     * it off; offsetX and offsetY are the centering gaps inside the padding.
     */
    public float defaultRatio = -1,offsetX,offsetY;
    /**
     * Stays null when the fill color is 0, so no card is drawn.
     */
    public Paint shadowPaint;

    /**
     * Set only by onMeasure, and only when the renderer has a size and the radius exceeds 0.1.
     */
    public Path clipPath;
    public float cornerRadius = 0;

    /**
     * Held weakly so the view does not keep the listener alive; null when none has been set.
     */
    public WeakReference<LayerListener> layerTouchListenerRef;
    /**
     * Exists only while a listener is set.
     */
    public GestureDetector gestureDetector;

    public DrawingExtendView(@NonNull Context context) {
        super(context);init(context,null);
    }

    public DrawingExtendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);init(context,attrs);
    }

    public DrawingExtendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);init(context,attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DrawingExtendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);init(context,attrs);
    }

    public LayeredPage getRenderer() {return renderer;}

    public final void init(Context context,AttributeSet attrs){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
            // 绘制阴影需要软件渲染模式；
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        // Default card fill and shadow color as ARGB values; the XML attributes below can override
        // both.
        int color = 0xFFFAFAFA,SHADOW = 0x22122212;
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.DrawingExtendView);
            // Radius in pixels; the default 0 means no clip path is built.
            this.cornerRadius = a.getDimensionPixelSize(R.styleable.DrawingExtendView_dev_radius,0);
            color = a.getColor(R.styleable.DrawingExtendView_dev_color,color);
            SHADOW = a.getColor(R.styleable.DrawingExtendView_dev_shadow_color,SHADOW);
            a.recycle();
        }
        // A fill color of 0 leaves shadowPaint null, so neither the card nor its shadow is drawn.
        if(color != 0){
            this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.shadowPaint.setStyle(Paint.Style.FILL);
            this.shadowPaint.setColor(color);
            // The blur is 60% of the smallest of right padding, bottom padding and 5dp. E.g.
            // paddings 20px and 12px with 5dp = 15px give 7.2px blur, offset 1.296px right and
            // 2.16px down. Padding is read only here, so later padding changes keep this shadow.
            float shadowSize = 0.6f*Math.min(Math.min(getPaddingRight(), getPaddingBottom()),
                    AppUtils.dpToPx(5));
            // With zero right or bottom padding, or a shadow color of 0, the card is a plain fill.
            if(shadowSize > 0 && SHADOW != 0){
                this.shadowPaint.setShadowLayer(shadowSize,0.18f*shadowSize,0.3f*shadowSize,SHADOW);
            }
        }
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        if(this.renderer.hasSize() || this.defaultRatio > 0){
            int count = canvas.save();
            // Moves the origin to the top-left of the fitted content, so contentRect, clipPath and
            // the renderer all work in content coordinates.
            canvas.translate(this.offsetX+getPaddingLeft(),this.offsetY+getPaddingTop());
            if(this.shadowPaint != null && !contentRect.isEmpty()){
                canvas.drawRoundRect(contentRect,cornerRadius,cornerRadius,this.shadowPaint);
            }
            // The card is drawn before clipping, so its shadow can spread past the rounded content
            // area.
            if(this.clipPath != null){
                canvas.clipPath(this.clipPath,Region.Op.INTERSECT);
            }
            if(this.renderer.hasSize()){
                this.renderer.draw(canvas,true);
            }
            // Restored before the children draw, so they get the untranslated, unclipped canvas
            // and appear on top of the content.
            canvas.restoreToCount(count);
        }
        super.dispatchDraw(canvas);
        if(this.vipMarkVisible){
            // childern draw,restore by parent canvas.save @dispatchDraw;
            canvas.translate(this.offsetX+getPaddingLeft()*2, this.offsetY+getPaddingTop()*2);
            SharedCache.obtain(VipMark.class).draw(canvas);
        }
    }

    public LayerListener getLayerTouchListener() {
        // Returns null both when no listener was set and when it has been garbage collected.
        return this.layerTouchListenerRef == null ? null : this.layerTouchListenerRef.get();
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are taken from the specs whatever their mode, and the view always measures to
        // these full sizes; fitting changes only the offsets and contentRect.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize - getPaddingLeft() - getPaddingRight();
        int height = heightSize - getPaddingTop() - getPaddingBottom();

        // Reset on every pass so offsets from an earlier layout never survive the empty case.
        offsetX = offsetY = 0;
        if(this.renderer.hasSize()){
            float viewRatio = 1.0f*width/height;
            float dstRatio = 1.0f*this.renderer.getWidth()/this.renderer.getContentHeight();
            // The view is wider than the content, so height is fitted and the content is centered
            // horizontally. E.g. area 1000x500 with content 400x400 gives fitWidth 500, offsetX
            // 250 and scale 500/400 = 1.25.
            if(viewRatio > dstRatio){
                // 使用高度自适应容器；
                int fitWidth = (int)(height*dstRatio);
                offsetX = (width - fitWidth)/2.0f;
                contentRect.set(0,0,fitWidth,height);
                // The clip path and scale below must use the fitted width, not the full one.
                width = fitWidth;
            }else{
                // 使用宽度默认容器；
                int fitHeight = (int)(width/dstRatio);
                // E.g. area 300x600 with square content gives fitHeight 300 and offsetY 150.
                offsetY = (height - fitHeight)/2.0f;
                contentRect.set(0,0,width,fitHeight);
            }
            float radius = this.cornerRadius;
            Path clipPath = null;
            if(radius > 0.1){
                // Height width/dstRatio matches contentRect's height, apart from the int
                // truncation of fitHeight.
                clipPath = MediaUtils.roundedRectPathFromArray(width,width/dstRatio,new float[]{radius,radius,radius,radius});
            }
            this.clipPath = clipPath;
            // Maps the renderer's own width to the fitted width in pixels.
            this.renderer.setScale(1.0f*width/this.renderer.getWidth());
        }else if(this.defaultRatio > 0){
            float viewRatio = 1.0f*width/height;
            if(viewRatio > this.defaultRatio){
                // 使用高度自适应容器；
                int fitWidth = (int)(height*this.defaultRatio);
                offsetX = (width - fitWidth)/2.0f;
                contentRect.set(0,0,fitWidth,height);
            }else{
                // 使用宽度默认容器；
                int fitHeight = (int)(width/this.defaultRatio);
                offsetY = (height - fitHeight)/2.0f;
                contentRect.set(0,0,width,fitHeight);
            }
            this.clipPath = null;
        }else{
            this.clipPath = null;
            contentRect.setEmpty();
        }
        setMeasuredDimension(widthSize,heightSize);
    }

    @Override
    public boolean onDown(@NonNull MotionEvent e) {
        return false;
    }

    public final LayerBase hitTest(@NonNull MotionEvent e){
        // Removes padding and centering offset to get content coordinates; returns null when the
        // renderer has no size.
        return this.renderer.hasSize() ? this.renderer.findLayerAt(e.getX() - getPaddingLeft() - offsetX,e.getY() - getPaddingTop() - offsetY):null;
    }

    @Override
    public void onShowPress(@NonNull MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(@NonNull MotionEvent e) {
        LayerBase layer = hitTest(e);
        // A hit on a layer always consumes the tap, whether or not the listener handled it.
        boolean processed = false;
        if(layer != null){
            LayerListener listener = this.layerTouchListenerRef.get();
            if(listener != null){
                processed = listener.onLayerCommand(layer,"click");
                // The layer's link is dispatched only when the listener did not handle the click.
                if(!processed && !TextUtils.isEmpty(layer.getLayerData().getLink())){
                    UrlCommandDispatcher.getInstance().dispatch(getContext(),getContext(),layer.getLayerData().getLink());
                }
            }
            processed = true;
        }
        return processed;
    }

    @Override
    public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(@NonNull MotionEvent e) {
        LayerBase layer = hitTest(e);
        if(layer != null){
            LayerListener listener = this.layerTouchListenerRef.get();
            if(listener != null){
                // The listener's return value is ignored for long presses.
                listener.onLayerCommand(layer,"longClick");
            }
        }
    }

    @Override
    public boolean onFling(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // gestureDetector and the reference are set together, so the third check only fails for a
        // collected listener. Multi-touch events, or a missing listener, go to FrameLayout's
        // handling. Returning true claims every touch stream from the down event onward.
        if(event.getPointerCount() == 1
                && this.gestureDetector != null
                && this.layerTouchListenerRef.get() != null){
            this.gestureDetector.onTouchEvent(event);
        }else{
            super.onTouchEvent(event);
        }
        return true;
    }

    public void setLayerTouchListener(LayerListener layerListener) {
        // A null listener clears both the detector and the reference, which turns touch handling
        // back to the default path.
        if(layerListener == null){
            this.gestureDetector = null;
        }else{
            this.gestureDetector = new GestureDetector(getContext(),this);
        }
        this.layerTouchListenerRef = layerListener == null ? null : new WeakReference<>(layerListener);
    }

    /**
     * No layout is requested here, so the ratio takes effect on the next measure pass.
     */
    public void setDefaultRatio(float defaultRatio) {
        this.defaultRatio = defaultRatio;
    }

    public boolean vipMarkVisible = false;

    public void setVIPMarkVisible(boolean visible){
        // postInvalidate redraws only when the flag actually changes, and it may be called from a
        // non-UI thread.
        if(this.vipMarkVisible != visible){
            this.vipMarkVisible = visible;
            postInvalidate();
        }
    }

    /**
     * vip标记；
     */
    public static class VipMark{
        /**
         * Each VipMark parses the raw vip resource through SvgParser when it is constructed.
         */
        public final PathGroup vipShape = SharedCache.obtain(SvgParser.class)
                .parseStream(AppContext.getContext().getResources().openRawResource(R.raw.vip));
        public final Paint paint;
        public VipMark() {
            // The badge is scaled to a 22dp square.
            int square = AppUtils.dpToPx(22);
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setStyle(Paint.Style.FILL);
            this.vipShape.setSize(square,square);
        }
        /**
         * Every path item is filled in its own color, reusing one Paint.
         */
        public void draw(Canvas canvas){
            int size = this.vipShape.getItems().size();
            for(int index = 0; index < size; index++){
                PathGroup.PathItem item = this.vipShape.getItems().get(index);
                this.paint.setColor(item.getColor());
                canvas.drawPath(item.getPath(),this.paint);
            }
        }
    }

}
