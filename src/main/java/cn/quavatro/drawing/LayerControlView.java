/*
 * Draws a selection frame over the chosen drawing layer and turns touches on it into move,
 * pinch-scale, resize and rotate edits of that layer's data. The frame is a bordered box, with an
 * optional dashed box for a group's inner item, a hint bubble and corner control icons. bindLayer
 * or onViewportChanged first reads the canvas view's screen offset and scale through
 * updateViewportOffset. updateBounds then sizes contentBounds in view pixels, updateTranslation
 * places the overlay over the layer, and onMeasure sizes it to contentBounds plus handleSize.
 * Drags come through onScroll, two-finger scaling through onScale, and icon drags come back
 * through onTransform, onRotate and onTouchState, with a SnapAligner nudging coordinates and
 * filling guideLines for dispatchDraw. Edits are written straight into the layer's ImageStyle, and
 * a DrawingViewContainer parent is told to refresh its hint.
 */
package cn.quavatro.drawing;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.layers.LayeredPage;
import app.media.MediaUtils;
import app.render.GroupLayer;
import app.render.ImageLayer;
import app.render.ImageLayer2;
import app.render.ItemGroup;
import app.render.LayerBase;
import app.render.LayerListener;
import app.render.QrCodeLayer;
import app.render.ShapeHelper;
import app.render.TextElement;
import app.snap.SnapAligner;
import model.ImageStyle;
import app.touch.LayerDragListener;
import app.touch.LayerResizeListener;
import app.touch.LayerRotateListener;
import app.touch.LayerTouchCallback;

public class LayerControlView extends FrameLayout
        implements LayerTouchCallback, GestureDetector.OnGestureListener,
        View.OnClickListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Raw width and height from the last measure specs, recorded in onMeasure.
     */
    public Point viewSize = new Point();
    /**
     * Shared by the border, dashed box, hint bubble and guide drawing; each step sets the
     * attributes it needs before drawing.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The layer's size in view pixels (w*scale by h*scale), shifted by handleSize/2 on both axes
     * so icons can hang past the edges; empty means nothing selected and onMeasure then reports
     * 0x0.
     */
    public final RectF contentBounds = new RectF();
    /**
     * Dashed box around a group's selected inner item, written by ItemGroup.getSelectedBounds;
     * left empty for other layers so the dash step is skipped.
     */
    public final RectF dashBounds = new RectF();
    /**
     * Pixel sizes converted from dp in initView.
     */
    public int inset, strokeWidth, dashLength;
    public int iconSize;
    /**
     * Angle in degrees, returned by the group along with dashBounds, used to rotate the dashed box
     * about its own centre.
     */
    public float rotationAngle = 0;
    /**
     * True between gesture begin and end in onTouchState; while set, repeated begins are ignored
     * and the hint bubble is not drawn.
     */
    public boolean isAnimating = false;

    public final Path labelPath = new Path();
    public final Rect labelBounds = new Rect();
    /**
     * Screen position of the drawing view minus the parent's screen offset, so translations are
     * relative to the parent.
     */
    public final int[] offset = new int[2];
    /**
     * Screen location of the drawing view from the last updateViewportOffset; also the base for
     * the screen-space centre in getLayerLocationCenter.
     */
    public final int[] viewLocation = new int[2];
    public LayerBase selectedLayer;
    public GestureDetector gestureDetector;
    /**
     * Layer units to view pixels, the view's scaleX times the renderer scale; stays 0 until a view
     * is bound, and the drag and resize code divides by it.
     */
    public float scale = 0;
    /**
     * Layer x,y at the start of a drag; each scroll step adds the total finger travel to this
     * anchor instead of summing per-step deltas.
     */
    public final PointF layerPoint = new PointF();
    public boolean notifyLayerChange = true;
    /**
     * 2.6 times iconSize, kept as whole pixels; the margin band around contentBounds that holds
     * the icons.
     */
    public float handleSize;
    public ScaleGestureDetector scaleDetector;

    public int dashColor = Color.WHITE;
    public float guideStrokeWidth;
    /**
     * Turns snapping on; read from lcv_stick with a default of true.
     */
    public boolean stickMove = true;
    /**
     * Up to two guide segments as {x0, y0, x1, y1} in overlay pixels: index 0 is a vertical guide
     * from an x snap, index 1 a horizontal guide from a y snap; null means no line.
     */
    public float[][] guideLines = new float[2][];
    public String hintText;//编辑提示文字
    /**
     * Raw screen point where the current drag was anchored; (0,0) marks a lost anchor, set after a
     * finger lifts, so onScroll re-anchors.
     */
    public PointF prePoint = new PointF(), currentPoint = new PointF();

    public ImageView rotateIcon, zoomIcon, moveIcon, deepIcon, lockIcon, disabledIcon;
    /**
     * Null when snapping is off, nothing is selected or the page has no size; rebuilt at each
     * gesture begin.
     */
    public SnapAligner alignmentHelper;


    public LayerControlView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public LayerControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LayerControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Icon is iconSize square with 1/8 padding and a margin of (handleSize - iconSize)/2 on every
     * side, so its centre lands handleSize/2 from the overlay edge, right on the border corner;
     * e.g. iconSize 108 gives handleSize 280 and margin 86, centre at 86 + 54 = 140.
     */
    public final ImageView createControlIcon(int id, int iconSize) {
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(id);
        LayoutParams lp = new LayoutParams(iconSize, iconSize);
        iv.setPadding(iconSize / 8, iconSize / 8, iconSize / 8, iconSize / 8);
        int padding = (int) ((handleSize - iconSize) / 2F);
        lp.bottomMargin = padding;
        lp.topMargin = padding;
        lp.rightMargin = padding;
        lp.leftMargin = padding;
        addView(iv, lp);
        return iv;
    }

    /**
     * Sizes are set first because createControlIcon reads handleSize.
     */
    public void initView(Context context, AttributeSet attrs) {
        iconSize = MediaUtils.dpToPx(context, 36F);
        handleSize = (int) (iconSize * 2.6F);
        inset = MediaUtils.dpToPx(context, 3F);
        dashLength = MediaUtils.dpToPx(context, 3.6F);
        strokeWidth = MediaUtils.dpToPx(context, 2.2F);
        guideStrokeWidth = MediaUtils.dpToPx(context, 1F);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayerControlView);
            stickMove = typedArray.getBoolean(R.styleable.LayerControlView_lcv_stick, true);
            dashColor = typedArray.getColor(R.styleable.LayerControlView_lcv_dash_color, dashColor);
            typedArray.recycle();
        }

        // Stays hidden until bindLayer gives it a layer.
        setVisibility(View.GONE);
        setClipToPadding(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, this);

        // Text size follows the icon size; centred alignment makes the x passed to drawText the
        // label's midpoint.
        paint.setTextSize(iconSize * 0.30F);
        paint.setTextAlign(Paint.Align.CENTER);

        // Before API 28, hardware drawing does not render setShadowLayer on shapes, so the border
        // shadow needs software drawing here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // Tags double as command names sent by onClick and as gesture ids passed to the layer in
        // onTouchState.
        deepIcon = createControlIcon(R.mipmap.ic_control_deep, iconSize);
        deepIcon.setTag("deep");
        deepIcon.setOnClickListener(this);
        ((LayoutParams) deepIcon.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;

        lockIcon = createControlIcon(R.mipmap.ic_control_lock, iconSize);
        lockIcon.setTag("lock");
        lockIcon.setVisibility(View.GONE);
        lockIcon.setOnClickListener(this);
        ((LayoutParams) lockIcon.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.LEFT;

        disabledIcon = createControlIcon(R.mipmap.ic_control_disabled, iconSize);
        disabledIcon.setTag("disabled");
        disabledIcon.setVisibility(View.GONE);
        disabledIcon.setOnClickListener(this);
        ((LayoutParams) disabledIcon.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;

        zoomIcon = createControlIcon(R.mipmap.ic_control_zoom, iconSize);
        zoomIcon.setTag("zoom");
        // The zoom, move and rotate icons are drag handles whose listeners call back into
        // onTransform, onTouchState and onRotate.
        zoomIcon.setOnTouchListener(new LayerResizeListener(this));
        ((LayoutParams) zoomIcon.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;

        moveIcon = createControlIcon(R.mipmap.ic_control_move, iconSize);
        moveIcon.setTag("move");
        moveIcon.setOnTouchListener(new LayerDragListener(this));
        ((LayoutParams) moveIcon.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        LayoutParams lp = (LayoutParams) moveIcon.getLayoutParams();
        // Zero right margin pins the move icon flush at the right edge, mid-height, rather than
        // centred in a corner cell.
        lp.rightMargin = 0;

        // Its gravity and margin are set later by updateIconLayout according to the border size.
        rotateIcon = createControlIcon(R.mipmap.ic_control_rotate, iconSize);
        rotateIcon.setTag("rotate");
        rotateIcon.setOnTouchListener(new LayerRotateListener(this));

        // Drawing is done in dispatchDraw, which still runs for the children.
        setWillNotDraw(true);//设置自己不用执行ondraw方法
    }

    /**
     * Order matters: the viewport offset must supply scale before updateBounds, and bounds before
     * translation and icon layout; a parentOffset that is null or not two values long leaves the
     * previous offset and scale in place.
     */
    public void bindLayer(DrawingView view, LayerBase layer, int[] parentOffset) {
        if (parentOffset != null && parentOffset.length == 2) {
            updateViewportOffset(view, parentOffset);
        }
        // A group recomputes its bounds only when it becomes newly selected, not on a repeat bind
        // of the same layer.
        if (layer != null && selectedLayer != layer) {
            if (layer instanceof ItemGroup) {
                ((ItemGroup) layer).recomputeBounds();
            }
        }
        selectedLayer = layer;
        if (selectedLayer == null) {
            setVisibility(GONE);
            contentBounds.setEmpty();
            dashBounds.setEmpty();
            updateControlVisibility(null);
        } else {
            updateBounds();
            updateTranslation(selectedLayer.getLayerData().getX(), selectedLayer.getLayerData().getY());
            setRotation(layer.getLayerData().getRotation());
            updateControlVisibility(layer);
            setVisibility(View.VISIBLE);
        }
        // Makes onMeasure size the overlay to the new contentBounds.
        requestLayout();//请求调用onmeasure函数，主要用于刷新界面交互和reset、设置显示后调整大小边界
    }

    public void setStickMove(boolean stickMove) {
        this.stickMove = stickMove;
    }

    public void setNotifyLayerChange(boolean notifyLayerChange) {
        this.notifyLayerChange = notifyLayerChange;
    }

    /**
     * Chooses one of four icon sets: none for no layer or a ShapeHelper; only the lock icon for a
     * locked layer; deep and disabled icons for a disabled layer; otherwise the full handle set
     * with alpha reset to 255, since gesture animations may have faded it.
     */
    public final void updateControlVisibility(LayerBase layer) {
        if (layer == null || layer instanceof ShapeHelper) {
            zoomIcon.setVisibility(GONE);
            rotateIcon.setVisibility(GONE);
            moveIcon.setVisibility(GONE);
            deepIcon.setVisibility(GONE);
            lockIcon.setVisibility(GONE);
            disabledIcon.setVisibility(GONE);
            hintText = null;
        } else {
            if (layer.getLayerData().isLock()) {
                zoomIcon.setVisibility(GONE);
                rotateIcon.setVisibility(GONE);
                moveIcon.setVisibility(GONE);
                deepIcon.setVisibility(GONE);
                lockIcon.setVisibility(VISIBLE);
                disabledIcon.setVisibility(GONE);
                hintText = null;
            } else {
                if (layer.getLayerData().isDisabled()) {
                    zoomIcon.setVisibility(GONE);
                    rotateIcon.setVisibility(GONE);
                    moveIcon.setVisibility(GONE);
                    deepIcon.setVisibility(View.VISIBLE);
                    lockIcon.setVisibility(GONE);
                    disabledIcon.setVisibility(View.VISIBLE);
                } else {
                    // The zoom image shows whether the aspect ratio is locked.
                    this.zoomIcon.setImageResource(layer.getLayerData().isLockScale() ? R.mipmap.ic_control_zoom : R.mipmap.ic_control_zoom_2);
                    this.rotateIcon.setVisibility(VISIBLE);
                    this.zoomIcon.setVisibility(VISIBLE);
                    this.moveIcon.setVisibility(VISIBLE);
                    this.deepIcon.setVisibility(VISIBLE);
                    this.lockIcon.setVisibility(GONE);
                    this.disabledIcon.setVisibility(GONE);
                    this.zoomIcon.setImageAlpha(255);
                    this.moveIcon.setImageAlpha(255);
                    this.deepIcon.setImageAlpha(255);
                    this.rotateIcon.setImageAlpha(255);
                }

                // Hint text depends only on the layer type, so a disabled image or text layer
                // still shows it.
                if (layer instanceof ImageLayer || layer instanceof ImageLayer2) {
                    hintText = getResources().getString(R.string.string_msg_layer_double_edit_image);
                } else if (layer instanceof TextElement || layer instanceof QrCodeLayer) {
                    hintText = getResources().getString(R.string.string_msg_layer_double_edit_text);
                } else {
                    hintText = null;
                }
            }
        }

        // Widens the text bounds by 1.28 times and heightens them by 1 times their height as
        // bubble padding; e.g. a 20 px tall text gains 25 px width and 20 px height.
        if (TextUtils.isEmpty(hintText)) {
            labelBounds.setEmpty();
        } else {
            paint.getTextBounds(hintText, 0, hintText.length(), labelBounds);
            labelBounds.right = (int) (labelBounds.right + labelBounds.height() * 1.28f);
            labelBounds.bottom = (int) (labelBounds.bottom + labelBounds.height() * 1.00f);
        }
        updateIconLayout();
    }

    /**
     * Nothing is repositioned when the view is null or no layer is selected.
     */
    public void onViewportChanged(DrawingView view, int[] parentOffset) {
        if (updateViewportOffset(view, parentOffset)) {
            if (selectedLayer != null) {
                updateBounds();
                updateTranslation(selectedLayer.getLayerData().getX(), selectedLayer.getLayerData().getY());
                requestLayout();
            }
        }
    }

    /**
     * Returns false for a null view, after zeroing offset and scale, and true otherwise;
     * parentOffset must then hold two values. E.g. scaleX 0.5 and renderer scale 2 give scale 1.
     */
    public final boolean updateViewportOffset(DrawingView view, int[] parentOffset) {
        boolean sizeChanged = true;
        if (view == null) {
            offset[1] = 0;
            offset[0] = 0;
            scale = 0;
        } else {
            view.getLocationOnScreen(viewLocation);
            scale = view.getScaleX() * view.getRenderer().getScale();
            offset[0] = viewLocation[0] - parentOffset[0];
            offset[1] = viewLocation[1] - parentOffset[1];
        }
        return view == null ? false : sizeChanged;
    }

    public LayerBase getSelectLayer() {
        return selectedLayer;
    }


    /**
     * 根据选中图层更新边框和组内虚线框
     */
    public final void updateBounds() {
        // E.g. W 200, H 100, scale 1.5 and handleSize 280 give contentBounds (140, 140, 440, 290).
        if (selectedLayer != null) {
            contentBounds.set(0, 0, selectedLayer.getLayerData().getW() * scale, selectedLayer.getLayerData().getH() * scale);
            contentBounds.offset(handleSize / 2F, handleSize / 2F);
            //处理group分组
            if (selectedLayer instanceof ItemGroup) {
                ItemGroup group = ((ItemGroup) selectedLayer);
                // The group gets the border's top-left and scale so it can write dashBounds in the
                // same overlay pixels.
                rotationAngle = group.getSelectedBounds(contentBounds.left, contentBounds.top, scale, dashBounds);//计算虚线宽高
            } else {
                dashBounds.setEmpty(); //为空时跳过虚线计算宽高绘制
            }
        } else {
            contentBounds.setEmpty();
            dashBounds.setEmpty();
        }
    }

    /**
     * Clearing the matches makes drawGuides, which needs hasMatch, stop drawing the lines.
     */
    public final void refreshAlignment() {
        if (alignmentHelper != null && alignmentHelper.isEnabled()) {
            alignmentHelper.clear();
            postInvalidate();
        }
    }

    /**
     * call when changed control bounds
     */
    public final void updateIconLayout() {
        // Only icons not GONE are touched, so the choice made in updateControlVisibility wins;
        // INVISIBLE keeps the icon's layout space. With iconSize 108, a 150x80 border keeps deep
        // visible, shows move because both sides are under 216, and puts rotate at the bottom
        // centre because 80 is not over 108.
        int iconLength = iconSize * 2;
        int iconShowLimit = iconSize;
        if (deepIcon.getVisibility() != GONE) {
            deepIcon.setVisibility(contentBounds.width() < iconShowLimit && contentBounds.height() < iconShowLimit ? INVISIBLE : VISIBLE);
        }
        if (moveIcon.getVisibility() != GONE) {
            // The move handle appears only when both sides are under twice the icon size, and is
            // hidden on larger borders.
            moveIcon.setVisibility(contentBounds.width() < iconLength && contentBounds.height() < iconLength ? VISIBLE : INVISIBLE);
        }
        // Larger borders put the rotate handle in the top-right cell; smaller ones put it
        // bottom-centre with no bottom margin.
        if (contentBounds.width() > iconShowLimit && contentBounds.height() > iconShowLimit) {
            LayoutParams lp = (LayoutParams) rotateIcon.getLayoutParams();
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            LayoutParams lp = (LayoutParams) rotateIcon.getLayoutParams();
            lp.bottomMargin = 0;
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }

    public final void drawSelectionBounds(Canvas canvas) {
        if (selectedLayer == null) {
            return;
        }
        // Corner radius equals the stroke width, with a faint shadow of the same width around the
        // border.
        if (!contentBounds.isEmpty()) {//绘制可点击击变换的边框线
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(strokeWidth, 0, 0, 0x33000000);
            canvas.drawRoundRect(contentBounds, strokeWidth, strokeWidth, paint);
        }
        // The rotation is saved and restored so it affects only the dashed box.
        if (!dashBounds.isEmpty()) {    //绘制组内Group的虚线框，绕轴点旋转
            int save = canvas.save();
            paint.setColor(dashColor);
            paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
            canvas.rotate(rotationAngle, dashBounds.centerX(), dashBounds.centerY());
            canvas.drawRoundRect(dashBounds, dashLength, dashLength, paint);
            canvas.restoreToCount(save);
        }
        // The hint is hidden while a gesture runs.
        if (!isAnimating) {//绘制提示文字
            drawLabel(canvas, paint, 0, 0);
        }
    }

    /**
     * Builds a rounded bubble with a downward pointer: corners of radius 0.2h via cubic curves, a
     * pointer base 2h/5 wide and a tip h/5 below the bubble. The bubble top sits at handleSize/2 -
     * 1.75h, so the tip ends at handleSize/2 - 0.55h, above the border's top edge; the text
     * baseline is at handleSize/2 - 1.06h. The paint is left in FILL style.
     */
    public final void drawLabel(Canvas canvas, Paint paint, float translateX, float translateY) {
        if (!TextUtils.isEmpty(hintText) && !labelBounds.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(128, 0, 0, 0));
            float diag = labelBounds.height() * 0.2F;
            float width = labelBounds.width();
            float height = labelBounds.height();
            labelPath.reset();
            labelPath.moveTo(diag, 0);
            labelPath.lineTo(width - diag, 0);
            labelPath.cubicTo(width - diag, 0, width, 0, width, diag);
            labelPath.lineTo(width, height - diag);
            labelPath.cubicTo(width, height - diag, width, height, width - diag, height);
            labelPath.lineTo(width / 2 + height / 5, height);
            labelPath.lineTo(width / 2, height + height / 5);
            labelPath.lineTo(width / 2 - height / 5, height);
            labelPath.lineTo(diag, height);
            labelPath.cubicTo(diag, height, 0, height, 0, height - diag);
            labelPath.lineTo(0, diag);
            labelPath.cubicTo(0, diag, 0, 0, diag, 0);
            labelPath.close();
            labelPath.offset(contentBounds.centerX() - width / 2F, handleSize / 2 - height * 1.75f);
            canvas.drawPath(labelPath, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(hintText, contentBounds.centerX(), handleSize / 2 - height * 1.06f, paint);
        }
    }

    /**
     * Frame and guides are drawn before the children, so the icons paint on top.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        drawSelectionBounds(canvas);
        drawGuides(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Guide coordinates are in the overlay's own frame; rotating the canvas back by the view's
     * rotation about its centre keeps the guides axis-aligned on screen while the overlay itself
     * is rotated.
     */
    public final void drawGuides(Canvas canvas) {
        if (alignmentHelper == null || !alignmentHelper.hasMatch()) {
            return;
        }
        paint.setStrokeWidth(guideStrokeWidth);
        paint.setColor(0xFFFF5A5A);
        int saveCount = canvas.save();
        canvas.rotate(-getRotation(), canvas.getWidth() / 2F, canvas.getHeight() / 2F);
        float[] row = guideLines[0];
        if (row != null) {
            canvas.drawLine(row[0], row[1], row[2], row[3], paint);
        }
        row = guideLines[1];
        if (row != null) {
            canvas.drawLine(row[0], row[1], row[2], row[3], paint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public RectF getLayerLocationRect() {
        ImageStyle data = selectedLayer == null ? null : selectedLayer.getLayerData();
        if (data == null) {
            return new RectF();
        }
        RectF rect = new RectF(0f, 0f, data.getW() * scale, data.getH() * scale);
        rect.offset(data.getX() * scale, data.getY() * scale);
        return rect;
    }

    @Override
    public float getLayerLocationRotation() {
        return selectedLayer == null ? 0.0f : selectedLayer.getLayerData().getRotation();
    }

    @Override
    public float[] getLayerLocationCenter() {
        ImageStyle layerData = selectedLayer == null ? null : selectedLayer.getLayerData();
        return layerData == null ? new float[]{0.0f, 0.0f} :
                new float[]{
                        viewLocation[0] + layerData.getX() * scale + layerData.getW() * scale / 2f,
                        viewLocation[1] + layerData.getY() * scale + layerData.getH() * scale / 2f};
    }

    @Override
    public boolean isLayerDisabled() {
        return selectedLayer != null && selectedLayer.getLayerData().isDisabled();
    }

    @Override
    public void onTouchState(View view, int state) {
        // ACTION_DOWN begins a gesture and ACTION_UP ends it. isAnimating stops a second begin
        // from running until the end.
        if ((state == MotionEvent.ACTION_DOWN) && !isAnimating) {
            // A null view means a drag on the body, treated as "move".
            String id = view == null ? "move" : view.getTag() + "";
            // 移动，或未旋转时的缩放
            if ("move".equals(id)
                    || ("zoom".equals(id) && Math.abs(selectedLayer.getLayerData().getRotation() + 0.05 - 0.05) < 0.02)) {
                ViewParent parent = getParent();
                if (parent != null && parent instanceof DrawingViewContainer) {
                    LayeredPage model = ((DrawingViewContainer) parent).getLayerModel();
                    if (model != null) {
                        buildAlignmentHelper(model);
                    }
                }
            }

            if (selectedLayer != null) {
                selectedLayer.updateIndex(id, state);
            }
            isAnimating = true;
            // Over 200 ms, fades every handle except the touched one to alpha 0; a body drag, with
            // a null view, fades all four.
            ObjectAnimator.ofInt(zoomIcon, "imageAlpha", new int[]{zoomIcon.getImageAlpha(), view == zoomIcon ? 255 : 0}).setDuration(200).start();
            ObjectAnimator.ofInt(moveIcon, "imageAlpha", new int[]{moveIcon.getImageAlpha(), view == moveIcon ? 255 : 0}).setDuration(200).start();
            ObjectAnimator.ofInt(deepIcon, "imageAlpha", new int[]{deepIcon.getImageAlpha(), view == deepIcon ? 255 : 0}).setDuration(200).start();
            ObjectAnimator.ofInt(rotateIcon, "imageAlpha", new int[]{rotateIcon.getImageAlpha(), view == rotateIcon ? 255 : 0}).setDuration(200).start();
        } else if (state == MotionEvent.ACTION_UP && isAnimating) {
            isAnimating = false;
            // Icon placement and alpha are restored first, then the layer hears the end and the
            // snap guides are cleared.
            updateIconLayout();
            if (zoomIcon.getImageAlpha() != 255) {
                ObjectAnimator
                        .ofInt(zoomIcon, "imageAlpha", new int[]{zoomIcon.getImageAlpha(), 255})
                        .setDuration(200)
                        .start();
            }
            if (moveIcon.getImageAlpha() != 255) {
                ObjectAnimator.ofInt(moveIcon, "imageAlpha", new int[]{moveIcon.getImageAlpha(), 255}).setDuration(200).start();
            }
            if (deepIcon.getImageAlpha() != 255) {
                ObjectAnimator.ofInt(deepIcon, "imageAlpha", new int[]{deepIcon.getImageAlpha(), 255}).setDuration(200).start();
            }
            if (rotateIcon.getImageAlpha() != 255) {
                ObjectAnimator.ofInt(rotateIcon, "imageAlpha", new int[]{rotateIcon.getImageAlpha(), 255}).setDuration(200).start();
            }
            if (selectedLayer != null) {
                selectedLayer.updateIndex(view == null ? "move" : view.getTag() + "", state);
            }
            refreshAlignment();
        }
    }

    @Override
    public boolean isKeepAspect() {
        return selectedLayer != null && selectedLayer.getLayerData().isLockScale();
    }

    /**
     * Resize values arrive in view pixels and are divided by scale into layer units; the first
     * pair is used as the layer position, since resize and updateTranslation take it as x,y and
     * snapping tests x + w as the far edge.
     */
    @Override
    public void onTransform(int mode, float centerX, float centerY, float w, float h) {
        // ACTION_UP only reports a size event to the layer and changes nothing.
        if (mode == MotionEvent.ACTION_UP) {
            selectedLayer.updateIndex("size", 1);
        } else if (selectedLayer != null && !(w < Math.min(iconSize / 2F, selectedLayer.getLayerData().getW() * scale)) && !(h < Math.min(iconSize / 2F, selectedLayer.getLayerData().getH() * scale))) {
            centerX /= scale;
            centerY /= scale;
            w /= scale;
            h /= scale;
            if (stickMove && alignmentHelper != null && alignmentHelper.isEnabled()) {
                ImageStyle data = selectedLayer.getLayerData();
                float rotation = data.getRotation() + 0.05f;
                // Shifting by 0.05 before the modulo makes 360 count as zero: 360.05 % 360 - 0.05
                // = 0, and -0.01 gives |0.04 - 0.05| = 0.01, both below 0.02, so snapping applies.
                float absDegrees = Math.abs(rotation % 360 - 0.05f);
                if (data.isLockScale()) {
                    if (absDegrees < .02f) {
                        float ratio = w / h;
                        // With a locked ratio, an x snap is tried first, and only if it misses is
                        // a y snap tried.
                        float delta = alignmentHelper.findSnap(0, centerX + w, centerX);
                        if (Math.abs(delta) > 0.00001 && alignmentHelper.getMatches()[0] != null) {
                            // When the matched line lies left of the layer centre, the correction
                            // is reversed.
                            if (alignmentHelper.getMatches()[0].getPosition() < data.getCenterX()) {
                                delta *= -1;
                            }
                            // The change is split across both sides so the centre stays fixed, and
                            // the other axis follows by the ratio; e.g. w 200, h 100, delta 4
                            // gives w 192 and x + 4, then delta 2 gives h 96 and y + 2.
                            w -= 2 * delta;
                            centerX += delta;
                            delta /= ratio;
                            h -= 2 * delta;
                            centerY += delta;
                        } else {
                            delta = alignmentHelper.findSnap(1, centerY + h, centerY);
                            if (Math.abs(delta) > 0.00001 && alignmentHelper.getMatches()[1] != null) {
                                if (alignmentHelper.getMatches()[1].getPosition() < data.getCenterY()) {
                                    delta *= -1;
                                }
                                h -= 2 * delta;
                                centerY += delta;
                                delta *= ratio;
                                w -= 2 * delta;
                                centerX += delta;
                            }
                        }
                        SnapAligner.SnapMatch[] matches = alignmentHelper.getMatches();
                        updateGuideLine(0, data, matches[0], centerX);
                        updateGuideLine(1, data, matches[1], centerY);
                    }
                } else {
                    if (absDegrees < .02f) {
                        // Without a locked ratio, each axis snaps on its own and only the far edge
                        // moves.
                        w -= alignmentHelper.findSnap(0, centerX + w);
                        h -= alignmentHelper.findSnap(1, centerY + h);
                        SnapAligner.SnapMatch[] matches = alignmentHelper.getMatches();
                        updateGuideLine(0, selectedLayer.getLayerData(), matches[0], centerX);
                        updateGuideLine(1, selectedLayer.getLayerData(), matches[1], centerY);
                    }
                }
            }
            // The layer is resized first; updateBounds and translation then read the new size.
            selectedLayer.resize(centerX, centerY, w, h);
            updateBounds();
            updateTranslation(centerX, centerY);
            requestLayout();
            selectedLayer.markDirty(true);
            if (notifyLayerChange) {
                ViewParent parent = getParent();
                if (parent != null && parent instanceof DrawingViewContainer) {
                    ((DrawingViewContainer) parent).invalidateHint();
                }
            }
        }
    }

    /**
     * Builds the segment in layer units relative to the layer's top-left, then turns it into
     * overlay pixels with value * scale + handleSize/2. delta is the matched position minus the
     * layer's new coordinate, so the guide lies on the target line.
     */
    public final void updateGuideLine(@IntRange(from = 0, to = 1) int index, @NonNull ImageStyle currentPos, SnapAligner.SnapMatch snapMatch, float nv) {
        if (snapMatch == null) {
            guideLines[index] = null;
        } else {
            float delta = snapMatch.getPosition() - nv;
            float inset = handleSize / 2f;
            // Six-value lines (centre plus two corners) draw a guide spanning both the layer and
            // the target; shorter ones, centre only, draw from the layer centre to the target
            // centre.
            boolean rotate90 = snapMatch.getLine().length != 6;
            if (index == 0) {
                if (rotate90) {
                    guideLines[0] = new float[]{
                            delta,
                            currentPos.getCenterY() - currentPos.getY(),
                            delta,
                            snapMatch.getLine()[1] - currentPos.getY(),
                    };
                } else {
                    // Spans from min(0, H, target top - y) to max(0, H, target bottom - y), so
                    // both the layer and the matched box are covered.
                    guideLines[0] = new float[]{
                            delta,
                            Math.min(0, Math.min(currentPos.getH(), Math.min(snapMatch.getLine()[3], snapMatch.getLine()[5]) - currentPos.getY())),
                            delta,
                            Math.max(0, Math.max(currentPos.getH(), Math.max(snapMatch.getLine()[3], snapMatch.getLine()[5]) - currentPos.getY())),
                    };
                }
            } else {
                if (rotate90) {
                    guideLines[1] = new float[]{
                            currentPos.getCenterX() - currentPos.getX(),
                            0,
                            snapMatch.getLine()[0] - currentPos.getX(),
                            0,
                    };
                } else {
                    guideLines[1] = new float[]{
                            Math.min(0, Math.min(currentPos.getW(), Math.min(snapMatch.getLine()[2], snapMatch.getLine()[4]) - currentPos.getX())),
                            delta,
                            Math.max(0, Math.max(currentPos.getW(), Math.max(snapMatch.getLine()[2], snapMatch.getLine()[4]) - currentPos.getX())),
                            delta,
                    };
                }
            }

            // Writes the fixed coordinate into both endpoints (x0 and x1 for index 0, y0 and y1
            // for index 1); e.g. delta 5, scale 2, handleSize 280 gives 150.
            guideLines[index][index + 2] = (guideLines[index][index] = delta * scale + inset);
            guideLines[index][1 - index] = guideLines[index][1 - index] * scale + inset;
            float end = guideLines[index][3 - index] * scale + inset;
            guideLines[index][3 - index] = end;
            if (rotate90) {
                // Centre-to-centre guides are extended by half an icon past each end.
                guideLines[index][1 - index] = guideLines[index][1 - index] - iconSize * (guideLines[index][1 - index] < end ? 0.5f : -0.5f);
                guideLines[index][3 - index] = guideLines[index][3 - index] + iconSize * (guideLines[index][1 - index] < end ? 0.5f : -0.5f);
            }
        }
    }

    /**
     * The page rectangle (centre and corners) is added first, then each other layer, skipping the
     * selection and any member of a selected GroupLayer. A threshold of 6/scale layer units is 6
     * view pixels; e.g. scale 2 gives 3 units.
     */
    public final void buildAlignmentHelper(LayeredPage model) {
        if (!stickMove || selectedLayer == null || model == null || !model.hasSize()) {
            alignmentHelper = null;
            return;
        }
        if (alignmentHelper == null) {
            alignmentHelper = new SnapAligner();
        } else {
            alignmentHelper.clear();
        }
        alignmentHelper.setThreshold(6f / scale)
                .addLine(model.getPageWidth() / 2, model.getHeight() / 2, 0, 0, model.getPageWidth(), model.getHeight());
        for (LayerBase layer : model.getLayers()) {
            if (layer == null || layer == selectedLayer ||
                    ((selectedLayer instanceof GroupLayer) &&
                            ((GroupLayer) selectedLayer).containsLayer(layer))) {
                continue;
            }
            alignmentHelper.addLine(buildSnapPoints(layer.getLayerData()));
        }
    }

    public final float[] buildSnapPoints(ImageStyle data) {
        // Layers rotated by 1 degree or more give only their centre, a two-value line that
        // updateGuideLine draws centre to centre.
        if (Math.abs(data.getRotation()) < 1) {
            return new float[]{
                    data.getCenterX(), data.getCenterY(),
                    data.getX(), data.getY(),
                    data.getX() + data.getW(), data.getY() + data.getH(),
            };
        }
        return new float[]{data.getCenterX(), data.getCenterY()};
    }

    @Override
    public void onRotate(int mode, float degrees) {
        if (selectedLayer != null) {
            // 直接更新图层和边框角度
            selectedLayer.getLayerData().setRotation(degrees);
            // The overlay takes its angle from the value read back from the data, not from the
            // argument.
            setRotation(selectedLayer.getLayerData().getRotation());
            selectedLayer.markDirty(true);
            if (notifyLayerChange) {
                ViewParent parent = getParent();
                if (parent != null && parent instanceof DrawingViewContainer) {
                    ((DrawingViewContainer) parent).invalidateHint();
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewSize.set(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        final int viewChildCount = getChildCount();
        for (int i = 0; i < viewChildCount; i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
        }
        if (!contentBounds.isEmpty()) {
            int width = (int) (contentBounds.width() + handleSize);
            int height = (int) (contentBounds.height() + handleSize);
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    public void onClick(View v) {//图标的点击反馈
        ViewParent parent = getParent();
        if (parent != null && parent instanceof DrawingViewContainer) {
            LayerListener listener = ((DrawingViewContainer) parent).getLayerTouchListener();
            if (listener != null) {
                listener.onLayerCommand(selectedLayer, v == null ? "click" : v.getTag() + "");
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Anchors the drag in raw screen coordinates so overlay rotation and translation do not
        // skew finger travel.
        if (selectedLayer != null) {
            layerPoint.set(selectedLayer.getLayerData().getX(), selectedLayer.getLayerData().getY());
            prePoint.set(e.getRawX(), e.getRawY());
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        ViewParent parent = getParent();
        // Taps are passed to the parent when it is itself a gesture listener.
        if (parent != null && parent instanceof GestureDetector.OnGestureListener) {
            ((GestureDetector.OnGestureListener) parent).onSingleTapUp(e);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (selectedLayer != null && !selectedLayer.getLayerData().isDisabled()) {
            // A (0,0) anchor, set after a finger lifts, is re-anchored at the current point and
            // this step skipped, so the layer does not jump.
            if (Math.abs(prePoint.x) < 0.001 && Math.abs(prePoint.y) < 0.001) {
                layerPoint.set(selectedLayer.getLayerData().getX(), selectedLayer.getLayerData().getY());
                prePoint.set(e2.getRawX(), e2.getRawY());
                return false;
            }
            // The gesture begin state starts once a scroll step is larger than 5 px in either direction.
            if ((Math.abs(distanceX) > 5 || Math.abs(distanceY) > 5) && !isAnimating) {
                onTouchState(null, MotionEvent.ACTION_DOWN);
            }

            ImageStyle data = selectedLayer.getLayerData();
            if (stickMove && alignmentHelper != null && alignmentHelper.isEnabled()) {
                // True when rotation is more than 0.2 degrees away from a multiple of 360;
                // clampCoordinate then snaps the centre only.
                boolean isNotRotate = Math.abs(data.getRotation() % 360) > 0.2f;
                // The new position is the anchor plus total finger travel over scale; e.g. anchor
                // x 100, finger moved 60 px, scale 2 gives 130, then minus any snap offset.
                data.setX(clampCoordinate(0, layerPoint.x + (e2.getRawX() - prePoint.x) / scale, data.getW(), isNotRotate));
                data.setY(clampCoordinate(1, layerPoint.y + (e2.getRawY() - prePoint.y) / scale, data.getH(), isNotRotate));
                SnapAligner.SnapMatch[] matches = alignmentHelper.getMatches();
                updateGuideLine(0, data, matches[0], data.getX());
                updateGuideLine(1, data, matches[1], data.getY());
                postInvalidate();
            } else {
                data.setX(layerPoint.x + (e2.getRawX() - prePoint.x) / scale);
                data.setY(layerPoint.y + (e2.getRawY() - prePoint.y) / scale);
            }
            selectedLayer.invalidate();
            //触发移动图层的坐标更新
            updateTranslation(data.getX(), data.getY());
            if (notifyLayerChange) {
                ViewParent parent = getParent();
                if (parent != null && parent instanceof DrawingViewContainer) {
                    ((DrawingViewContainer) parent).invalidateHint();
                }
            }
        }
        return false;
    }

    /**
     * Subtracts the snap offset from pv; for rotated layers only the centre pv + length/2 is
     * tested, otherwise both edges pv and pv + length are passed too.
     */
    public final float clampCoordinate(int index, float pv, float length, boolean isNotRotate) {
        return pv - (isNotRotate ? alignmentHelper.findSnap(index, pv + length / 2F) : alignmentHelper.findSnap(index, pv + length / 2F, pv, pv + length));
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        super.onTouchEvent(e);
        // No layer, a ShapeHelper, or a locked or disabled layer lets touches pass through.
        if (selectedLayer == null || selectedLayer instanceof ShapeHelper || selectedLayer.getLayerData().isLock() || selectedLayer.getLayerData().isDisabled()) {
            return false;
        }
        // A down outside the border is not consumed, so the touch reaches views below.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && !contentBounds.contains(e.getX(), e.getY())) {
            return false;
        } else if (e.getPointerCount() == 1) {//调整移动单指时的触摸判断手势
            // One pointer feeds drag detection and several feed scaling, so the layer does not
            // move while two fingers are down.
            gestureDetector.onTouchEvent(e);
        } else {//调整缩放双指时的触摸判断手势
            scaleDetector.onTouchEvent(e);
        }
        if (e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Clearing the anchor makes the next onScroll re-anchor at the remaining finger.
            prePoint.set(0, 0); // 恢复初始值
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && e.getPointerCount() == 1) {
            onTouchState(null, MotionEvent.ACTION_UP);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (selectedLayer != null && detector.isInProgress() && !selectedLayer.getLayerData().isDisabled()) {
            // The focus point as a fraction of the border, both in overlay pixels.
            float cx = (detector.getFocusX() - contentBounds.left) / contentBounds.width();
            float cy = (detector.getFocusY() - contentBounds.top) / contentBounds.height();
            //重新更新宽高,x,y使双指缩放正常
            ImageStyle data = selectedLayer.getLayerData();
            float factor = detector.getScaleFactor();
            float width = data.getW() * factor;
            float height = data.getH() * factor;
            // Shifting by that fraction of the size change keeps the focus point fixed; e.g. W
            // 200, factor 1.1, cx 0.5 gives W 220 and x - 10.
            float x = data.getX() + cx * (data.getW() - width);
            float y = data.getY() + cy * (data.getH() - height);//对x,y也重新计算下缩放后运动效果的变化参数
            selectedLayer.resize(x, y, width, height);
            updateBounds();
            updateTranslation(data.getX(), data.getY());
            requestLayout();
            selectedLayer.markDirty(true);
            if (notifyLayerChange) {
                ViewParent parent = getParent();
                if (parent != null && parent instanceof DrawingViewContainer) {
                    ((DrawingViewContainer) parent).invalidateHint();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false stops a pinch on a disabled layer or when nothing is selected.
        return selectedLayer != null && !selectedLayer.getLayerData().isDisabled();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Places the overlay so the border's top-left lands on the layer's position: offset + x*scale
     * - handleSize/2; e.g. offset 0, x 50, scale 2, handleSize 280 gives -40.
     */
    public final void updateTranslation(float tx, float ty) {
        setTranslationX(offset[0] + tx * scale - handleSize / 2F);
        setTranslationY(offset[1] + ty * scale - handleSize / 2F);
    }
}
