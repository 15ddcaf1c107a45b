/*
 * Implements pull-to-refresh: the first RefreshHandler child becomes the header, laid out just
 * above the top edge, and the first other child becomes the content that is pulled down. A
 * PullController turns touch events into onPull and onRelease callbacks, which clamp the offset,
 * move a small status machine (init, pull, release, refreshing, reset) and let the header restyle
 * itself. OffsetAnimator animates the offset by calling onPull on each frame and, when it ends,
 * advances the status. Trigger and maximum offsets are multiples of initialOffset, which comes
 * from the header's config or, failing that, from the measured header height.
 */
package cn.quavatro.core.widget.refresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.quavatro.core.R;

import java.lang.ref.WeakReference;

/**
 * 自定义刷新布局，需要自定义布局实现 RefreshHandler
 */
public class CustomRefreshLayout extends ViewGroup implements PullController.PullListener {

    /**
     * FrameLayout-style params with gravity; checkLayoutParams accepts only this type, so children
     * added with other params are converted through generateLayoutParams.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        public LayoutParams(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }

        public LayoutParams(@NonNull ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(@NonNull MarginLayoutParams source) {
            super(source);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public LayoutParams(@NonNull FrameLayout.LayoutParams source) {
            super(source);
        }
    }

    /**
     * 刷新监听器
     */
    public interface RefreshListener {

        /**
         * 刷新事件回调
         */
        void onRefresh();
    }

    /**
     * Status codes stored in status and passed to the header in applyRefreshStyle; an animator
     * given 0 instead leaves the status unchanged when it ends.
     */
    private final static byte REFRESH_STATUS_PULL = 2;

    private final static byte REFRESH_STATUS_RELEASE = 3;

    private final static byte REFRESH_STATUS_REFRESHING = 4;

    private final static byte REFRESH_STATUS_RESET = 5;

    private final static byte REFRESH_STATUS_INIT = 1;



    /**
     * Durations are in milliseconds for ValueAnimator; the rates multiply initialOffset to give
     * the trigger and maximum offsets, and the minimum keeps pullRate from dropping below 0.2.
     */
    protected final static int DEFAULT_STOP_REFRESH_DURATION = 360;

    protected final static int DEFAULT_PULL_REFRESH_DURATION = 180;

    protected final static float DEFAULT_PULL_REFRESH_DISTANCE_RATE = 1.2f;

    protected final static float DEFAULT_MAX_PULL_DISTANCE_RATE = 2.0f;

    protected final static float DEFAULT_MIN_PULL_DISTANCE_RATE = 0.2f;

    /**
     * Field initialisers run after the ViewGroup constructor returns, so getContext() already has
     * a value here; the controller calls back onPull and onRelease.
     */
    public final PullController pullController = new PullController(getContext(), this);

    public View contentView;

    /**
     * Found in onFinishInflate; while it is null, pulls are ignored.
     */
    public RefreshHandler header;

    public RefreshListener refreshListener;

    public int stopDuration = DEFAULT_STOP_REFRESH_DURATION;

    public int pullDuration = DEFAULT_PULL_REFRESH_DURATION;

    /**
     * Offset at or beyond which a release starts a refresh: initialOffset × pullRate, set by
     * updateThresholds.
     */
    public float triggerOffset;

    /**
     * Upper clamp for currentOffset: initialOffset × maxPullRate.
     */
    public float maxOffset;

    /**
     * Current pull distance, clamped to [0, maxOffset] by onPull and onRelease, and handed to the
     * controller with every touch event.
     */
    public float currentOffset;

    public float pullRate = DEFAULT_PULL_REFRESH_DISTANCE_RATE;

    public float maxPullRate = DEFAULT_MAX_PULL_DISTANCE_RATE;

    /**
     * Resting offset while refreshing; zero means unknown until onMeasure fills it with the header
     * height.
     */
    public int initialOffset = 0;

    /**
     * Measured header height plus vertical margins, used in onLayout to place the header above the
     * top edge.
     */
    public int headerHeight;

    public byte status = REFRESH_STATUS_INIT;

    /**
     * The current offset animation; startOffsetAnimator cancels and releases it before creating
     * the next one.
     */
    public OffsetAnimator animator;

    public CustomRefreshLayout(Context context) {
        super(context);
        this.initAttributes(context,null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context,attrs);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAttributes(context,attrs);
    }

    /**
     * 设置刷新器的状态，供内部类 {@link OffsetAnimator} 调用
     *
     * @param arl 刷新器
     * @param status 刷新状态码
     */
    public static void applyRefreshStatus(CustomRefreshLayout arl, byte status) {
        // Forwards to the private setter, so a move to INIT also resets the controller and the
        // header.
        arl.setRefreshStatus(status);
    }

    /**
     * Only a move to INIT has side effects: the pull controller and the header are reset so the
     * next gesture starts fresh.
     */
    private void setRefreshStatus(byte status) {
        this.status = status;
        if (this.status == REFRESH_STATUS_INIT){
            this.pullController.reset();
            if(this.header!=null) {
                this.header.resetRefresh(this.contentView);
            }
        }
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other types makes ViewGroup convert them through
        // generateLayoutParams, which the cast in onLayout relies on.
        return (p != null && p instanceof CustomRefreshLayout.LayoutParams);
    }

    /**
     * Called by the controller during a drag and by OffsetAnimator on each frame with touchY -1.
     * With maxOffset 200, a distance of 250 becomes 200 and -5 becomes 0. A first pull from INIT
     * switches to PULL; other statuses are kept, so frames animated during release or reset do not
     * change them.
     */
    @Override
    public void onPull(float touchY, float scrollDistance) {
        if(this.contentView!=null && this.header!=null) {
            this.currentOffset = Math.max(Math.min(this.maxOffset,scrollDistance),0);
            if( this.status == REFRESH_STATUS_INIT ) {
                this.status = REFRESH_STATUS_PULL;
            }
           this.header.applyRefreshStyle(
                this.contentView,
                   this.status,
                this.initialOffset,
                this.triggerOffset,
                this.maxOffset,
                touchY,
                this.currentOffset
           );
        }
    }

    /**
     * Chooses one of three outcomes from the clamped offset and the status.
     */
    @Override
    public void onRelease(float touchY, float scrollDistance) {
        if(this.contentView==null || this.header==null) {
            return;
        }
        this.currentOffset = Math.max(Math.min(this.maxOffset, scrollDistance), 0);
        // Pulled past the trigger (for example 130 ≥ 120 with initialOffset 100 and pullRate 1.2):
        // settle at initialOffset over pullDuration and call the refresh listener when done, after
        // which the animator's end sets REFRESHING.
        if (this.currentOffset >= this.triggerOffset && this.status==REFRESH_STATUS_PULL) {
            this.status = REFRESH_STATUS_RELEASE;
            this.header.setRefreshActive(this.contentView,true);
            this.startOffsetAnimator(this.status, this.currentOffset, this.initialOffset)
                .setEndListener(CustomRefreshLayout.this::notifyRefresh)
                .setDuration(this.pullDuration)
                .start();
        } else if (this.status == REFRESH_STATUS_PULL || this.status == REFRESH_STATUS_INIT) {
            // Short pull: fall back to zero over stopDuration; an animation ending with target
            // PULL restores INIT and resets the controller and header.
            this.status = REFRESH_STATUS_PULL;
            this.header.setRefreshActive(this.contentView,false);
            this.startOffsetAnimator(this.status, this.currentOffset, 0)
                .setDuration(this.stopDuration)
                .start();
        }else if(this.currentOffset>this.initialOffset) {
            // Already released, refreshing or resetting and dragged beyond the rest position:
            // return to initialOffset; target 0 leaves the status unchanged when the animation
            // ends.
            this.startOffsetAnimator((byte) 0, this.currentOffset, this.initialOffset)
                .setDuration(this.pullDuration)
                .start();
        }


    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children without params fill the layout.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins survive the conversion; plain params keep only width and height.
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public RefreshListener getRefreshListener(){
        return this.refreshListener;
    }

    /**
     * Cancelling runs the old animator's onAnimationCancel, which releases it and drops its
     * listeners before the replacement is created; offsets is the animated range, here always from
     * currentOffset to a target.
     */
    public final OffsetAnimator startOffsetAnimator(byte status,float... offsets){
        if(this.animator!=null){
            this.animator.cancel();
            this.animator.release();
        }
        this.animator = OffsetAnimator.create(this,status,offsets);
        return this.animator;
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        // Without XML attributes the defaults stay.
        if (attrs == null) return;
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomRefreshLayout, 0, 0);
        this.stopDuration = array.getInt(R.styleable.CustomRefreshLayout_crl_anim_stop_refresh_duration, this.stopDuration);
        this.pullDuration = array.getInt(R.styleable.CustomRefreshLayout_crl_anim_pull_to_refresh_duration, this.pullDuration);
        // pullRate is floored at 0.2 and maxPullRate at pullRate, so triggerOffset cannot lie
        // beyond the maxOffset clamp.
        this.pullRate = Math.max(array.getFloat(R.styleable.CustomRefreshLayout_crl_pull_to_refresh_rate, this.pullRate), DEFAULT_MIN_PULL_DISTANCE_RATE);
        this.maxPullRate = Math.max(array.getFloat(R.styleable.CustomRefreshLayout_crl_max_pull_rate, this.maxPullRate), this.pullRate);
        this.pullController.setResistance(array.getFloat(R.styleable.CustomRefreshLayout_crl_pull_resistance_rate,this.pullController.getResistance()));
        this.pullController.setEnabled(array.getBoolean(R.styleable.CustomRefreshLayout_crl_refresh_enabled,this.pullController.isEnabled()));
        array.recycle();
    }

    public boolean canPullToRefresh() {
        // Touch handling switches off during RESET, so a new drag cannot interrupt a reset in
        // progress.
        return this.header!=null && this.status != REFRESH_STATUS_RESET;
    }

    public boolean isRefreshEnabled() {
        return this.pullController.isEnabled();
    }

    public boolean isRefreshing() {
        // RELEASE counts as refreshing, covering the settle animation before REFRESHING is set.
        return this.status == REFRESH_STATUS_REFRESHING || this.status == REFRESH_STATUS_RELEASE;
    }

    /**
     * The signature matches AnimationEndListener, so onRelease can pass it as a method reference.
     */
    public final void notifyRefresh(Animator animator){
        if (null != this.refreshListener) {
            this.refreshListener.onRefresh();
        }
    }

    public final void updateThresholds() {
        // Skipped until initialOffset is known. For example, initialOffset 100 with rates 1.2 and
        // 2.0 gives triggerOffset 120 and maxOffset 200.
        if(this.initialOffset<1) {
            return;
        }
        this.maxOffset = this.initialOffset * this.maxPullRate;
        this.triggerOffset = this.initialOffset * this.pullRate;
    }

    /**
     * Runs once the children are inflated: the first RefreshHandler child becomes the header, the
     * first other child becomes the content, and the loop stops once both are set.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof RefreshHandler && this.header==null) {
                this.header = (RefreshHandler) v;
                // The header's config overrides values read from XML in the constructor;
                // initialOffset is taken as given, and the other values apply only when they are
                // positive.
                RefreshHandler.RefreshParamConfig params = this.header.getRefreshParamConfig();
                if(params!=null){
                    initialOffset = params.getStyle();
                    if(params.getDelay()>0){
                        pullDuration = params.getDelay();
                    }
                    if(params.getDuration()>0){
                        stopDuration = params.getDuration();
                    }
                    if(params.getEndOffset()>0.0001){
                        // Same floors as in initAttributes: pullRate at least 0.2, and maxPullRate
                        // at least pullRate.
                        pullRate = Math.max(DEFAULT_MIN_PULL_DISTANCE_RATE,params.getEndOffset());
                        maxPullRate = Math.max(maxPullRate,pullRate);
                    }
                    if(params.getStartOffset()>0.0001){
                        maxPullRate = Math.max(pullRate,params.getStartOffset());
                    }
                    if(params.getScale()>0.0001){
                        pullController.setResistance(params.getScale());
                    }
                    updateThresholds();
                }
                // Sets status to INIT, which resets the controller and the header before first
                // use.
                this.setRefreshStatus(REFRESH_STATUS_INIT);
            }else if(this.contentView==null) {
                this.contentView = v;
                this.contentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }else if(this.header!=null && this.contentView!=null){
                break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches go to the controller only when content is present and pulling is allowed; it
        // decides interception from the event and currentOffset.
        if (this.contentView == null || !this.canPullToRefresh()) {
            return super.onInterceptTouchEvent(event);
        }
        return this.pullController.onInterceptTouch(
                this,
                this.contentView,
                event,
                this.currentOffset
        );
    }

    /**
     * Places the header above the top edge; other children are placed by gravity inside the
     * padding, as in FrameLayout.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // width and height are the right and bottom edges minus padding in local coordinates, not
        // sizes.
        int width = r - l - paddingRight;
        int height = b - t - paddingBottom;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (this.header!=null && this.header.equals(child)) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childLeft = paddingLeft + lp.leftMargin;
                // Aligns the header's bottom margin edge with the padding top: with headerHeight
                // 150 and no padding or margins, the header spans -150 to 0 and stays off screen
                // until it is translated.
                int childTop = -(this.headerHeight - paddingTop - lp.topMargin);
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // -1 is FrameLayout's unset gravity and is treated as top-left; the value holds both
            // axes, and each switch masks out one of them.
            int horizontalGravity = lp.gravity == -1 ? Gravity.TOP | Gravity.LEFT : lp.gravity;
            int childLeft;
            int childTop;
            switch (horizontalGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    // Example: width 400 without padding and a child 100 wide give a left edge of
                    // 150, before margins.
                    childLeft = paddingLeft + ((width - paddingLeft - childWidth) / 2) + lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    childLeft = width - childWidth - lp.rightMargin;
                    break;
                default:
                    childLeft = paddingLeft + lp.leftMargin;
            }
            switch (horizontalGravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    childTop = paddingTop + ((height - paddingTop - childHeight) / 2) + lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = height - childHeight - lp.bottomMargin;
                    break;
                default:
                    childTop = paddingTop + lp.topMargin;
            }
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    /**
     * The layout's own size comes from the default View measurement; children are then measured
     * with their margins.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (this.header!=null && this.header.equals(child)) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // headerHeight includes vertical margins; if no config supplied initialOffset, the
                // first measure sets it to this height and derives the thresholds, and later
                // header resizes do not change it.
                this.headerHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                if(this.initialOffset<1){
                    this.initialOffset = this.headerHeight;
                    this.updateThresholds();
                }
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.contentView == null || !this.canPullToRefresh()) {
            return super.onTouchEvent(event);
        }
        // The controller interprets drag events relative to currentOffset.
        return this.pullController.onTouch(this, this.contentView, event, this.currentOffset);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The request reaches ViewGroup when pulling is unavailable or when the controller's
        // dispatchDisallowIntercept returns false; the controller is asked last, and only if
        // content, header and enabling are all in place.
        if (this.contentView == null
                || this.header == null
                || !this.pullController.isEnabled()
                || !this.pullController.dispatchDisallowIntercept(this,this.contentView,disallowIntercept,true)) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    public void setContentView(View view) {
        if(view==null){
            return;
        }
        this.contentView = view;
        // A view that is already a child is only remembered; a new one is added at index 0, drawn
        // beneath the other children, and fills the layout.
        if(indexOfChild(view)>=0){
            return;
        }
        addView(view,0,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }

    public void setRefreshEnabled(boolean enabled) {
        this.pullController.setEnabled(enabled);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.setRefreshing(refreshing,true);
    }

    public void setRefreshing(boolean refreshing, boolean animated) {
        // Programmatic refresh control; it does nothing without both content and header.
        if(this.contentView==null || this.header == null) {
            return;
        }
        if (refreshing) {
            // Starting a refresh from code never calls the RefreshListener; only onRelease
            // attaches notifyRefresh.
            if (!this.isRefreshing()) {
                if(animated) {
                    // Animated: status is RELEASE while the offset slides to initialOffset over
                    // stopDuration, and the animator sets REFRESHING at the end.
                    this.status = REFRESH_STATUS_RELEASE;
                    this.startOffsetAnimator(this.status, this.currentOffset, this.initialOffset)
                     .setDuration(this.stopDuration)
                     .start();
                }else{
                    // Immediate: jump straight to initialOffset; touchY -1 marks an update that
                    // does not come from a touch.
                    this.status = REFRESH_STATUS_REFRESHING;
                    this.onPull(-1,this.initialOffset);
                }
            }
        } else {
            // RESET blocks new pulls until the status returns to INIT.
            this.status = REFRESH_STATUS_RESET;
            if (animated  && this.currentOffset > 0) {
                // If the header's canRefresh returns true, the method stops here with status left
                // at RESET and the offset unchanged.
                if(this.header.canRefresh(contentView)){
                    return;
                }
                // Animates to 0; an animation ending with target RESET restores INIT.
                this.startOffsetAnimator(this.status, this.currentOffset, 0)
                 .setDuration(this.stopDuration)
                 .start();
            } else {
                // The immediate path assigns INIT directly, so unlike setRefreshStatus it neither
                // resets the controller nor calls resetRefresh.
                this.onPull(-1,0);
                this.header.canRefresh(this.contentView);
                this.status = REFRESH_STATUS_INIT;
            }

        }
    }

    /**
     * Float animator that passes each frame's value to the layout's onPull and, on end, advances
     * the status according to targetStatus; it holds the layout only through a weak reference.
     */
    public static class OffsetAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        public final byte targetStatus;

        public final WeakReference<CustomRefreshLayout> layoutRef;

        public AnimationEndListener endListener;

        public OffsetAnimator(CustomRefreshLayout layout,byte status){
            // A null layout leaves layoutRef null, and the first update then cancels the
            // animation.
            this.layoutRef = layout == null ? null : new WeakReference<>(layout);
            this.targetStatus = status;
            this.addUpdateListener(this);
            this.addListener(this);
            this.endListener = null;
        }

        public static OffsetAnimator create(CustomRefreshLayout layout,byte status, float... values){
            OffsetAnimator animator = new OffsetAnimator(layout,status);
            animator.setFloatValues(values);
            return animator;
        }

        /**
         * Called on cancel, on end and by startOffsetAnimator; a second call finds nothing left to
         * detach.
         */
        public void release() {
            this.endListener = null;
            this.removeAllListeners();
            this.removeAllUpdateListeners();
            if(this.layoutRef!=null) {
                this.layoutRef.clear();
            }
        }

        public OffsetAnimator setEndListener(AnimationEndListener endListener) {
            this.endListener = endListener;
            return this;
        }

        public interface AnimationEndListener{
            void onAnimationEnd(Animator animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
           this.release();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The end listener (the refresh callback) runs first, while status is still RELEASE;
            // the parent is read before release clears the reference.
            if(this.endListener!=null){
                this.endListener.onAnimationEnd(animation);
            }
            CustomRefreshLayout parent = this.layoutRef==null ? null : this.layoutRef.get();
            this.release();
            if(parent==null){
                return;
            }
            // RELEASE leads to REFRESHING, RESET and PULL lead to INIT with a full reset, and 0 or
            // any other value changes nothing.
            switch (this.targetStatus){
                // 释放后滚动到正在刷新的偏移值，进入刷新状态
                case REFRESH_STATUS_RELEASE:
                    applyRefreshStatus(parent,REFRESH_STATUS_REFRESHING);
                    break;
                // 完成刷新后，重置刷新
                case REFRESH_STATUS_RESET:
                // 未完成则重置拉取状态
                case REFRESH_STATUS_PULL:
                    applyRefreshStatus(parent,REFRESH_STATUS_INIT);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // 父布局已被释放，那自己也无需动画直接释放回收
            CustomRefreshLayout parent = this.layoutRef==null ? null : this.layoutRef.get();
            // Cancelling here triggers onAnimationCancel, which releases the animator.
            if(parent==null){
                this.cancel();
                return;
            }
            // The animated value is a boxed Float and becomes the new pull distance.
            parent.onPull(-1,(float) animation.getAnimatedValue());
        }
    }

}
