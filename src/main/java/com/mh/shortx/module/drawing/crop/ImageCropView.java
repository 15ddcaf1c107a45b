/*
 * Lets the user frame a crop box over an asynchronously loaded image, then reports that box as
 * fractions of the displayed image. loadImage stores a CropConfig and starts the load; the
 * loader's size callback logEvent resets the container transform and posts layoutImage, which fits
 * imageRect to the view, restores or derives cropRect from the config fractions, applies rotation,
 * sets cropReady and calls adjustToBounds. One-pointer touches go to the gesture detector, which
 * pans the image or moves or resizes the box; two-pointer touches go to the scale detector, which
 * zooms the container about the pinch focus. After each gesture, adjustToBounds animates the
 * container's scale and translation so the rotated image covers the box again. Once cropReady,
 * dispatchDraw overlays a dimming mask and a grid, and buildConfig turns the current box back into
 * fractions.
 */
package com.mh.shortx.module.drawing.crop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imageloader.LoaderProvider;
import app.imageloader.LogSink;

import app.user.UserManager;

import app.util.AppUtils;

import app.vector.PathGroup;
import app.vector.ScalablePath;

import cn.quavatro.core.bean.user.UserToken;

import com.mh.shortx.R;

import java.io.Serializable;

/**
 * 图片裁切控件
 * */
public class ImageCropView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener , GestureDetector.OnGestureListener, LoaderProvider, LogSink {

    /**
     * Serializable crop description: left/top/right/bottom are fractions of the displayed image's
     * width and height, ratio is the crop box's width over height, and rotate is in degrees and is
     * applied to the image view.
     */
    public static class CropConfig implements Serializable {

        private static final long serialVersionUID = 8788252719178882694L;

        public String uri;
        public float rotate;
        public float ratio;
        public boolean lockRatio;
        public float left;
        public float right;
        public float top;
        public float bottom;
        public String masking;

        /**
         * All four fractions stay zero, so isCropValid is false and layoutCropRect will centre the
         * largest square crop on the image.
         */
        public CropConfig() {
            this.ratio = 1f;
        }

        /**
         * The edge values are fractions of the image size, not pixels; for example 0.25 and 0.75
         * for left and right keep the middle half of the width.
         */
        public CropConfig(String uri, float defaultRatio, boolean lockRatio, float left, float top, float right, float bottom, float rotate) {
            this.uri = uri;
            this.rotate = rotate;
            this.ratio = defaultRatio;
            this.lockRatio = lockRatio;
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        /**
         * The edges are left at zero, so layoutCropRect computes a centred crop of defaultRatio
         * the first time the image is laid out.
         */
        public CropConfig(String uri, float defaultRatio, boolean lockRatio) {
            this.uri = uri;
            this.ratio = defaultRatio;
            this.lockRatio = lockRatio;
        }

        public void crop(float left, float top, float right, float bottom){
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public void crop(float left, float top, float right, float bottom, float rotate){
            this.crop(left, top, right, bottom);
            this.rotate = rotate;
        }

        /**
         * False for the all-zero default, which is how layoutCropRect knows it must compute a
         * fresh centred crop.
         */
        public boolean isCropValid(){
            return left < right && top < bottom;
        }

        /**
         * Only a non-empty uri is required; loadImage, buildConfig and setBitmapRotation all
         * refuse to work without it.
         */
        public boolean isValid(){
            return !TextUtils.isEmpty(this.uri);
        }

        /**
         * Returns this so the call can be chained after a constructor.
         */
        public CropConfig masking(String masking){
            this.masking = masking;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "Config{" +
                    "uri='" + uri + '\'' +
                    ", rotate=" + rotate +
                    ", ratio=" + ratio +
                    ", lockRatio=" + lockRatio +
                    ", left=" + left +
                    ", right=" + right +
                    ", top=" + top +
                    ", bottom=" + bottom +
                    '}';
        }

    }

    /**
     * Held by reference after loadImage, so layoutCropRect, setRatio, touch handling and
     * buildConfig all write into the caller's object.
     */
    public CropConfig config;
    /**
     * Zoom and pan are applied as scale and translation on this container, while rotation is
     * applied to imageView inside it; adjustToBounds and buildConfig rebuild the on-screen image
     * from both.
     */
    public FrameLayout container;
    public ImageView imageView;

    /**
     * Upper bound enforced only while pinching in onScale.
     */
    public final static float MAX_SCALE = 5.0f;
    /**
     * Container scale captured in onScaleBegin; the detector's factor is relative to the gesture
     * start, so onScale multiplies it by this value.
     */
    public float baseScale;

    /**
     * Reused buffers for getLocationOnScreen in onScale; their difference gives the scaled
     * container's offset inside this view.
     */
    public final int[] containerLocation = new int[]{0, 0};
    public final int[] viewLocation = new int[]{0, 0};
    /**
     * Container size captured at the start of each pinch and used to turn the focus point into a
     * fraction of the container.
     */
    public final Point containerSize = new Point();

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    /**
     *  裁切区域
     * */
    public final RectF cropRect = new RectF();

    /**
     * 原始图片区域
     * */
    public final RectF imageRect = new RectF();

    /**
     * Shared by drawMask and drawGrid; each sets style, colour and stroke before drawing, and
     * drawMask removes its xfermode afterwards so the grid draws normally.
     */
    public Paint paint;
    public float strokeWidth;          // 线宽
    public int maskColor;              // 蒙版填充颜色
    public int gridColor;              // 网格线颜色
    public int handleColor;            // 裁切边框拖动角标颜色
    public float minSize;              // 最小裁切宽高
    public Xfermode xfermode;          // 蒙版混合方式

    /**
     * DRAG_NULL means the touch is inside the crop box and moves it whole, DRAG_NULL - 1 (-1)
     * means outside or no box, which pans the image, and the corner codes resize from that corner.
     */
    private static final int DRAG_NULL = 0;
    private static final int DRAG_RB = 1;
    private static final int DRAG_LB = 2;
    private static final int DRAG_LT = 3;
    private static final int DRAG_RT = 4;

    /**
     * MODE_DRAG is set for one pointer and MODE_ZOOM for two; onScroll acts only in MODE_DRAG.
     */
    private static final int MODE_NULL = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    public int touchMode = MODE_NULL;

    /**
     * Set to -99 on down and up so the first scroll of each gesture runs a fresh hit test, whose
     * result is then kept for the rest of the drag.
     */
    public int dragHandle;
    public boolean cropReady;          // 图片会被异步加载，当图片按照裁切信息放置好之后才为true
    /**
     * Whole-bitmap source rectangle reused by drawMask; setMasking clears it so it is rebuilt for
     * a new bitmap.
     */
    public Rect srcRect;               // 蒙版裁切形状范围
    /**
     * Either a non-recycled Bitmap, a valid ScalablePath, or null for a plain rectangular hole;
     * only setMasking assigns it after filtering.
     */
    public Object masking;

    public boolean isCropReady() {
        return cropReady;
    }

    public ImageCropView(@NonNull Context context) {
        super(context);
        this.init(context, null);
    }

    public ImageCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public ImageCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // The overlay draws shadow layers on circles and XOR clips, which hardware-accelerated
        // canvases have not always supported, so the view draws in software.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.gestureDetector = new GestureDetector(context, this);
        // The zoomed and translated container may extend past this view's padding and bounds, so
        // child clipping is turned off to keep it visible.
        this.setClipToPadding(false);
        this.setClipChildren(false);
        this.container = new FrameLayout(context);
        // FIT_CENTER here is what layoutCropRect reproduces when it computes imageRect from the
        // image's size.
        this.imageView = this.getImageLoader().loadScaled(this, 0, 0, 0, -1, ImageView.ScaleType.FIT_CENTER);
        this.container.addView(this.imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(this.container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The dim colour is black at alpha 0x64, and the grid is white at alpha 0xB4.
        this.maskColor = Color.argb(0x64,0x00,0x00,0x00);
        this.gridColor = Color.argb(0xB4,0xFF,0xFF,0xFF);
        this.handleColor = 0xFFFFFFFF;
        this.strokeWidth = AppUtils.dpToPx(1);
        // Resizing never lets the box's width or height drop below this.
        this.minSize = AppUtils.dpToPx(50);
    }

    /**
     * 图片样式加载结束获取到尺寸的回调接口
     * */
    @Override
    public void logEvent(String target, int width, int height) {
        // Size callback from the loader. Once the image has been placed, later callbacks are
        // ignored so they don't undo the user's zoom and crop.
        if(this.cropReady){
            return;
        }
        // layoutCropRect assumes the container is untransformed, so any zoom or pan left from a
        // previous image is cleared first.
        this.container.setTranslationX(0);
        this.container.setTranslationY(0);
        this.container.setScaleX(1f);
        this.container.setScaleY(1f);
        // Posted so the image view has been laid out and getWidth/getHeight are non-zero when
        // layoutCropRect reads them.
        this.imageView.post(() -> this.layoutImage(width, height));
    }

    @Override
    public void logError(String s, Throwable throwable) {

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children draw first so the mask and grid sit on top of the image.
        super.dispatchDraw(canvas);
        if(this.cropReady && !this.cropRect.isEmpty()){
            this.drawMask(canvas, this.cropRect);
            this.drawGrid(canvas, this.cropRect);
        }
    }

    /**
     * Rotates the four corners of bounds about the origin by rotate degrees, replaces bounds with
     * the axis-aligned box around the rotated corners, and returns the corners; callers must first
     * move bounds so the rotation centre is at the origin. Example: (-2,-1,2,1) rotated 90 degrees
     * gives corners (1,-2), (1,2), (-1,2), (-1,-2) and bounds (-1,-2,1,2).
     */
    public final float[][] rotateBounds(RectF bounds, float rotate){

        double value = (float) Math.toRadians(rotate);
        float cos = (float) Math.cos(value);
        float sin = (float) Math.sin(value);

        float[][] point = new float[][]{
                {0,0},
                {0,0},
                {0,0},
                {0,0},
        };

        point[0][0] = bounds.left * cos - bounds.top * sin;
        point[0][1] = bounds.left * sin + bounds.top * cos;

        point[1][0] = bounds.right * cos - bounds.top * sin;
        point[1][1] = bounds.right * sin + bounds.top * cos;

        point[2][0] = bounds.right * cos - bounds.bottom * sin;
        point[2][1] = bounds.right * sin + bounds.bottom * cos;

        point[3][0] = bounds.left * cos - bounds.bottom * sin;
        point[3][1] = bounds.left * sin + bounds.bottom * cos;

        // Seeds both edges with the first corner so the min/max loop starts from a real point
        // rather than the old bounds.
        bounds.left = bounds.right = point[0][0];
        bounds.top = bounds.bottom = point[0][1];

        for(int i = 0; i < point.length; i++){
            bounds.left = Math.min(point[i][0], bounds.left);
            bounds.right = Math.max(point[i][0], bounds.right);
            bounds.top = Math.min(point[i][1], bounds.top);
            bounds.bottom = Math.max(point[i][1], bounds.bottom);
        }

        return point;
    }


    /**
     * 生成裁切图片的配置数据{@link CropConfig}
     * */
    public CropConfig buildConfig(){

        // Returns null if nothing was loaded; otherwise the same config object, updated in place.
        if(this.config == null || !this.config.isValid()){
            return null;
        }

        // Rotation is read from the view because setBitmapRotation and layoutCropRect keep it
        // there.
        this.config.rotate = this.imageView.getRotation();

        if(!this.cropRect.isEmpty()){
            this.config.ratio = this.cropRect.width() / this.cropRect.height();
        }

        // imageRect is empty until the first layout, and then the whole image is reported.
        if(!this.imageRect.isEmpty()){

            // Rebuilds the image's on-screen rect: translation shifts it, and scaling about the
            // container centre grows each side by (scale - 1) / 2 of the size. Example: width 400
            // at scale 2 gives 0.5 × 400 = 200 added on each side, so 800 wide.
            RectF zoomRect = new RectF(this.imageRect);
            zoomRect.offset(this.container.getTranslationX(), this.container.getTranslationY());

            float percent = (this.container.getScaleX() - 1f) / 2f;
            float offsetX = zoomRect.width() * percent;
            float offsetY = zoomRect.height() * percent;

            zoomRect.set(
                    zoomRect.left - offsetX,
                    zoomRect.top - offsetY,
                    zoomRect.right + offsetX,
                    zoomRect.bottom + offsetY
            );

            // Measuring the box from the zoomed image's top-left and dividing by its size gives
            // fractions. Example: box left 300, image left 100, width 800 gives (300 - 100) / 800
            // = 0.25.
            RectF cropZoom = new RectF(this.cropRect);
            cropZoom.offset(-zoomRect.left, -zoomRect.top);

            this.config.crop(
                    cropZoom.left / zoomRect.width(),
                    cropZoom.top / zoomRect.height(),
                    cropZoom.right / zoomRect.width(),
                    cropZoom.bottom / zoomRect.height()
            );

        }else{
            this.config.crop(0, 0, 1f, 1f);
        }

        return this.config;
    }

    /**
     * 检测是否命中裁切控制点
     * */
    public final int hitTestHandle(float rawX, float rawY){
        // Returns a corner code when the point is near a corner, DRAG_NULL inside the box, or -1
        // otherwise, including when there is no box yet.
        if(this.cropRect == null || this.cropRect.isEmpty()){
            return DRAG_NULL - 1;
        }
        // The hit radius is 20 stroke widths, about 20dp with the default 1dp stroke; corners are
        // tested in the order RB, LB, LT, RT, so the first match wins when corners are close
        // together.
        float hitSize = this.strokeWidth * 20;
        if(
                Math.abs(rawX - this.cropRect.right) < hitSize &&
                        Math.abs(rawY - this.cropRect.bottom) < hitSize
        ){
            return DRAG_RB;
        }else if(
                Math.abs(rawX - this.cropRect.left) < hitSize &&
                        Math.abs(rawY - this.cropRect.bottom) < hitSize
        ){
            return DRAG_LB;
        }else if(
                Math.abs(rawX - this.cropRect.left) < hitSize &&
                        Math.abs(rawY - this.cropRect.top) < hitSize
        ){
            return DRAG_LT;
        }if(
                Math.abs(rawX - this.cropRect.right) < hitSize &&
                        Math.abs(rawY - this.cropRect.top) < hitSize
        ){
            return DRAG_RT;
        }
        return this.cropRect.contains(rawX, rawY) ? DRAG_NULL : DRAG_NULL - 1;
    }

    /**
     * 绘制裁切区域蒙版
     * */
    public final void drawMask(Canvas canvas, RectF rect){
        final int viewWidth = this.getMeasuredWidth();
        final int viewHeight = this.getMeasuredHeight();
        // Before measurement there is nothing to cover.
        if(viewWidth < 1 || viewHeight < 1){
            return;
        }
        // Bitmap masking: the bitmap is stretched into the crop box on an offscreen layer, then
        // the whole view is filled with maskColor using SRC_OUT, which keeps the fill only where
        // the layer is transparent. Opaque bitmap pixels therefore become the clear hole and
        // everything else is dimmed.
        if(this.masking != null && this.masking instanceof Bitmap && !((Bitmap) this.masking).isRecycled()){
            // 混合模式绘制
            final Bitmap bitmap = (Bitmap) this.masking;
            // The separate layer keeps SRC_OUT from blending against the image already drawn
            // beneath.
            int saved = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
            if(this.srcRect == null){
                this.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }else{
                this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            canvas.drawBitmap(bitmap, this.srcRect, rect, this.paint);
            if(this.xfermode == null){
                this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
            }
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.maskColor);
            this.paint.setXfermode(this.xfermode);
            canvas.drawRect(0, 0, viewWidth, viewHeight, this.paint);
            // The paint is shared, so the xfermode must not leak into drawGrid.
            this.paint.setXfermode(null);
            // Composites the masked layer back onto the view's canvas.
            canvas.restoreToCount(saved);
        }else{
            // 蒙版绘制
            int saved = canvas.save();
            // 定义镂空区域
            if(this.masking != null && this.masking instanceof ScalablePath && ((ScalablePath) this.masking).isValid()){
                // 矢量图
                canvas.translate(rect.left, rect.top);
                ((ScalablePath) this.masking).resize((int) rect.width(), (int) rect.height());
                // The path is sized to the crop box and clipped while the canvas origin sits at
                // the box's top-left; the clip keeps its place after translating back. clipOutPath
                // exists from API 26, and older versions get the same hole by XOR-ing with the
                // full clip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipOutPath(((ScalablePath) this.masking).getPath());
                } else {
                    canvas.clipPath(((ScalablePath) this.masking).getPath(), Region.Op.XOR);
                }
                // Undoes the translation so drawColor fills the whole view, not just an area
                // offset by the box origin.
                canvas.translate(- rect.left, - rect.top);
            }else{
                // 矩形图
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Same hole as the path case, but rectangular, with the same API 26 split.
                    canvas.clipOutRect(rect);
                } else {
                    canvas.clipRect(rect, Region.Op.XOR);
                }
            }
            // 全屏绘制，被镂空区域会透明反之将会绘制颜色
            canvas.drawColor(this.maskColor);
            // Drops the clip so later drawing, such as the grid, is not clipped.
            canvas.restoreToCount(saved);
        }
    }

    /**
     * 绘制裁切网格和拖动角标
     * */
    public final void drawGrid(Canvas canvas, RectF rect){
        // 网格线
        this.paint.setColor(this.gridColor);
        // The grid is drawn relative to the box origin, and the box is split into thirds on each
        // axis.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        canvas.save();
        canvas.translate(rect.left, rect.top);
        float rectWidth = (rect.right - rect.left) / 3;
        float rectHeight = (rect.bottom - rect.top) / 3;
        Path path = new Path();
        // Two vertical lines at 1/3 and 2/3 of the width, each spanning the full height.
        for (int i = 1; i < 3; i++) {
            path.moveTo(i * rectWidth, 0);
            path.lineTo(i * rectWidth, rectHeight * 3);
        }
        // Two horizontal lines at 1/3 and 2/3 of the height, each spanning the full width.
        for (int i = 1; i < 3; i++) {
            path.moveTo(0, i * rectHeight);
            path.lineTo(rectWidth * 3, i * rectHeight);
        }
        canvas.drawPath(path, this.paint);
        canvas.restore();

        // 包围边线
        this.paint.setColor(this.handleColor);
        // The border is drawn 1.5 times thicker than the grid lines, in the handle colour.
        this.paint.setStrokeWidth(this.strokeWidth * 1.5f);
        canvas.drawRect(rect, this.paint);

        // 控制角标
        this.paint.setColor(this.handleColor);
        this.paint.setStyle(Paint.Style.FILL);
        // The corner dots get a grey blur of two stroke widths so they stay visible on light
        // images; the shadow is cleared afterwards because the paint is shared.
        this.paint.setShadowLayer(this.strokeWidth * 2, 0, 0, Color.GRAY);
        // The dot radius is six stroke widths; hitTestHandle uses a much larger radius, so touches
        // just outside a dot still grab the corner.
        float radius = this.strokeWidth * 6;
        canvas.drawCircle(rect.left, rect.top, radius, this.paint);
        canvas.drawCircle(rect.left, rect.bottom, radius, this.paint);
        canvas.drawCircle(rect.right, rect.top, radius, this.paint);
        canvas.drawCircle(rect.right, rect.bottom, radius, this.paint);
        this.paint.clearShadowLayer();
    }

    public final void layoutImage(int imageWidth, int imageHeight){

        // Only places the crop box; the image view already fits the image by itself.
        this.layoutCropRect(imageWidth, imageHeight);

    }

    /**
     * Reproduces FIT_CENTER to find where the image sits in this view, then maps the config
     * fractions onto it. It needs a valid config and an image view that has been laid out.
     */
    public final void layoutCropRect(float imageWidth, float imageHeight){

        int width = this.imageView.getWidth();
        int height = this.imageView.getHeight();
        float defaultRatio = imageWidth * 1f / imageHeight;
        float containerRatio = width * 1f / height;

        // The image view sits inside this view's padding, while cropRect uses this view's
        // coordinates, so the padding is added to imageRect.
        float offsetTop = this.getPaddingTop();
        float offsetLeft = this.getPaddingLeft();

        // If the view is relatively wider than the image, the image fills the height and is
        // centred horizontally; otherwise it fills the width. Example: view 1000×1000 and image
        // 400×800 give ratio 0.5, width 500, so imageRect spans x 250..750 and y 0..1000.
        if(containerRatio > defaultRatio){
            float tempWidth = defaultRatio * height;
            this.imageRect.set(offsetLeft + (width - tempWidth) / 2, offsetTop, offsetLeft + (width - tempWidth) / 2 + tempWidth, offsetTop + height);
        }else{
            float tempHeight = width / defaultRatio;
            this.imageRect.set(offsetLeft, offsetTop + (height - tempHeight) / 2, offsetLeft + width, offsetTop + (height - tempHeight) / 2 + tempHeight);
        }

        // No saved crop, so the largest centred box of config.ratio is computed.
        if(!this.config.isCropValid()){
            // A ratio near zero means the image's own aspect, giving a crop of the whole image.
            if(this.config.ratio < 0.001){
                this.config.ratio = this.imageRect.width() * 1f / this.imageRect.height();
            }

            // If the image is wider than the target ratio, the crop takes the full height and an
            // inset on each side. Example: imageRect 500×1000 with ratio 0.25 gives offset (500 -
            // 250) / 2 = 125, so left 0.25, right 0.75, top 0 and bottom 1.
            if(defaultRatio > this.config.ratio){
                float offset = (this.imageRect.width() - this.imageRect.height() * this.config.ratio) /2;
                this.config.crop(
                        offset / this.imageRect.width(),
                        0,
                        (offset + this.imageRect.height() * this.config.ratio) / this.imageRect.width(),
                        1
                );
            }else{
                // Taller case: the crop takes the full width and an inset top and bottom.
                float offset = (this.imageRect.height() - this.imageRect.width() / this.config.ratio) /2;
                this.config.crop(
                        0,
                        offset / this.imageRect.height(),
                        1,
                        (offset + this.imageRect.width() / this.config.ratio) / this.imageRect.height()
                );
            }
        }

        // Converts the fractions into view pixels on the unzoomed image; logEvent has just reset
        // the zoom.
        this.cropRect.set(
                this.imageRect.left + this.imageRect.width() * this.config.left,
                this.imageRect.top + this.imageRect.height() * this.config.top,
                this.imageRect.left + this.imageRect.width() * this.config.right,
                this.imageRect.top + this.imageRect.height() * this.config.bottom
        );

        // The ratio is recomputed from the actual box so a saved freeform crop keeps its
        // proportions when the user later drags it.
        this.config.ratio = this.cropRect.width() / this.cropRect.height();

        // Rotation is applied before cropReady and adjustToBounds so the coverage check sees the
        // final angle.
        this.imageView.setRotation(this.config.rotate);
        this.cropReady = true;
        this.invalidate();

        // For a rotated image this may zoom in so the image covers the crop box.
        this.adjustToBounds();

    }

    /**
     * 从提供的配置信息加载裁切图片
     * */
    public boolean loadImage(CropConfig config, String loadUri){

        // Returns false and changes nothing without a uri; otherwise the load is started and the
        // crop is placed later, in logEvent.
        if(config == null || !config.isValid()){
            return false;
        }

        this.config = config;
        // Clearing cropReady stops drawing and touch handling and lets the next size callback lay
        // the image out again.
        this.cropReady = false;
        // Rotation is reset so the new image first appears unrotated; layoutCropRect applies
        // config.rotate afterwards.
        this.imageView.setRotation(0);

        String uri = config.uri;
        // loadUri replaces the source that is loaded without changing config.uri.
        if(loadUri != null && !loadUri.isEmpty()){
            uri = loadUri;
        }

        // This sentinel value loads the current user's avatar, or a bundled asset image when there
        // is no token or no avatar.
        if("_&%useravatar%&_".equalsIgnoreCase(uri)){
            UserToken token = UserManager.getInstance().getToken();
            if(token != null && !TextUtils.isEmpty(token.getAvatar())){
                uri = token.getAvatar();
            }else{
                uri = "asset://android_asset/ic_launcher_playstore.jpg";
            }
        }

        // This view is passed as the callback, so the image size arrives in logEvent.
        this.getImageLoader().loadUriWithCallback(
                this.imageView,
                Uri.parse(uri),
                2.1474836E09F, true, false, this
        );

        return true;
    }

    /**
     * Anything other than a non-recycled Bitmap, a valid ScalablePath or a valid PathGroup falls
     * back to null, which draws the plain rectangular hole; a PathGroup is wrapped so drawMask can
     * resize it.
     */
    public void setMasking(Object masking){
        if(masking == null){
            this.masking = null;
        }else if(masking instanceof Bitmap && !((Bitmap) masking).isRecycled()){
            this.masking = masking;
        }else if(masking instanceof ScalablePath && ((ScalablePath) masking).isValid()){
            this.masking = masking;
        }else if(masking instanceof PathGroup && ((PathGroup) masking).isValid()){
            this.masking = new ScalablePath((PathGroup) masking);
        }else{
            this.masking = null;
        }
        // The cached source rect and blend mode are dropped so drawMask rebuilds them for the new
        // masking.
        this.srcRect = null;
        this.xfermode = null;
        this.invalidate();
    }

    /**
     * A ratio above 0.0001 locks to that ratio, one near zero locks to the image's own aspect, and
     * a negative one unlocks freeform resizing without moving the box.
     */
    public void setRatio(float ratio){

        if(this.config == null){
            return;
        }

        if(ratio > 0.0001){
            this.config.lockRatio = true;
            this.config.ratio = ratio;
            if(this.cropReady){
                // Fits the largest box of the ratio centred in the unzoomed image. Example:
                // imageRect 500×1000 and ratio 1 give padding (1000 - 500) / 2 = 250, so a 500×500
                // box centred vertically.
                if(ratio > this.imageRect.width() / this.imageRect.height()){
                    float padding = (this.imageRect.height() - this.imageRect.width() / ratio) / 2f;
                    this.cropRect.set(this.imageRect.left, this.imageRect.top + padding, this.imageRect.right, this.imageRect.bottom - padding);
                }else{
                    float padding = (this.imageRect.width() - this.imageRect.height() * ratio) / 2f;
                    this.cropRect.set(this.imageRect.left  + padding, this.imageRect.top, this.imageRect.right - padding, this.imageRect.bottom);
                }
                // Without rotation, the zoom is animated back to 1 and the current translation is
                // undone, because the new box was placed on the unzoomed image; with rotation,
                // adjustToBounds works out the needed zoom instead.
                if(Math.abs(this.config.rotate) < 0.001){
                    this.animateZoom(1f, - this.container.getTranslationX(), - this.container.getTranslationY());
                }else{
                    this.adjustToBounds();
                }
            }
        }else if(ratio > -0.0001){
            this.config.lockRatio = true;
            if(this.cropReady){
                // A near-zero ratio selects the whole image, and the ratio is stored as the
                // image's aspect.
                this.config.ratio = this.imageRect.width() * 1f / this.imageRect.height();
                this.cropRect.set(this.imageRect);
                if(Math.abs(this.config.rotate) < 0.001){
                    this.animateZoom(1f, - this.container.getTranslationX(), - this.container.getTranslationY());
                }else{
                    this.adjustToBounds();
                }
            }
        }else{
            this.config.lockRatio = false;
        }
        // Redraws the overlay even when the layout hasn't finished.
        this.postInvalidate();
    }

    public void setBitmapRotation(float rotate) {
        if(this.config == null || !this.config.isValid()){
            return;
        }
        // The angle is kept in both the config and the view; adjustToBounds then enlarges or
        // shifts the image if the rotated image no longer covers the crop box.
        this.config.rotate = rotate;
        this.imageView.setRotation(rotate);
        this.adjustToBounds();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new gesture starts without a handle, so onScroll hit-tests again.
        this.dragHandle = -99;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Zooms the container about the pinch focus, capped at MAX_SCALE; there is no lower bound
     * here, and onScaleEnd enlarges the image again if the box is left uncovered.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (!detector.isInProgress()) {
            return false;
        }
        float oldScale = this.container.getScaleX();
        float newScale = this.baseScale * detector.getScaleFactor();
        if (newScale > MAX_SCALE) {
            newScale = MAX_SCALE;
        }
        // Skips changes too small to matter, so the view isn't refreshed for no visible change.
        if (newScale - oldScale < 0.0001 && newScale - oldScale > - 0.001) {
            return false;
        }

        // The locations are read before the new scale is set, so they describe the container at
        // oldScale, which the focus fraction below assumes.
        this.container.getLocationOnScreen(this.containerLocation);
        this.getLocationOnScreen(this.viewLocation);

        this.container.setScaleX(newScale);
        this.container.setScaleY(newScale);

        if(this.containerSize.x < 1 || this.containerSize.y < 1){
            this.containerSize.set(this.container.getWidth(), this.container.getHeight());
        }

        if(this.containerSize.x >= 1 && this.containerSize.y >= 1){

            // Keeps the focus point fixed: scaling about the centre moves a point at fraction f of
            // the width by size × (new - old) × (f - 0.5), and that amount is subtracted. Example:
            // size 1000, scale 1 to 2, focus 750 gives f 0.75 and a shift of -250, so the point
            // stays at 750.
            float offsetX = this.container.getTranslationX() + this.containerSize.x * (oldScale - newScale) * (((detector.getFocusX() - (this.containerLocation[0] - this.viewLocation[0])) / (oldScale * this.containerSize.x)) - 0.5f);
            float offsetY = this.container.getTranslationY() + this.containerSize.y * (oldScale - newScale) * (((detector.getFocusY() - (this.containerLocation[1] - this.viewLocation[1])) / (oldScale * this.containerSize.y)) - 0.5f);

            this.container.setTranslationX(offsetX);
            this.container.setTranslationY(offsetY);

        }

        // Returning false keeps the detector's factor relative to the gesture start, which the
        // baseScale multiplication relies on.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if(this.container != null){
            // The zoom base and the unscaled container size are captured once per pinch.
            this.baseScale = this.container.getScaleX();
            this.containerSize.set(this.container.getWidth(), this.container.getHeight());
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // After a pinch, the image is re-fitted so it still covers the crop box.
        this.adjustToBounds();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Only one-pointer drags are handled; pinches set a different mode in onTouchEvent.
        if(this.touchMode != MODE_DRAG || this.container == null){
            return false;
        }

        // -99 marks a gesture whose first scroll hasn't been hit-tested; the test uses the current
        // finger position.
        if(this.dragHandle < DRAG_NULL - 1){
            this.dragHandle = this.hitTestHandle(e2.getX(), e2.getY());
        }

        // A touch outside the box or with no box pans the image container by the finger's
        // movement.
        if(this.dragHandle < DRAG_NULL){

            this.container.setTranslationX(this.container.getTranslationX() - distanceX);
            this.container.setTranslationY(this.container.getTranslationY() - distanceY);

        }else if(this.dragHandle == DRAG_NULL){

            // Moves the whole box, then pushes it back inside this view's bounds; the image is not
            // the limit here, and adjustToBounds deals with coverage on lift.
            this.cropRect.offset(-distanceX, -distanceY);

            if(this.cropRect.left < 0){
                this.cropRect.offset(-this.cropRect.left, 0);
            }
            if(this.cropRect.top < 0){
                this.cropRect.offset(0, -this.cropRect.top);
            }
            if(this.cropRect.right > this.getWidth()){
                this.cropRect.offset(this.getWidth() - this.cropRect.right, 0);
            }
            if(this.cropRect.bottom> this.getHeight()){
                this.cropRect.offset(0, this.getHeight() - this.cropRect.bottom);
            }
            this.invalidate();

        }else if(this.dragHandle == DRAG_RB){
            // With a locked ratio, the axis that moved more drives the resize and the other edge
            // is derived. Example: ratio 2 and width grown to 230 give a height of 115. The scroll
            // distance is the previous position minus the current one, so subtracting it makes the
            // edge follow the finger.
            if(this.config.lockRatio){
                if(Math.abs(distanceX) > Math.abs(distanceY)){
                    this.cropRect.right -= distanceX;
                    if(this.cropRect.width() < this.minSize){
                        this.cropRect.right = this.cropRect.left + this.minSize;
                    }
                    this.cropRect.bottom = this.cropRect.top + this.cropRect.width() / this.config.ratio;
                }else{
                    this.cropRect.bottom -= distanceY;
                    if(this.cropRect.height() < this.minSize){
                        this.cropRect.bottom = this.cropRect.top + this.minSize;
                    }
                    this.cropRect.right = this.cropRect.left + this.cropRect.height() * this.config.ratio;
                }
            }else{
                // In freeform mode, both edges follow the finger and each size is floored at
                // minSize while the opposite edges stay fixed.
                this.cropRect.right -= distanceX;
                this.cropRect.bottom -= distanceY;
                if(this.cropRect.width() < this.minSize){
                    this.cropRect.right = this.cropRect.left + this.minSize;
                }
                if(this.cropRect.height() < this.minSize){
                    this.cropRect.bottom = this.cropRect.top + this.minSize;
                }
            }
            this.invalidate();

        }else if(this.dragHandle == DRAG_LB){
            // Mirror of the bottom-right case with the right edge as the fixed anchor: left
            // follows the finger, and bottom grows or shrinks from top.
            if(this.config.lockRatio){
                if(Math.abs(distanceX) > Math.abs(distanceY)){
                    this.cropRect.left -= distanceX;
                    if(this.cropRect.width() < this.minSize){
                        this.cropRect.left = this.cropRect.right - this.minSize;
                    }
                    this.cropRect.bottom = this.cropRect.top + this.cropRect.width() / this.config.ratio;
                }else{
                    this.cropRect.bottom -= distanceY;
                    if(this.cropRect.height() < this.minSize){
                        this.cropRect.bottom = this.cropRect.top + this.minSize;
                    }
                    this.cropRect.left = this.cropRect.right - this.cropRect.height() * this.config.ratio;
                }
            }else{
                this.cropRect.left -= distanceX;
                this.cropRect.bottom -= distanceY;
                if(this.cropRect.width() < this.minSize){
                    this.cropRect.left = this.cropRect.right - this.minSize;
                }
                if(this.cropRect.height() < this.minSize){
                    this.cropRect.bottom = this.cropRect.top + this.minSize;
                }
            }

            this.invalidate();

        }else if(this.dragHandle == DRAG_LT){
            // The bottom-right corner is the anchor, so left and top move and the derived edge is
            // computed back from right or bottom.
            if(this.config.lockRatio){
                if(Math.abs(distanceX) > Math.abs(distanceY)){
                    this.cropRect.left -= distanceX;
                    if(this.cropRect.width() < this.minSize){
                        this.cropRect.left = this.cropRect.right - this.minSize;
                    }
                    this.cropRect.top = this.cropRect.bottom - this.cropRect.width() / this.config.ratio;
                }else{
                    this.cropRect.top -= distanceY;
                    if(this.cropRect.height() < this.minSize){
                        this.cropRect.top = this.cropRect.bottom - this.minSize;
                    }
                    this.cropRect.left = this.cropRect.right - this.cropRect.height() * this.config.ratio;
                }
            }else{
                this.cropRect.left -= distanceX;
                this.cropRect.top -= distanceY;
                if(this.cropRect.width() < this.minSize){
                    this.cropRect.left = this.cropRect.right - this.minSize;
                }
                if(this.cropRect.height() < this.minSize){
                    this.cropRect.top = this.cropRect.bottom - this.minSize;
                }
            }

            this.invalidate();

        }else if(this.dragHandle == DRAG_RT){
            // The bottom-left corner is the anchor, so right and top move; in freeform mode the
            // height floor is applied before the width floor.
            if(this.config.lockRatio){
                if(Math.abs(distanceX) > Math.abs(distanceY)){
                    this.cropRect.right -= distanceX;
                    if(this.cropRect.width() < this.minSize){
                        this.cropRect.right = this.cropRect.left + this.minSize;
                    }
                    this.cropRect.top = this.cropRect.bottom - this.cropRect.width() / this.config.ratio;
                }else{
                    this.cropRect.top -= distanceY;
                    if(this.cropRect.height() < this.minSize){
                        this.cropRect.top = this.cropRect.bottom - this.minSize;
                    }
                    this.cropRect.right = this.cropRect.left + this.cropRect.height() * this.config.ratio;
                }
            }else{
                this.cropRect.right -= distanceX;
                this.cropRect.top -= distanceY;
                if(this.cropRect.height() < this.minSize){
                    this.cropRect.top = this.cropRect.bottom - this.minSize;
                }
                if(this.cropRect.width() < this.minSize){
                    this.cropRect.right = this.cropRect.left + this.minSize;
                }
            }

            this.invalidate();

        }

        // The scroll counts as consumed even when the handle code matches no branch.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are ignored until an image is placed, so the handlers never see an unset config
        // or imageRect.
        if(this.config == null || !this.cropReady){
            return false;
        }

        super.onTouchEvent(event);
        boolean result = true;

        // Pointer count chooses the handling: one pointer drags, two pinch, and three or more only
        // reset the mode.
        switch (event.getPointerCount()){
            case 1:
                this.gestureDetector.onTouchEvent(event);
                // The mode is set after the detector has run, so a scroll inside this same event
                // sees the mode left by the previous event.
                this.touchMode = MODE_DRAG;
                // When the finger lifts, the handle is cleared, a freeform box's proportions are
                // saved as the ratio, and the image is re-fitted around the box.
                if(event.getActionMasked() == MotionEvent.ACTION_UP){
                    this.dragHandle = -99;
                    if(!this.config.lockRatio){
                        // 非强制比例裁切时以手动调整之后的边框为准保存裁切比例
                        this.config.ratio = this.cropRect.width() / this.cropRect.height();
                    }
                    this.adjustToBounds();
                }
                break;
            case 2:
                this.touchMode = MODE_ZOOM;
                result = this.scaleDetector.onTouchEvent(event);
                // falls through: the mode is reset once the scale event is handled
            default:
                this.touchMode = MODE_NULL;
                break;
        }

        return result;
    }

    /**
     * 缩放、平移放大、缩小动画
     * */
    public final void animateZoom(float targetScale, float targetOffsetX, float targetOffsetY){

        // Animates the container from its current scale to targetScale, adding targetOffsetX/Y to
        // the starting translation; the offsets are deltas, not absolute positions. Example: a
        // start translation of 40 with an offset of -40 ends at 0.
        float startOffsetX = this.container.getTranslationX();
        float startOffsetY = this.container.getTranslationY();
        float deltaScale = targetScale - this.container.getScaleX();

        // Progress runs from 1 down to 0, so the delta terms shrink to nothing and the offset
        // terms grow to their full value.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.addUpdateListener(animation -> {

            float progress = (float) animation.getAnimatedValue();
            float scale = targetScale - deltaScale * progress;
            this.container.setScaleX(scale);
            this.container.setScaleY(scale);
            this.container.setTranslationX(startOffsetX + targetOffsetX * (1 - progress));
            this.container.setTranslationY(startOffsetY + targetOffsetY * (1 - progress));

        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The animation is short and is started right away; callers don't wait for it.
        animator.setDuration(180).start();
    }

    /**
     * 检查内容是否正确的包围住了裁切区域，如果没有则矫正
     * */
    public final void adjustToBounds(){

        // Works in the image's own frame, centred on the panned image centre and turned back by
        // the image rotation, where the zoomed image is the rectangle ut. It grows ut, keeping its
        // aspect, until it is at least as large as the crop box's bounding box, then shifts it to
        // contain the box. It then animates the resulting scale and shift; if nothing was needed,
        // it does nothing, so it never zooms out.
        float rotate = this.imageView.getRotation();

        float centerX = this.imageRect.centerX() + this.container.getTranslationX();
        float centerY = this.imageRect.centerY() + this.container.getTranslationY();

        // The unzoomed image size, centred on the origin, is enlarged by the current zoom in the
        // same way as buildConfig.
        RectF ut = new RectF(0, 0, this.imageRect.width(), this.imageRect.height());
        ut.offset(-this.imageRect.width()/2, -this.imageRect.height()/2);

        float factor = (this.container.getScaleX() - 1) / 2;

        float offsetX = ut.width() * factor;
        float offsetY = ut.height() * factor;

        ut.set(
                ut.left - offsetX,
                ut.top - offsetY,
                ut.right + offsetX,
                ut.bottom + offsetY
        );

        // Moves the crop box into image-centred coordinates and rotates it by -rotate;
        // rotateBounds replaces it with its axis-aligned bounding box, so the image is made to
        // cover that whole box.
        RectF cropBounds = new RectF(this.cropRect);
        cropBounds.offset(-centerX, -centerY);
        this.rotateBounds(cropBounds, -rotate);
        float scale = 1f;

        boolean changed = false;

        // Too narrow: the width grows to the box width and the height grows in proportion.
        // Example: ut 400×200 (ratio 2) and box width 500 give ox 50 and oy (250 - 200) / 2 = 25,
        // so ut becomes 500×250.
        if(cropBounds.width() > ut.width()){

            changed = true;
            float ratio = ut.width() / ut.height();

            float ox = (cropBounds.width() - ut.width()) / 2;
            ut.left -= ox;
            ut.right += ox;

            float oy = (ut.width() / ratio - ut.height()) / 2;
            ut.top -= oy;
            ut.bottom += oy;

        }

        // Checked after the width step, so a box that is both too wide and too tall ends up
        // covered on both axes.
        if(cropBounds.height() > ut.height()){

            changed = true;
            float ratio = ut.width() / ut.height();

            float oy = (cropBounds.height() - ut.height()) / 2;
            ut.top -= oy;
            ut.bottom += oy;

            float ox = (ut.height() * ratio - ut.width()) / 2;
            ut.left -= ox;
            ut.right += ox;

        }

        // Once ut is at least as large as the box, a shift toward one side can't uncover the
        // opposite side, so these four shifts only need to fix the sides where the box sticks out.
        if(cropBounds.left < ut.left){
            changed = true;
            ut.offset(cropBounds.left - ut.left, 0);
        }

        if(cropBounds.top < ut.top){
            changed = true;
            ut.offset(0, cropBounds.top - ut.top);
        }

        if(cropBounds.right > ut.right){
            changed = true;
            ut.offset(cropBounds.right - ut.right, 0);
        }

        if(cropBounds.bottom > ut.bottom){
            changed = true;
            ut.offset(0, cropBounds.bottom - ut.bottom);
        }

        if(changed){
            // The new scale is ut's width over the unzoomed width; the shift of ut's centre is
            // rotated back by rotate into screen axes and passed to animateZoom as a translation
            // delta.
            scale = ut.width() / this.imageRect.width();

            double radian = (float) Math.toRadians(rotate);
            float cos = (float) Math.cos(radian);
            float sin = (float) Math.sin(radian);
            float x = ut.centerX() * cos - ut.centerY() * sin;
            float y = ut.centerX() * sin + ut.centerY() * cos;
            this.animateZoom(scale, x, y);
        }

    }

}
