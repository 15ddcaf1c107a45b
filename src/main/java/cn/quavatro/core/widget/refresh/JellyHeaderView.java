/*
 * Draws a refresh header as a filled shape whose lower edge is a quadratic curve that sags with
 * the pull, and shows its single required child as a loading indicator while refreshing.
 * CustomRefreshLayout drives it through applyRefreshStyle, which stores the edge depth and control
 * point and then invalidates; onDraw builds the path in drawJelly. setRefreshActive and canRefresh
 * fade the loading child in and out, and resetRefresh hides it.
 */
package cn.quavatro.core.widget.refresh;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import cn.quavatro.core.R;
import cn.quavatro.core.widget.MarginViewGroup;

import app.util.AppUtils;

public class JellyHeaderView extends MarginViewGroup implements RefreshHandler {

    public View loadingView;

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float headerHeight;

    /**
     * Multiplier for the part of the pull beyond pullOffset when placing the control point; the
     * XML attribute jhv_resistance can change it.
     */
    public float resistance = 1.8f;

    public final Path jellyPath = new Path();

    /**
     * x is the touch position, negative for updates that do not come from a touch; y is the
     * control depth of the curve.
     */
    public final PointF controlPoint = new PointF(-1,0);

    /**
     * Depth at which the curve meets the left and right edges.
     */
    public float pullOffset;



    public JellyHeaderView(Context context) {
        this(context,null);
    }

    public JellyHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public JellyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context,attrs);
    }

    /**
     * Arguments arrive as CustomRefreshLayout.onPull passes them: style is its initialOffset, end
     * its maxOffset, offsetX the touch y and offsetY the clamped pull; the content is moved down
     * by the full pull.
     */
    @Override
    public void applyRefreshStyle(View content,int status,float style, float start, float end,float offsetX, float offsetY) {
        this.setTranslationY(end-1.5f);
        content.setTranslationY(offsetY);
        this.controlPoint.x = offsetX;
        // 下拉中
        if(status == 2) {
            // Status 2 is the layout's PULL. Example with style 150 and resistance 1.8: offsetY
            // 100 gives pullOffset 80 and control y 80 + 20 × 1.8 = 116.
            this.pullOffset = Math.min(offsetY*0.8f,style);
            this.controlPoint.y = this.pullOffset + (offsetY - this.pullOffset) * resistance ;
        }else{
            // Otherwise the edges follow the pull flatly up to style and then stop while the
            // centre keeps sagging: offsetY 200 gives pullOffset 150 and control y 150 + 50 × 1.8
            // = 240.
            if (offsetY < style) {
                this.pullOffset = offsetY;
                this.controlPoint.y = offsetY;
            } else {
                this.pullOffset = style;
                this.controlPoint.y = this.pullOffset + (offsetY - this.pullOffset) * this.resistance;
            }
        }
        this.invalidate();
    }


    @Override
    public boolean canRefresh(View target) {
        // Hides the loading child and returns false, so CustomRefreshLayout continues with its
        // reset animation.
        this.setLoadingViewStatus(false);
        return false;
    }

    @Override
    public void setRefreshActive(View target,boolean active){
        if(active){
            this.setLoadingViewStatus(true);
        }
    }

    @Override
    public void resetRefresh(View target) {
        // loadingView is set in onFinishInflate, which throws unless there is exactly one child,
        // so after inflation it is not null here.
        this.loadingView.setVisibility(GONE);
        this.setTranslationY(0);
    }

    public final void initView(Context context, AttributeSet attrs) {
        // ViewGroups skip onDraw by default; this switches it on so the curve can be drawn.
        this.setWillNotDraw(false);
        int fillColor = getResources().getColor(R.color.colorRefreshHeader);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JellyHeaderView);
            fillColor = array.getColor(R.styleable.JellyHeaderView_jhv_background_color, fillColor);
            this.resistance = array.getFloat(R.styleable.JellyHeaderView_jhv_resistance, this.resistance);
            array.recycle();
        }
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(fillColor);
        // Base height of 56 dp, used to centre the loading child and to build the param config.
        this.headerHeight = AppUtils.dpToPx(56);


    }

    public final void drawJelly(Canvas canvas) {
        final int width = this.getMeasuredWidth();
        // Nothing is drawn before any pull or while the view has no width.
        if(this.controlPoint.y<0.0001 || width<1 ){
            return;
        }
        // A negative x centres the bulge; otherwise it moves halfway toward the touch: width 400
        // and x 300 give centerX 250.
        float centerX = this.controlPoint.x < 0 ? width / 2F : width / 2F + (this.controlPoint.x - width / 2F) * 0.5f;
        // rewind clears the path but keeps its storage for reuse on every frame.
        this.jellyPath.rewind();
        this.jellyPath.moveTo(0, 0);
        this.jellyPath.lineTo(0, this.pullOffset);
        this.jellyPath.quadTo(centerX, this.controlPoint.y, width, this.pullOffset);
        this.jellyPath.lineTo(width, 0);
        this.jellyPath.close();
        canvas.drawPath(this.jellyPath, this.fillPaint);
    }

    private void setLoadingViewStatus(boolean active) {
        if (active) {
            loadingView.setVisibility(VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator alphaAck = ObjectAnimator.ofFloat(loadingView, "alpha", 0, 1);
            // The child slides from the sag depth up to its own position while fading in over 180
            // ms.
            animatorSet.play(ObjectAnimator.ofFloat(loadingView, "translationY", this.controlPoint.y - this.pullOffset, 0))
                    .with(alphaAck);
            animatorSet.setDuration(180);
            animatorSet.start();
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator alphaAck = ObjectAnimator.ofFloat(loadingView, "alpha", 1, 0);
           // Fades out while rising 22 px from its current position; visibility stays as it is
           // until resetRefresh sets GONE.
           float y = loadingView.getTranslationY();
            animatorSet.play(ObjectAnimator.ofFloat(loadingView, "translationY", y, y-22.0F))
                    .with(alphaAck);
            animatorSet.setDuration(180);
            animatorSet.start();
        }
    }

    public void setColor(int color) {
        this.fillPaint.setColor(color);
    }

    @Override
    public RefreshParamConfig getRefreshParamConfig(){
        // Also sets the layout height to headerHeight × 1.6, truncated to int; CustomRefreshLayout
        // calls this in onFinishInflate, before the first measure.
        this.getLayoutParams().height = (int) (headerHeight*1.6F);
        return new RefreshParamConfig((int)this.headerHeight,1.6f,1,0,0,0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.drawJelly(canvas);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Exactly one child is required, and it starts hidden.
        if (getChildCount()!=1) {
            throw new RuntimeException("JellyHeaderView 需要且只能包含1个 子 Loading View");
        }
        this.loadingView = getChildAt(0);
        this.loadingView.setVisibility(GONE);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.loadingView!=null && this.loadingView.getVisibility() != GONE) {
            final MarginLayoutParams lp = (MarginLayoutParams) loadingView.getLayoutParams();
            final int loadingWidth = loadingView.getMeasuredWidth();
            final int loadingHeight = loadingView.getMeasuredHeight();
            // Centred horizontally using r, and vertically within the headerHeight band at the top
            // rather than the full view height.
            int loadingLeft = (r - loadingWidth) / 2 + lp.leftMargin;
            int loadingTop = (int) ((this.headerHeight - loadingHeight) / 2F) + lp.topMargin;
            loadingView.layout(loadingLeft, loadingTop, loadingLeft + loadingWidth, loadingTop + loadingHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The child is measured only while visible; it stays GONE until a refresh becomes active.
        if (this.loadingView!=null && this.loadingView.getVisibility() != GONE) {
            measureChildWithMargins(this.loadingView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }
}
