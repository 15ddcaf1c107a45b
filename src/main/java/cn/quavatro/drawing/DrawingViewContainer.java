/*
 * Hosts a DrawingView, plus an optional LayerControlView and LayerHintView, and turns touch input
 * into zoom, pan, tap, long-press and rubber-band selection on the drawing. Two pointers drive the
 * scale detector, one pointer drives the gesture detector, and select mode sends events to
 * handleSelectTouch instead. Zoom and pan change only the drawing view's scale and translation.
 * After each change the overlays are re-anchored against viewLocation, the container's padded
 * screen origin kept by updateContentOffset. fitScale is recomputed when size or translation
 * changes and is the target that animateScaleReset returns to when content is lost off-screen or
 * shrunk too far. validate and apply save and restore scale, translation and fitScale through a
 * shared map.
 */
package cn.quavatro.drawing;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.layers.LayeredPage;
import app.layer.TextStyle;
import app.media.ViewLayerListener;
import app.render.GroupLayer;
import app.render.ItemGroup;
import app.render.LayerBase;
import app.render.LayerListener;
import app.render.LayerUtils;
import statesave.StateCallback;

import model.ImageStyle;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文档渲染容器
 * 包含渲染View和图层控制View
 */
public class DrawingViewContainer extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, StateCallback {

    /**
     * Found among the children in onFinishInflate; inflation fails without it, and most methods
     * return early while it is null.
     */
    public DrawingView drawingView;
    /**
     * The container's screen position shifted by its left and top padding, filled by
     * updateContentOffset and handed to both overlays as their anchor origin.
     */
    public final int[] viewLocation = new int[2];
    /**
     * True only when the drawing view had no layer type at inflate time; enableHardwareLayer and
     * disableHardwareLayer do nothing otherwise.
     */
    public boolean useHardwareLayer;

    //最大放大倍率
    public final static float MAX_SCALE = 8.0f;
    /**
     * Relative to fitScale: onScaleEnd animates back once the scale drops below fitScale *
     * minScale, for example below 0.6 when fitScale is 1.
     */
    public final static float MIN_SCALE = 0.6f;
    public LayerControlView layerControlView;
    public float maxScale=MAX_SCALE;
    public float minScale=MIN_SCALE;
    /**
     * Scale at which the drawing view fits the padded container, as computed by computeFitScale;
     * animateScaleReset returns to it.
     */
    public float fitScale = 1;
    public LayerHintView layerHintView;
    /**
     * Scratch buffers for screen positions, refilled before each use so that positions relative to
     * the container can be computed.
     */
    public int[] drawingLocation = {0, 0};
    public int[] containerLocation = {0, 0};
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * Unscaled drawing-view size captured at scale begin and used by the focus correction in
     * onScale.
     */
    public Point contentSize = new Point();
    public int touchMode = 0; //0 触摸停止 1 拖动 2 缩放
    /**
     * Drawing scale at onScaleBegin; onScale multiplies it by the detector's factor, which is
     * cumulative since the gesture started.
     */
    public float gestureBaseScale;
    public LayerListener layerTouchListener;
    public boolean selectMode = false;
    /**
     * selectRect holds container coordinates and may be unsorted while dragging; clipRect is a
     * reused sorted copy used only while drawing.
     */
    public RectF selectRect, clipRect;

    public boolean defaultFlag = true;

    /**
     * Every constructor ends in initView, so both detectors exist before any touch arrives.
     */
    public DrawingViewContainer(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public DrawingViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DrawingViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Static accessors that HintBlinkTask uses to read and replace the container's views.
     */
    public static LayerControlView layerControlViewOf(DrawingViewContainer container) {
        return container.layerControlView;
    }

    public static LayerHintView layerHintViewOf(DrawingViewContainer container) {
        return container.layerHintView;
    }

    public static DrawingView drawingViewOf(DrawingViewContainer container) {
        return container.drawingView;
    }

    public static void setLayerHintViewOf(DrawingViewContainer container, LayerHintView layerHintView) {
        container.layerHintView = layerHintView;
    }

    /**
     * Redraws the layer hints, if there is a hint view.
     */
    public void invalidateHint() {
        if (layerHintView != null) {
            layerHintView.invalidate();
        }
    }

    public static void refreshOffsetOf(DrawingViewContainer container) {
        container.updateContentOffset();
    }

    public void initView(Context context, AttributeSet attrs) {
        // The container is the listener for both detectors, so the callbacks below receive their
        // events.
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, this);
        // With clipping off, a zoomed or translated drawing view and the overlays can draw beyond
        // the container's bounds.
        setClipToPadding(false);
        setClipChildren(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        final int count = getChildCount();
        // The scan stops once both views are found; without a LayerControlView it runs to the end,
        // so a later DrawingView child replaces an earlier one.
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof DrawingView) {
                drawingView = (DrawingView) view;
            } else if (view instanceof LayerControlView) {
                layerControlView = (LayerControlView) view;
            }
            if (drawingView != null && layerControlView != null) {
                break;
            }
        }
        if (drawingView == null) {
            throw new RuntimeException("DrawingViewContainer 至少包含一个DrawingView");
        }
        // Stacking order is the control view (99) above the hint view (9, set in HintBlinkTask)
        // above the drawing view (1).
        drawingView.setZ(1);
        if (layerControlView != null) {
            layerControlView.setZ(99);
        }
        useHardwareLayer = drawingView.getLayerType() == View.LAYER_TYPE_NONE;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus can follow a change in screen position, so the overlay anchor is
        // refreshed.
        if (hasWindowFocus) {
            updateContentOffset();
        }
    }

    public DrawingView getDrawingView() {
        return drawingView;
    }

    public LayeredPage getLayerModel() {
        return drawingView == null ? null : drawingView.getRenderer();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //校正数据
        post(() -> updateAfterResize(w, h));
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean select) {
        // Acts only when the mode actually changes and a drawing view exists; entering select mode
        // first clears the current layer selection.
        if (drawingView != null && selectMode != select) {
            if (select) {
                //取消掉选择的图层
                selectLayer(null);
            }
            selectMode = select;
            postInvalidate();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the select-mode dim fill covers them, except inside the
        // selection rectangle.
        super.dispatchDraw(canvas);
        if (selectMode) {
            if (selectRect != null) {
                if (clipRect == null) {
                    clipRect = new RectF(selectRect);
                } else {
                    clipRect.set(selectRect);
                }
                // Sorting lets a drag in any direction clip correctly; a drag from (300, 200) to
                // (100, 50) becomes left 100, top 50, right 300, bottom 200.
                clipRect.sort();
                // A tap without movement gives an empty rectangle, so nothing is cut out and the
                // whole container is dimmed.
                if (!clipRect.isEmpty()) {
                    canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
                }
            }
            canvas.drawColor(0x66000000);
        }
    }

    public LayerListener getLayerTouchListener() {
        return layerTouchListener;
    }

    public void setLayerTouchListener(LayerListener layerTouchListener) {
        this.layerTouchListener = layerTouchListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * 触摸手指抬起后检测位置
     */
    public final void settleZoom() {
        // Runs on a single-pointer ACTION_UP. Adding twice the container's own translation to its
        // size gives the area the content is tested against.
        if (drawingView == null) {
            return;
        }
        float _x = getTranslationX(), _y = getTranslationY();
        float pw = getWidth() + 2 * _x, ph = getHeight() + 2 * _y, cw = drawingView.getWidth(), ch = drawingView.getHeight();
        // With no measured sizes the check cannot run, so only the pan's hardware layer is
        // dropped.
        if (pw < 1 || ph < 1 || cw < 1 || ch < 1) {
            disableHardwareLayer();
            return;
        }
        drawingView.getLocationOnScreen(drawingLocation);
        getLocationOnScreen(containerLocation);
        // getLocationOnScreen reports the drawing view's position after scale and translation, so
        // l and t are its visible top-left edge relative to the container, and r and b add the
        // scaled size.
        float l = drawingLocation[0] - containerLocation[0] + _x;
        float t = drawingLocation[1] - containerLocation[1] + _y;
        float r = l + cw * drawingView.getScaleX();
        float b = t + ch * drawingView.getScaleY();
        // The min is cast to int before dividing, so this is integer division: a 1000 x 1600 area
        // gives minVisible = 62. The content snaps back when fewer than minVisible pixels of it
        // remain inside the area on any side.
        float minVisible = (int) Math.min(pw, ph) / 16;
        // For example, with minVisible 62, content whose right edge sits at x = 40 fails the check
        // and animates back to the fit.
        if (r < minVisible || b < minVisible || (pw - l) < minVisible || (ph - t) < minVisible) {
            //图片全部出界外
            animateScaleReset();
        } else {
            disableHardwareLayer();
        }

    }

    /**
     * 恢复缩放到原始比例
     */
    public final void animateScaleReset() {
        if (drawingView == null) {
            return;
        }
        // scaleGap is the gap from the current scale to fitScale. For example, fitScale 1 and
        // scale 3 give scaleGap = -2.
        float startX = drawingView.getTranslationX(), startY = drawingView.getTranslationY(), scaleGap = fitScale - drawingView.getScaleX();
        // The animated value runs from 1 to 0 over 280 ms, so each frame in onScaleAnimationUpdate
        // moves from the captured start state toward fitScale with zero translation.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        if (useHardwareLayer) {
            // The listener is attached only when hardware-layer toggling is enabled for this
            // drawing view.
            animator.addListener(new ViewLayerListener(drawingView));
        }
        animator.addUpdateListener((v) -> onScaleAnimationUpdate(scaleGap, startX, startY, v));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(280).start();
    }

    public final void onScaleAnimationUpdate(float scaleGap, float x, float y, ValueAnimator v) {
        // scaleGap is the gap captured in animateScaleReset. With gap -2, fitScale 1 and fraction
        // 0.5, the view is at scale 2 with half its starting translation.
        float fraction = (float) v.getAnimatedValue();
        float sc = fitScale - scaleGap * fraction;
        drawingView.setScaleX(sc);
        drawingView.setScaleY(sc);
        // Translation shrinks linearly toward 0, so at the end the drawing view is centered at
        // fitScale.
        float _x = x * fraction, _y = y * fraction;
        drawingView.setTranslationX(_x);
        drawingView.setTranslationY(_y);
        //修正浮层
        refreshOverlayAfterZoom(sc, _x, _y);
    }

    public void refreshOverlayAfterZoom(float scale, float x, float y) {
        // Both overlays read the drawing view's current state and viewLocation; nothing else is
        // recomputed here.
        if (layerControlView != null) {
            layerControlView.onViewportChanged(drawingView, viewLocation);
        }
        if (layerHintView != null) {
            layerHintView.updateAnchor(drawingView, viewLocation);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Only acts while the detector reports a gesture in progress.
        if (!detector.isInProgress() || drawingView == null) {
            return false;
        }
        float currentScale = drawingView.getScaleX();
        float newScale = gestureBaseScale * detector.getScaleFactor();
        // Only the upper bound is enforced during the gesture; scales below the fit are corrected
        // in onScaleEnd.
        if (newScale > maxScale) {
            newScale = maxScale;
        }
        double delta = newScale - currentScale;
        // Changes between -0.001 and 0.0001 are ignored so that tiny jitter causes no layout work.
        if (delta < 0.0001 && delta > -0.001) {
            return false;
        }
        drawingView.setScaleX(newScale);
        drawingView.setScaleY(newScale);
        //重新校正中心点
        drawingView.getLocationOnScreen(drawingLocation);
        getLocationOnScreen(containerLocation);
        // Falls back to the current size if onScaleBegin could not capture it, and gives up while
        // the view is unmeasured.
        if (contentSize.x < 1 || contentSize.y < 1) {
            contentSize.set(drawingView.getWidth(), drawingView.getHeight());
        }
        if (contentSize.x < 1 || contentSize.y < 1) {
            return false;
        }
        float _x = drawingView.getTranslationX();
        // Keeps the pinch focus fixed on the content, with 0.5 treating the view's center as the
        // scaling pivot. Example: width 1000, scale 1 to 2, focus 75% across gives 1000 * (1 - 2)
        // * (0.75 - 0.5) = -250, which cancels the 250 px the focus point would drift.
        _x = _x + contentSize.x * (currentScale - newScale) * ((detector.getFocusX() - (drawingLocation[0] - containerLocation[0])) / (contentSize.x * currentScale) - 0.5f);
        float _y = drawingView.getTranslationY();
        _y = _y + contentSize.y * (currentScale - newScale) * ((detector.getFocusY() - (drawingLocation[1] - containerLocation[1])) / (contentSize.y * currentScale) - 0.5f);
        drawingView.setTranslationX(_x);
        drawingView.setTranslationY(_y);
        refreshOverlayAfterZoom(newScale, _x, _y);
        // Returning false keeps the detector's previous span at the gesture start, so
        // getScaleFactor stays cumulative, as the gestureBaseScale * factor formula needs.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Snapshots the starting scale and content size and turns on the hardware layer for the
        // gesture; returning false without a drawing view declines the gesture.
        if (drawingView != null) {
            enableHardwareLayer();
            gestureBaseScale = drawingView.getScaleX();
            contentSize.set(drawingView.getWidth(), drawingView.getHeight());
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // For example, fitScale 1 and minScale 0.6 reset a gesture that ends at 0.5; otherwise
        // only the hardware layer is dropped.
        if (drawingView != null && drawingView.getScaleX() < fitScale * minScale) {
            animateScaleReset();
        } else {
            disableHardwareLayer();
        }
    }

    public LayerBase getSelectLayer() {
        return layerControlView == null ? null : layerControlView.getSelectLayer();
    }


    public void setStickMove(boolean stickMove) {
        if (layerControlView != null) {
            layerControlView.setStickMove(stickMove);
        }
    }

    /**
     * Maps the raw touch into the drawing view's unscaled coordinates and asks the renderer for
     * the layer there; touches outside the view return null.
     */
    public final LayerBase findLayerAt(MotionEvent e) {
        LayerBase layer = null;
        if (drawingView == null) {
            return null;
        }
        int cw = drawingView.getWidth(), ch = drawingView.getHeight();
        float sc = drawingView.getScaleX();

        int[] loc = new int[2];
        drawingView.getLocationOnScreen(loc);
        //拿到缩放后的原始坐标
        float cx = (e.getRawX() - loc[0] - cw * sc / 2) / sc + cw / 2;
        float cy = (e.getRawY() - loc[1] - ch * sc / 2) / sc + ch / 2;
        // The small tolerance still accepts touches that land exactly on an edge.
        if (cx > -0.0001 && cy > -0.0001 && cx < cw + 0.0001 && cy < ch + 0.0001) {
            layer = drawingView.getRenderer().findLayerAt(cx, cy);
        }
        return layer;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps count only while a single pointer is down; touchMode is 2 during a pinch and 0 with
        // three or more fingers.
        if (touchMode != 1 || drawingView == null) {
            return false;
        }
        //单击事件调用
        LayerBase layer;
        layer = findLayerAt(e);
        // Tapping the layer that is already selected sends "click" instead of reselecting; a group
        // is also rebound so the control view refreshes.
        if (layer != null && layerControlView != null && layerControlView.getSelectLayer() == layer) {
            //选中相同的图层,执行控制器
            if (layerTouchListener != null) {
                layerTouchListener.onLayerCommand(layer, "click");
            }
            if (layer instanceof ItemGroup) {
                //组合图层再次点击
                layerControlView.bindLayer(drawingView, layer, viewLocation);
            }
            return false;
        }
        boolean hasSelect = selectLayer(layer);
        // selectLayer returns false only when a view is missing. Since drawingView is set here,
        // this fallback click fires only without a LayerControlView.
        if (!hasSelect && layer != null && layerTouchListener != null) {
            //未能选中时直接回调点击
            layerTouchListener.onLayerCommand(layer, "click");
        }
        return false;
    }

    /**
     * Group layers are always accepted; other layers must belong to the renderer, and anything
     * else clears the selection. The listener receives the layer that was actually bound, and the
     * result is true even when the selection is cleared.
     */
    public boolean selectLayer(LayerBase layerBase) {
        if (drawingView == null || layerControlView == null) {
            return false;
        }
        boolean hasSel = false;
        if (layerBase != null && (layerBase instanceof GroupLayer || drawingView.getRenderer().hasLayer(layerBase))) {
            hasSel = true;
        }
        if (!hasSel) {
            layerBase = null;
        }
        layerControlView.bindLayer(drawingView, layerBase, viewLocation);
        if (layerTouchListener != null) {
            layerTouchListener.onLayerChanged(layerBase);
        }
        return true;
    }

    public void postSelectLayer(LayerBase layerBase) {
        // Deferred to the next message-loop turn, so the selection is applied after any pending
        // layout.
        post(() -> applySelectLayer(layerBase));
    }

    public final void applySelectLayer(LayerBase layerBase) {
        // With nothing selected, only the hint is re-anchored. The selected layer is rebound only
        // when it matches; any other layer just refreshes the control view's viewport.
        if (layerControlView != null && layerControlView.getSelectLayer() != null) {
            boolean hasSel = false;
            if (layerBase == layerControlView.getSelectLayer()) {
                hasSel = true;
            }
            if (hasSel) {
                layerControlView.bindLayer(drawingView, layerBase, viewLocation);
            } else {
                layerControlView.onViewportChanged(drawingView, viewLocation);
            }
        }
        if (layerHintView != null) {
            layerHintView.updateAnchor(drawingView, viewLocation);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Like taps, long presses count only in single-pointer mode and only report the layer;
        // selection is not changed.
        if (touchMode != 1 || drawingView == null) {
            return;
        }
        LayerBase layer = findLayerAt(e);
        if (layer != null && layerTouchListener != null) {
            //长按图层回调
            layerTouchListener.onLayerCommand(layer, "longClick");
        }
    }

    /**
     * 尺寸变化后重新计算适配比例并更新偏移
     */
    public final void updateAfterResize(int w, int h) {
        computeFitScale(w, h);
        updateContentOffset();
    }

    /**
     * The container's own translation widens the fit area in computeFitScale, so fitScale and the
     * overlay anchor are recomputed on every translation change.
     */
    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        updateFitScale();
        updateContentOffset();
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        updateFitScale();
        updateContentOffset();
    }

    public final boolean updateFitScale() {
        return computeFitScale(getMeasuredWidth(), getMeasuredHeight());
    }

    public final boolean computeFitScale(float w, float h) {
        if (drawingView == null) {
            return false;
        }
        // The padded size grows by twice the container translation, matching the area that
        // settleZoom tests against.
        float pw = w - getPaddingLeft() - getPaddingRight() + getTranslationX() * 2, ph = h - getPaddingTop() - getPaddingBottom() + getTranslationY() * 2;
        float
                ew = drawingView.getMeasuredWidth(), eh = drawingView.getMeasuredHeight();
        // A missing drawingView or unmeasured sizes keep the previous fitScale and return false.
        if (pw < 1 || ph < 1 || ew < 1 || eh < 1) {
            return false;
        }
        // The smaller ratio wins so the whole drawing fits. A 1080 x 1920 area and a 1000 x 2000
        // view give min(1.08, 0.96) = 0.96.
        pw = Math.min(pw / ew, ph / eh);
        fitScale = pw;
        return true;
    }

    public final void updateContentOffset() {
        // Must run before the overlays read viewLocation; every overlay refresh elsewhere relies
        // on the value stored here.
        getLocationOnScreen(viewLocation);
        viewLocation[0] += getPaddingLeft();
        viewLocation[1] += getPaddingTop();
        if (drawingView != null && layerControlView != null) {
            layerControlView.onViewportChanged(drawingView, viewLocation);
        }
        if (layerHintView != null) {
            layerHintView.updateAnchor(drawingView, viewLocation);
        }
    }

    public void onLayerSelected(LayerBase layerBase) {
        if (layerBase != null) {
            layerControlView.getSelectLayer();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the container keeps receiving the whole gesture stream.
        int count = event.getPointerCount();
        if (selectMode) {
            handleSelectTouch(event);
        } else if (count == 2) {
            touchMode = 2;
            scaleDetector.onTouchEvent(event);
        } else if (count == 1) {
            gestureDetector.onTouchEvent(event);
            touchMode = 1;
            int ac = event.getActionMasked();
            if (ac == MotionEvent.ACTION_UP) {
                // A single-pointer release checks whether panned or zoomed content left the
                // screen.
                settleZoom();
            }
        } else {
            touchMode = 0;
        }
        return true;
    }

    /**
     * 选择处理
     */
    public final void handleSelectTouch(MotionEvent event) {
        // MOVE and UP assume a DOWN already created selectRect. UP leaves select mode and commits
        // the selection at once.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Starts a zero-size rectangle at the touch point, which MOVE stretches toward the
                // finger.
                selectRect = new RectF(event.getX(), event.getY(), 0, 0);
                selectRect.right = selectRect.left;
                selectRect.bottom = selectRect.top;
                break;

            case MotionEvent.ACTION_MOVE:
                selectRect.right = event.getX();
                selectRect.bottom = event.getY();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                selectMode = false;
                selectRect.right = event.getX();
                selectRect.bottom = event.getY();
                invalidate();
                commitSelect();
                break;
        }
    }

    /**
     * 确认选择图层
     */
    public final void commitSelect() {
        if (drawingView == null || selectRect == null) {
            return;
        }
        // Sorted first so the containment tests below work for drags in any direction.
        selectRect.sort();
        getLocationOnScreen(containerLocation);
        drawingView.getLocationOnScreen(drawingLocation);
        // Layer data is in renderer units, so both the view's zoom and the renderer's own scale
        // are applied. Example: view scale 2, renderer scale 0.5, layer x 100 and mx 20 give a
        // left edge of 120.
        float drawScale = drawingView.getScaleX() * drawingView.getRenderer().getScale();
        List<LayerBase> selectList = new ArrayList<>();
        // Offset of the drawing view's visible top-left inside the container, matching the
        // coordinates selectRect was built in.
        float mx = drawingLocation[0] - containerLocation[0], my = drawingLocation[1] - containerLocation[1];
        //选中范围图层
        RectF lr = new RectF();
        ImageStyle ed;
        for (int i = 0, len = drawingView.getRenderer().getLayers().size(); i < len; i++) {
            ed = drawingView.getRenderer().getLayers().get(i).getLayerData();
            if (ed == null) {
                continue;
            }
            lr.set(0, 0, ed.getW() * drawScale, ed.getH() * drawScale);
            lr.offset(ed.getX() * drawScale + mx, ed.getY() * drawScale + my);
            //是否完全处于区域内
            if (ed instanceof TextStyle) {
                if (selectRect.contains(lr.centerX(), lr.centerY())) {
                    selectList.add(drawingView.getRenderer().getLayers().get(i));
                }
            } else if (selectRect.contains(lr)) {
                selectList.add(drawingView.getRenderer().getLayers().get(i));
            }
        }
        //退出选择模式
        selectMode = false;
        selectRect = null;
        //选中图层
        selectLayer(LayerUtils.combineLayers(selectList));
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Panning happens only with a single pointer; settleZoom on release drops the hardware
        // layer or animates the content back.
        if (touchMode != 1 || drawingView == null) {
            return false;
        }
        enableHardwareLayer();
        // GestureDetector's distance is previous position minus current, so subtracting it moves
        // the content with the finger.
        final float _x = drawingView.getTranslationX() - distanceX;
        final float _y = drawingView.getTranslationY() - distanceY;
        drawingView.setTranslationX(_x);
        drawingView.setTranslationY(_y);
        refreshOverlayAfterScroll(_x, _y);
        return false;
    }

    public void refreshOverlayAfterScroll(float x, float y) {
        if (layerControlView != null) {
            layerControlView.onViewportChanged(drawingView, viewLocation);
        }
        if (layerHintView != null) {
            layerHintView.updateAnchor(drawingView, viewLocation);
        }
    }

    public final void enableHardwareLayer() {
        // Only switches between none and hardware when useHardwareLayer is set, so a layer type
        // already set on the drawing view is left alone.
        if (drawingView == null || !useHardwareLayer) {
            return;
        }
        if (drawingView.getLayerType() == View.LAYER_TYPE_NONE) {
            drawingView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public final void disableHardwareLayer() {
        if (drawingView == null || !useHardwareLayer) {
            return;
        }
        if (drawingView.getLayerType() == View.LAYER_TYPE_HARDWARE) {
            drawingView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public void showLayerHint() {
        // Only blinks when the renderer has a size and at least one layer.
        if (drawingView == null
                || !drawingView.getRenderer().hasSize()
                || drawingView.getRenderer().getLayerCount() < 1) {
            return;
        }
        if (layerHintView != null) {
            // Stops any running animation and hides the hint before the blink task shows it again
            // 500 ms later.
            layerHintView.clearAnimation();
            layerHintView.setAlpha(0);
        }
        postDelayed(new HintBlinkTask(this, 6, 1500), 500);
    }


    /**
     * Posted blink animation for the layer hints. The weak reference keeps a pending task from
     * holding the container alive, and release, run on end or cancel, removes the hint view and
     * resets the control view's notify flag.
     */
    public static class HintBlinkTask implements Runnable,
            Animator.AnimatorListener {
        public final WeakReference<DrawingViewContainer> containerRef;
        public final int repeatCount;
        public ObjectAnimator animator;
        public final int duration;

        public HintBlinkTask(DrawingViewContainer container, int repeatCount, int duration) {
            this.containerRef = new WeakReference<>(container);
            this.repeatCount = repeatCount;
            this.duration = duration;
        }

        @Override
        public void run() {
            DrawingViewContainer container = containerRef.get();
            // Continues while there are layers or the renderer's address layer is set; otherwise
            // it cleans up and stops.
            if (container == null
                    || !(container.drawingViewOf(container).getRenderer().getLayers().size() > 0
                    || container.drawingViewOf(container).getRenderer().getAddress() != null)) {
                release();
                return;
            }
            //不存在时创建提示视图
            if (container.layerHintViewOf(container) == null) {
                container.setLayerHintViewOf(container,new LayerHintView(container.getContext()));
                container.layerHintViewOf(container).setZ(9);
            }
            container.layerHintViewOf(container).setAlpha(0f);
            //添加到容器
            if (container.layerHintViewOf(container).getParent() == null) {
                container.addView(container.layerHintViewOf(container), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            } else if (container.layerHintViewOf(container).getParent() != container) {
                container.removeView(container.layerHintViewOf(container));
                container.addView(container.layerHintViewOf(container), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            //通知更新图层浮层
            if(container.layerControlViewOf(container)!=null){
                container.layerControlViewOf(container).setNotifyLayerChange(true);
            }
            // Sets viewLocation and anchors the hint to the drawing view before it becomes
            // visible.
            container.refreshOffsetOf(container);
            if (animator == null) {
                // Each cycle fades in, holds, then fades out. repeatCount counts extra plays, so
                // the 6 from showLayerHint gives 7 cycles of 1500 ms.
                animator = ObjectAnimator.ofFloat(container.layerHintViewOf(container), "alpha", 0f, 1f, 1f, 0f);
                animator.setRepeatMode(ObjectAnimator.RESTART);
                animator.setDuration(duration);
                animator.setRepeatCount(repeatCount);
                animator.removeAllListeners();
                animator.addListener(this);
            }
            animator.start();
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            release();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            release();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        public void release() {
            //释放
            DrawingViewContainer container = containerRef.get();
            if (container != null && container.layerHintViewOf(container) != null) {
                container.removeView(container.layerHintViewOf(container));
                container.setLayerHintViewOf(container,null);
            }
            //通知图层取消更新浮层
            if (container != null && container.layerControlViewOf(container) != null) {
                container.layerControlViewOf(container).setNotifyLayerChange(false);
            }
            containerRef.clear();
            if (animator != null) {
                animator.removeAllListeners();
                animator = null;
            }
        }
    }

    @Override
    public boolean validate(HashMap<String, Serializable> map) {
        if(drawingView != null) {
            map.put("dvc_scale_x", drawingView.getScaleX());
            map.put("dvc_scale_y", drawingView.getScaleY());
            map.put("dvc_translation_x", drawingView.getTranslationX());
            map.put("dvc_translation_y", drawingView.getTranslationY());
            map.put("dvc_trager_scale", fitScale);
        }
        return false;
    }

    @Override
    public void apply(HashMap<String, Serializable> map) throws Exception {
        if(drawingView != null) {
            // A missing key fails on unboxing and a non-Float value fails on the cast; either
            // exception reaches the caller through the throws clause.
            fitScale = (Float) map.get("dvc_trager_scale");
            drawingView.setScaleX((Float) map.get("dvc_scale_x"));
            drawingView.setScaleY((Float) map.get("dvc_scale_y"));
            drawingView.setTranslationX((Float) map.get("dvc_translation_x"));
            drawingView.setTranslationY((Float) map.get("dvc_translation_y"));
        }
    }

}
