/*
 * Pull-to-refresh container holding one content child plus an inflated header placed just above
 * it. onInterceptTouchEvent claims a downward drag only when the content cannot scroll up and no
 * refresh is running. onTouchEvent then shifts content and header down by a damped amount and
 * switches the header between pull and release texts. On release past refreshDistance both slide
 * to maxOffset, and the OnRefreshListener is called when that animation ends; otherwise they slide
 * back to 0. The host calls stopRefreshing to bring them back, and the animation and listener
 * classes share contentTop, startOffsetTop and the views through package fields.
 */
package com.lanreza.eletube.widgets;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreza.eletube.R;

/**
 * 下拉刷新布局
 */
public class PullRefreshLayout extends ViewGroup {

    /**
     * Chosen by ensureTarget on the first measure or layout; it is the last child that is not
     * refreshLayout.
     */
    View contentView; //显示内容
    /**
     * Added as the first child in the constructor. It is GONE except while a drag or refresh is in
     * progress.
     */
    RelativeLayout refreshLayout; //存放刷新布局
    /**
     * Offset of the content in pixels, resynced from contentView.getTop() after every move.
     * onLayout adds it, so a relayout keeps the current pull position.
     */
    int contentTop; //contentView移动后的位置

    /**
     * Compared against half the finger travel, so at 64dp the finger must move 128dp down to reach
     * release-to-refresh.
     */
    private int refreshDistance;
    private int touchSlop;
    /**
     * maxOffset is the content top while refreshing and also the scale for the drag curve.
     * startOffsetTop holds contentTop when an animation starts, and both animations interpolate
     * from it.
     */
    int maxOffset, startOffsetTop; //动画移动距离相关, 用于累计更新
    private int animationDuration; //动画执行时间

    private float initialMotionY; //touch down时y的位置
    private boolean isBeingDragged;
    /**
     * -1 means no pointer is tracked. It is set on down and cleared on up or cancel.
     */
    private int activePointerId;
    /**
     * Stays 0 in this class; onLayout adds it to the header's bounds.
     */
    private int refreshOffset = 0;
    private int refreshViewHeight; //刷新布局的高度
    /**
     * Found in onMeasure, and -1 when the header is not a child. getChildDrawingOrder uses it.
     */
    private int refreshViewIndex; //刷新布局在布局中的下标
    boolean refreshing; //是否正在刷新
    /**
     * Starts at OriginState, so the first PullToRefresh passes the change check in setRefreshState
     * and sets up the header views.
     */
    private int refreshState = OriginState;
    /**
     * Set by setRefreshing and read by ScrollToRefreshListener, which calls refreshListener only
     * when this is true. The only true value comes from a release past the threshold.
     */
    boolean notifyOnComplete;

    private ImageView arrowView; //刷新图片
    private ImageView loadingView; //进度条
    private TextView descriptionView; //刷新描述

    private Interpolator interpolator = new DecelerateInterpolator(2f); //补间动画加速器

    /**
     * Both animations are created once and reset before each start. They only supply timing; the
     * moves happen in their applyTransformation.
     */
    private final Animation scrollToStartAnimation = new ScrollToStartAnimation(this);
    private final Animation scrollToRefreshAnimation = new ScrollToRefreshAnimation(this);
    private Animation.AnimationListener scrollToRefreshListener = new ScrollToRefreshListener(this);
    private Animation.AnimationListener scrollToStartListener = new ScrollToStartListener(this);

    OnRefreshListener refreshListener;

    /**
     * Header states handled by setRefreshState. OriginState is only the initial value.
     */
    private static final int PullToRefresh = 0x00;
    private static final int ReleaseToRefresh = 0x01;
    private static final int Refreshing = 0x02;
    private static final int OriginState = 0x03;


    public PullRefreshLayout(Context context) {
        this(context, null);
    }


    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The finger must move down more than this before onInterceptTouchEvent starts a drag.
        touchSlop = configuration.getScaledTouchSlop(); //输出的是距离 获取移动距离超过多少才认为是滑动
        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // Pixel values are truncated: at density 2, 64dp gives 128 pixels for both refreshDistance
        // and maxOffset.
        refreshDistance = dpToPx(64);//触发下拉刷新的移动距离
        maxOffset = refreshDistance;

        // Inflated without a parent, so the header's size comes from onMeasure, which forces
        // refreshViewHeight.
        refreshLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate
                (R.layout.pull_to_refresh, null);
        arrowView = (ImageView) refreshLayout.findViewById(R.id.refresh_arrow);
        loadingView = (ImageView) refreshLayout.findViewById(R.id.refresh_loading);
        descriptionView = (TextView) refreshLayout.findViewById(R.id.refresh_des);
        refreshViewHeight = dpToPx(60);
        refreshLayout.setVisibility(View.GONE);
        addView(refreshLayout);

        setWillNotDraw(false);
        // Enables custom drawing order so getChildDrawingOrder can draw the header after the
        // content.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Returns -1 when the pointer id is not in the event. Callers treat -1 as an invalid pointer
     * and give up on the event.
     */
    private static float getPointerY(MotionEvent event, int pointerId) {
        final int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
        if (pointerIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getY(event, pointerIndex);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * 移动内容和刷新布局, SDK<11 时需要 invalidate
     */
    private void setTargetOffsetTop(int offset, boolean requiresUpdate) {
        Log.i("setTargetOffsetTop:", "offset:" + offset);
        contentView.offsetTopAndBottom(offset);
        refreshLayout.bringToFront();
        refreshLayout.offsetTopAndBottom(offset);
        contentTop = contentView.getTop();
        if (requiresUpdate && android.os.Build.VERSION.SDK_INT < 11) {
            invalidate();
        }
    }

    /**
     * 供动画移动使用, 不要求 invalidate
     */
    static void offsetTargetTop(PullRefreshLayout layout, int offset) {
        layout.setTargetOffsetTop(offset, false);
    }

    /**
     * When the active finger lifts, tracking moves to the other of the first two pointers. If
     * index 0 lifts, the pointer at index 1 becomes active; otherwise index 0 does.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * @param refreshing         是否刷新状态
     * @param notify             仅从Start->Refresh的动画执行之后（即此动画Start->Origin时为false时）才通知refreshListener
     */
    private void setRefreshing(boolean refreshing, final boolean notify) {
        if (this.refreshing != refreshing) {
            notifyOnComplete = notify;
            ensureTarget();
            this.refreshing = refreshing;
            if (this.refreshing) {
                //动画分为Start->Refresh
                // 和Start->Origin (Origin状态一般contentTop==0)
                startOffsetTop = contentTop; //记录当前move距离
                // reset rewinds the shared animation, and clearAnimation stops any earlier run on
                // the header before the new start.
                scrollToRefreshAnimation.reset();
                scrollToRefreshAnimation.setDuration(animationDuration); //移动时间设定
                scrollToRefreshAnimation.setInterpolator(interpolator);
                scrollToRefreshAnimation.setAnimationListener(scrollToRefreshListener);
                refreshLayout.clearAnimation(); //移除RefreshLayout之前的动画效果
                refreshLayout.startAnimation(scrollToRefreshAnimation);
            } else {
                animateToStart();
            }
        }
    }

    /**
     * Only searches while contentView is null. Because the loop does not break, the last
     * non-header child wins.
     */
    private void ensureTarget() {
        if (contentView == null && getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != refreshLayout) {
                    contentView = child;
                }
            }
        }
    }

    /**
     * 根据手指滑动距离刷新刷新视图
     */
    private void setRefreshState(int refreshState){
        if(this.refreshState != refreshState){
            if(refreshState == PullToRefresh){
                descriptionView.setText(R.string.pull_to_refresh);
                descriptionView.setVisibility(VISIBLE);
                arrowView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                loadingView.clearAnimation();
                animateArrow(refreshState);
            }else if(refreshState == ReleaseToRefresh){
                descriptionView.setText(R.string.release_to_refresh);
                descriptionView.setVisibility(VISIBLE);
                arrowView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                loadingView.clearAnimation();
                animateArrow(refreshState);
            }else if(refreshState == Refreshing){
                descriptionView.setText(R.string.refreshing);
                descriptionView.setVisibility(GONE);
                arrowView.setVisibility(GONE);
                arrowView.clearAnimation();
                loadingView.setVisibility(VISIBLE);
                // Spins the loading image about its centre, one turn per 1000 ms, repeating until
                // clearAnimation is called on it.
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setInterpolator(linearInterpolator);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setFillAfter(true);
                loadingView.startAnimation(rotateAnimation);
            }
            this.refreshState = refreshState;

        }
    }

    /**
     * Start->Origin
     */
    final void animateToStart() {
        startOffsetTop = contentTop;
        scrollToStartAnimation.reset();
        scrollToStartAnimation.setDuration(animationDuration);
        scrollToStartAnimation.setInterpolator(interpolator);
        scrollToStartAnimation.setAnimationListener(scrollToStartListener);
        refreshLayout.clearAnimation();
        refreshLayout.startAnimation(scrollToStartAnimation);
    }

    /**
     * 箭头旋转动画
     */
    private void animateArrow(int refreshState){
        float fromDegree = 0;
        float toDegree = 0;

        if (refreshState == ReleaseToRefresh){
            fromDegree = 0f;
            toDegree = 180f;
        }else if (refreshState == PullToRefresh){
            fromDegree = 180f;
            toDegree = 360f;
        }
        arrowView.clearAnimation();
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);
        arrowView.startAnimation(rotateAnimation);
    }

    /**
     * 关闭刷新状态
     */
    public final void stopRefreshing() {
        if (refreshing) {
            setRefreshing(false, false);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (refreshViewIndex < 0) {
            return i;
        } else if (i == childCount - 1) {
            return refreshViewIndex;
        } else if (i >= refreshViewIndex) {
            return i + 1;
        }
        return i;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        //            isBeingDragged是否正在移动
        boolean canScrollUp;
        //是否可再滑动
        if (android.os.Build.VERSION.SDK_INT < 14) {
            // Before API 14 the check is done by hand. A list can scroll up if it is past its
            // first item or its first child sits above the top padding; other views check
            // getScrollY.
            if (contentView instanceof AbsListView) {
                AbsListView absListView = (AbsListView) contentView;
                canScrollUp = absListView.getChildCount() > 0 &&
                        (absListView.getFirstVisiblePosition() > 0 ||
                                absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                canScrollUp = contentView.getScrollY() > 0;
            }
        } else {
            // -1 asks whether the content can scroll toward its top.
            canScrollUp = ViewCompat.canScrollVertically(contentView, -1);
        }
        if (canScrollUp || refreshing) {
            return false;
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN: {
                // A zero offset moves nothing, but it resyncs contentTop with the content's real
                // top and brings the header to the front.
                setTargetOffsetTop(0, true);
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isBeingDragged = false;
                float initialMotionY = getPointerY(ev, activePointerId);
                if (initialMotionY == -1)   // activePointerId 无效
                {
                    return false;
                }
                this.initialMotionY = initialMotionY;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == -1) {
                    return false;
                }

                float y = getPointerY(ev, activePointerId);
                if (y == -1)   // activePointerId 无效
                {
                    return false;
                }

                final float yDiff = y - initialMotionY;
                // Only downward travel beyond touchSlop starts a drag; moving up never does.
                if (yDiff > touchSlop && !isBeingDragged) {
                    isBeingDragged = true;
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev); //更改激活点
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = -1;
                break;
        }
        return isBeingDragged;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget(); //调用时contentView必须已经被addView
        if (contentView == null) {
            return;
        }
        final int height = getMeasuredHeight();
        final int width = getMeasuredWidth();
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int right = getPaddingRight();
        final int bottom = getPaddingBottom();
        contentView.layout(left, top + contentTop, left + width - right, top + height - bottom + contentTop);
        refreshLayout.layout(left, -refreshViewHeight + refreshOffset + contentTop, left + width - right, refreshOffset + contentTop); //向上移动避免遮住内容
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (contentView == null) {
            return;
        }
        contentView.measure(MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingRight() - getPaddingLeft(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
        );

        refreshLayout.measure(MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth() - getPaddingRight() - getPaddingLeft(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(refreshViewHeight, MeasureSpec.EXACTLY)
        );

        refreshViewIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == refreshLayout) {
                refreshViewIndex = i;
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (!isBeingDragged) {
            handled = super.onTouchEvent(ev);
        } else {
            switch (MotionEventCompat.getActionMasked(ev)) {
                case MotionEvent.ACTION_MOVE: //仅在isBeingDragged为true时执行
                {
                    int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    if (pointerIndex < 0)  // 找不到激活点时不处理
                    {
                        return handled;
                    }
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    // Half of the finger travel is used. Up to refreshDistance the content follows
                    // it directly. Beyond that, dragPercent stays 1 and the extra part follows the
                    // curve (a - a²)·2b, which tops out at maxOffset more once the extra reaches
                    // 2·maxOffset, so the content top never passes 2·maxOffset.
                    final float overscrollTop = (y - initialMotionY) * 0.5f;
                    float originalDragPercent = overscrollTop / refreshDistance;
                    // When the finger is back above its start, nothing moves and the event is not
                    // handled.
                    if (originalDragPercent < 0) {
                        return handled;
                    }
                    float dragPercent = Math.min(1f, Math.abs(originalDragPercent));
                    float extraOffset = Math.abs(overscrollTop) - refreshDistance;
                    float extraMax = maxOffset * 2;//扩展
                    float extraPercent = Math.max(0, Math.min(extraOffset, extraMax)) / maxOffset;
                    float a = extraPercent / 4;
                    float b = 2 * maxOffset;
                    float extraOffsetPixels = (float) (a - Math.pow(a, 2)) * 2 * b;
                    float standardOffsetPixels = dragPercent * maxOffset;
                    // At density 2 (both distances 128) with 400 pixels of finger travel:
                    // overscrollTop is 200, dragPercent 1, extraOffset 72, extraPercent 0.5625 and
                    // a 0.140625. That gives 61.875 extra pixels and a target top of 189.
                    int standardTargetOffsetTop = (int) (standardOffsetPixels + extraOffsetPixels);
                    //展示箭头
                    if (refreshLayout.getVisibility() != VISIBLE) {
                        refreshLayout.setVisibility(VISIBLE);
                    }
                    //判断刷刷新状态
                    if (overscrollTop > refreshDistance) {
                        setRefreshState(ReleaseToRefresh);
                    }else {
                        setRefreshState(PullToRefresh);
                    }

                    // Subtracting the current top turns the absolute target into the delta that
                    // setTargetOffsetTop expects.
                    setTargetOffsetTop(standardTargetOffsetTop - contentTop, true);

                }
                break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A new finger takes over tracking, and its travel is still measured from
                    // initialMotionY.
                    activePointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));
                }
                break;
                case MotionEvent.ACTION_POINTER_UP: {
                    onSecondaryPointerUp(ev);
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (activePointerId == -1)
                    {
                        return handled;
                    }
                    // The same half-travel test as during the move decides between refreshing and
                    // going back.
                    final float y = MotionEventCompat.getY(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                    final float overScrollTop = (y - initialMotionY) * 0.5f;
                    isBeingDragged = false;
                    if (overScrollTop > refreshDistance) {
                        // Animates to maxOffset and calls refreshListener when that ends, because
                        // notify is true. Meanwhile the header shows the spinner.
                        setRefreshing(true, true /* notify */);
                        setRefreshState(Refreshing);
                    } else {
                        // refreshing is cleared directly, and the header text is reset to pull
                        // while it slides away.
                        refreshing = false;
                        animateToStart();
                        setRefreshState(PullToRefresh);
                    }
                    activePointerId = -1;
                    return handled;
                }
            }
            // Any other action during a drag counts as handled.
            handled = true;
        }
        return handled;
    }


}
