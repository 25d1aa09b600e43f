/*
 * Lays out a vertical LinearLayout with an optional header LoadingLayout, a content view built by
 * the subclass and an optional footer. The loading views are hidden with negative padding and
 * revealed by scrolling the layout itself. onInterceptTouchEvent decides when a vertical drag at
 * the top or bottom becomes a pull. onTouchEvent then moves the layout by half the drag and
 * switches between the pull and release states at loadingHeight. Releasing past that height enters
 * the refreshing state, calls the refresh listener and holds the loading view open until
 * onRefreshComplete scrolls back to 0. Subclasses supply createContentView, isAtTop and
 * isAtBottom, which isReadyForPull combines according to pullMode.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.date.R;
import com.cyvaza.date.utils.DateUtils;
import com.cyvaza.date.utils.SoundPlayer;
import com.cyvaza.date.widget.internal.LoadingLayout;

/**
 * 
 * 功能：拉动刷新基类
 */
public abstract class PullToRefreshBase extends LinearLayout {
    
    /**
     * 准备刷新
     */
    private static final int PULL_TO_REFRESH = 0;
    
    /**
     * 释放刷新
     */
    private static final int RELEASE_TO_REFRESH = 1;
    
    /**
     * 正在刷新
     */
    private static final int REFRESHING = 2;
    
    /**
     * 手动刷新
     */
    private static final int MANUAL_REFRESHING = 3;
    
    /**
     * 拉动事件
     */
    private boolean isPulling = false;
    
    /**
     * 刷新动作
     */
    private int refreshState = PULL_TO_REFRESH;
    
    /**
     * 拉动方式
     */
    private int pullMode = MODE_PULL_DOWN_TO_REFRESH;
    
    /**
     * 向下拉动刷新
     */
    private static final int MODE_PULL_DOWN_TO_REFRESH = 1;
    
    /**
     * 向上拉动刷新
     */
    private static final int MODE_PULL_UP_TO_REFRESH = 2;

    /**
     * 两种方式
     */
    private static final int MODE_BOTH = 3;
    
    /**
     * 上次触点
     */
    private float lastTouchY;
    
    /**
     * 上次触点X
     */
    private float lastTouchX;
    
    /**
     * 初始触点
     */
    private float initialTouchY;
    
    /**
     * 头布局刷新控件
     */
    private LoadingLayout headerLayout;
    
    /**
     * The footer is built only for pull-up or both modes, just as the header is built only for
     * pull-down or both; otherwise each stays null.
     */
    private LoadingLayout footerLayout;
    
    /**
     * 1 means a downward pull and 2 an upward pull. init fixes it to pullMode in the single modes;
     * in MODE_BOTH it is set per gesture and is 0 before the first pull.
     */
    private int pullDirection;
    /**
     * Package-private; the adapter-view subclass in this package casts it to AbsListView.
     */
    View contentView;
    /**
     * A pull must exceed this distance to arm a refresh, and it is also the offset for the hiding
     * padding and for the held refreshing position. In MODE_BOTH the footer's measured height
     * overwrites the header's.
     */
    private int loadingHeight;
    private PullToRefreshListener refreshListener;
    //判定为拖动的最小距离
    private int touchSlop;
    //刷新时是否拦截触摸事件
    private boolean keepLocked = true;
    /**
     * When this is false, both touch handlers return false at once, so the layout never starts a
     * pull.
     */
    private boolean scrollEnabled = true;
    
    /**
     * Posts SmoothScroller steps to the looper of the thread that created this view.
     */
    private final Handler handler = new Handler();
    
    /**
     * Makes the pull hint sound play at most once per gesture; it is reset when the finger is
     * lifted.
     */
    boolean hasShownHint = false;
    
    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }
    
    public PullToRefreshBase(Context context, int mode) {
        super(context);
        // pullMode is set before init because init uses it to decide which loading views to build.
        pullMode = mode;
        init(context, null);
    }
    
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    private boolean isRefreshing() {
        // MANUAL_REFRESHING also counts as refreshing, so touches stay locked in either state.
        return refreshState == REFRESHING || refreshState == MANUAL_REFRESHING;
    }
    
    private boolean isReadyForPull() {
        switch (pullMode) {
            case MODE_PULL_DOWN_TO_REFRESH:
                return isAtTop();
            case MODE_PULL_UP_TO_REFRESH:
                return isAtBottom();
            case MODE_BOTH:
                return isAtBottom() || isAtTop();
        }
        // Any unknown mode returns false, so no pull can start.
        return false;
    }
    
    protected abstract View createContentView(Context context, AttributeSet attrs);
    protected final void scrollToY(int y) {
        this.scrollTo(0, y);
    }
    
    protected void addContentView(Context context,View contentView) {
        addView(contentView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
    }
    
    /**
     * 是否滑到顶部
     */
    protected abstract boolean isAtTop();
    
    /**
     * 是否滑到底部
     */
    protected abstract boolean isAtBottom();
    
    /**
     * 获取刷新视图
     */
    public View getRefreshableView() {
        return contentView;
    }
    
    /**
     * 设置刷新监听
     * @param listener
     */
    public final void setOnRefreshListener(PullToRefreshListener listener) {
        refreshListener = listener;
    }
    
    /**
     * 刷新完成
     */
    public final void onRefreshComplete() {
        
        // Returns at once when the state is already PULL_TO_REFRESH, so repeated calls change
        // nothing.
        if (this.refreshState != PULL_TO_REFRESH) 
        {
            this.refreshState = PULL_TO_REFRESH;
            this.isPulling = false;
            
            if (this.headerLayout != null) 
            {
                this.headerLayout.reset();
                this.headerLayout.headerUpdateTime.setText(DateUtils.getCurrentTime());
            }
            
            if (this.footerLayout != null) 
            {
                this.footerLayout.reset();
                
            }
            
            // Scrolling back to 0 hides the loading views again behind the negative padding.
            smoothScrollTo(0);
            
        }
    }
    
    /**
     * 获取拉动方向 1：下拉 2：上拉
     */
    public final int getPullDirection() {
        return this.pullDirection;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        
        // Returning true from this method sends the rest of the gesture to this view's
        // onTouchEvent instead of the content view.
        if (!this.scrollEnabled) 
        {
            return false;
        }
        
        // While refreshing with keepLocked set, every event is taken here, so the list cannot
        // scroll under the loading view that is held open.
        if (isRefreshing() && keepLocked){ return true; }
        
        switch (event.getAction()) 
        {
        
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.isPulling = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // 如果能拉动刷新
                if (this.isReadyForPull()) 
                {
                    // Start positions are recorded only when a pull could begin from this
                    // position.
                    this.initialTouchY = event.getY();
                    this.lastTouchY = this.initialTouchY;
                    this.lastTouchX = event.getX();
                    this.isPulling = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 如果已经拉动可以屏蔽其他事件
                if (this.isPulling) 
                {
                    break;
                } 
                
                if (this.isReadyForPull()) 
                {    
                        float lastTouchY = event.getY();
                        float Y_DistanceDiff = Math.abs(lastTouchY - this.lastTouchY);
                        float X_DistanceDiff = Math.abs(event.getX() - this.lastTouchX);
    
                        // A move becomes a pull only when the vertical distance is greater than
                        // touchSlop and also greater than the horizontal distance, so sideways
                        // swipes stay with the content.
                        if (Y_DistanceDiff > this.touchSlop && Y_DistanceDiff > X_DistanceDiff) 
                        {
                            // A downward pull needs a positive change in Y at the top, and an
                            // upward pull a non-positive change at the bottom. For example, moving
                            // from 100 to 130 at the top with touchSlop 16 starts a downward pull.
                            if ((this.pullMode == MODE_PULL_DOWN_TO_REFRESH || this.pullMode == MODE_BOTH)
                                    && lastTouchY - this.lastTouchY >= 0.0001f && this.isAtTop()) 
                            {
                                // lastTouchY advances only once the pull starts. initialTouchY,
                                // recorded on the down event, stays the base for the scroll
                                // offset.
                                this.lastTouchY = lastTouchY;
                                this.isPulling = true;
                                if (this.pullMode == MODE_BOTH) 
                                {
                                    this.pullDirection = 1;
                                }
                            }
                            else if ((this.pullMode == MODE_PULL_UP_TO_REFRESH || this.pullMode == MODE_BOTH)
                                    && lastTouchY - this.lastTouchY <= 0.0001f && this.isAtBottom())
                            {
                                this.lastTouchY = lastTouchY;
                                this.isPulling = true;
                                if (this.pullMode == MODE_BOTH) 
                                {
                                    this.pullDirection = 2;
                                }
                            }
                            
                        }
                    
                }
                break;
        }
        return isPulling;
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent evt) {
        
        if (!this.scrollEnabled) 
        {
            return false;
        }
        
        // 当前不允许处理事件
        if (isRefreshing() && keepLocked) 
        {
            return true;
        }
        // 忽略从屏幕边缘开始的触摸
        if (evt.getAction() == MotionEvent.ACTION_DOWN && evt.getEdgeFlags() != 0) 
        {
            return false;
        }
        
        switch (evt.getAction()) 
        {
        
        case MotionEvent.ACTION_DOWN:
            if (this.isReadyForPull()) 
            {
                this.initialTouchY = evt.getY();
                this.lastTouchY = this.initialTouchY;
                // Returning true on a down event when a pull is possible keeps the later events of
                // the gesture coming to this view.
                return true;    
            }
            break;
            
        case MotionEvent.ACTION_MOVE:
            if (this.isPulling) 
            {
                this.lastTouchY = evt.getY();
    
                int top = this.getScrollY();
                int newScrollValue;
                switch (this.pullDirection) 
                {
                    case 2:
                        //向上刷新才行
                        newScrollValue = Math.round(Math.max(this.initialTouchY - this.lastTouchY, 0) / 2);
                        break;
                    default:
                        if (!hasShownHint) 
                        {
                            SoundPlayer.getInstance(getContext()).play(R.raw.pull_hint_sound);
                            hasShownHint = true;
                        }
                        //向下刷新才行
                        newScrollValue = Math.round(Math.min(this.initialTouchY - this.lastTouchY, 0) / 2);
                        break;
                }
    
                this.scrollTo(0, newScrollValue);
                if (newScrollValue != 0) 
                {
                    // Crossing loadingHeight arms a refresh, and crossing back disarms it. For
                    // example, with loadingHeight 80, an offset of -100 switches to
                    // RELEASE_TO_REFRESH and a later -70 switches back.
                    if (this.refreshState == PULL_TO_REFRESH && this.loadingHeight < Math.abs(newScrollValue)) 
                    {
                        this.refreshState = RELEASE_TO_REFRESH;
                        switch (this.pullDirection) 
                        {
                            case 1:
                                this.headerLayout.releaseToRefresh();
                                break;
                            case 2:
                                this.footerLayout.releaseToRefresh();
                                break;
                            default:
                                break;
                        }
                    } 
                    else if (this.refreshState == RELEASE_TO_REFRESH && this.loadingHeight >= Math.abs(newScrollValue)) 
                    {
                        this.refreshState = PULL_TO_REFRESH;
                        switch (this.pullDirection) 
                        {
                            case 1:
                                this.headerLayout.pullToRefresh();
                                break;
                            case 2:
                                this.footerLayout.pullToRefresh();
                                break;
                            default:
                                break;
                        }
                    }
                }
                return true;
            }
            break;
                
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (this.isPulling) 
                {
                    this.isPulling = false;
                    
                    // A refresh starts only if it is armed and a listener exists; otherwise the
                    // layout scrolls back to 0.
                    if (this.refreshState == RELEASE_TO_REFRESH && this.refreshListener != null) 
                    {
                        this.refreshState = REFRESHING;
                        
                        if (this.headerLayout != null) 
                        {
                            this.headerLayout.refreshing();
                        }
                        if (this.footerLayout != null) 
                        {
                            this.footerLayout.refreshing();
                        }
                        
                        // Holds the loading view open: -loadingHeight keeps the header visible,
                        // and +loadingHeight keeps the footer visible.
                        smoothScrollTo(this.pullDirection == 1 ? -this.loadingHeight : this.loadingHeight);
                        
                        // The listener runs after the state has changed to REFRESHING. Touches
                        // stay locked and the loading view stays open until onRefreshComplete is
                        // called.
                        refreshListener.onRefresh();
                        if (this.pullDirection == 1) 
                        {
                            SoundPlayer.getInstance(this.getContext()).play(R.raw.refresh_done_sound);
                        }
                    } 
                    else 
                    {
                        this.smoothScrollTo(0);
                    }
                    
                    // Resetting this here lets the next pull play the hint sound again.
                    hasShownHint = false;
                    
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        // Applies long-clicking to the content view rather than to this layout.
        this.contentView.setLongClickable(longClickable);
    }
    
    private void init(Context context, AttributeSet attrs) 
    {
        
        this.setOrientation(LinearLayout.VERTICAL);
        
        // This is the minimum movement onInterceptTouchEvent requires before it treats a drag as a
        // pull.
        this.touchSlop = ViewConfiguration.getTouchSlop();
        
        // Attributes are read by index into R.styleable.PullToRefresh. The comments below give the
        // order as content background, background, text color and pull mode.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        
        // 拉动方式
        if (array.hasValue(3)) 
        {
            // The pull mode is read first because it decides which loading views are built below.
            this.pullMode = array.getInteger(3, MODE_PULL_DOWN_TO_REFRESH);
        }
        
        // The content view is added before the header, which is then inserted at index 0 above it,
        // while the footer is appended after it.
        this.contentView = createContentView(context, attrs);
        this.addContentView(context, this.contentView);
        
        String pullLabel = context.getString(R.string.pull_to_refresh);
        String refreshingLabel = context.getString(R.string.refreshing);
        String releaseLabel = context.getString(R.string.release_to_refresh);
        
        String loadUpPullMsg = context.getString(R.string.load_up_pull_to_refresh);
        String loadUpReleaseMsg = context.getString(R.string.load_up_release_to_refresh);
        String loadUpingMsg = context.getString(R.string.load_up_refreshing);
        
        if (this.pullMode == MODE_PULL_DOWN_TO_REFRESH || this.pullMode == MODE_BOTH) 
        {
            this.headerLayout = new LoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, refreshingLabel, pullLabel, releaseLabel);
            this.headerLayout.llLastTime.setVisibility(View.VISIBLE);
            this.headerLayout.headerUpdateTime.setText(DateUtils.getCurrentTime());
                    
            this.addView(this.headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            // The header has not been laid out yet, so it is measured directly to learn the height
            // used for the padding and the thresholds.
            measureView(this.headerLayout);
            this.loadingHeight = this.headerLayout.getMeasuredHeight();
        }
        
        if (this.pullMode == MODE_PULL_UP_TO_REFRESH || this.pullMode == MODE_BOTH) 
        {   
            this.footerLayout = new LoadingLayout(context, MODE_PULL_UP_TO_REFRESH, loadUpingMsg, loadUpPullMsg, loadUpReleaseMsg);
            this.addView(this.footerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            measureView(this.footerLayout);
            this.loadingHeight = this.footerLayout.getMeasuredHeight();
        }
        
        // 设置字体颜色
        if (array.hasValue(2)) 
        {
            int color = array.getColor(2, Color.BLACK);
            
            if (this.headerLayout != null) 
            {
                this.headerLayout.setTextColor(color);
            }
            
            if (this.footerLayout != null) 
            {
                this.footerLayout.setTextColor(color);
            }
        }
        // 设置背景
        if (array.hasValue(1)) 
        {
            int background = array.getResourceId(1, -1);
            setBackgroundResource(background);
        }
        
        // 设置内容背景
        if (array.hasValue(0)) 
        {
            int contentBackground = array.getResourceId(0,
                    -1);
            contentView.setBackgroundResource(contentBackground);
        }
        
        // The array is recycled only after the last attribute has been read.
        array.recycle();
        
        // Negative padding equal to loadingHeight pushes the loading views out of the visible
        // area; for example, an 80 px header gets a top padding of -80.
        switch (this.pullMode)
        {
        case MODE_PULL_UP_TO_REFRESH: 
             setPadding(0, 0, 0, (-this.loadingHeight));//底部
             break;
        case MODE_BOTH: 
             setPadding(0, (-this.loadingHeight), 0, (-this.loadingHeight));//两边
             break;
        default: 
             setPadding(0, (-this.loadingHeight), 0, 0);//顶部
             break;
        }
        
        // In MODE_BOTH the direction is instead chosen for each gesture in onInterceptTouchEvent.
        if (this.pullMode != MODE_BOTH) 
        {
            this.pullDirection = this.pullMode;
        }
        
    }
    
    /**
     * 测量视图
     * @param view
     */
    private static void measureView(View view) {
        
        // Falls back to full width and wrap-content height when the view has no layout params. A
        // positive fixed height is measured exactly, and anything else is measured unspecified so
        // the view reports its natural height.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        
        if (lp == null) 
        {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int heightSpec;
        
        if (lpHeight > 0) 
        {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } 
        else 
        {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        
        view.measure(widthSpec, heightSpec);
        
    }
    /**
     * 平滑移动视图
     * @param desY
     */
    private void smoothScrollTo(int desY) {
        
        // Stops any running scroller, so two scrollers never change the scroll position at once. A
        // new one is posted only when the layout is not already at the target.
        if (this.smoothScroller != null) {
            smoothScroller.stop();
        }
        
        if (this.getScrollY() != desY) {
            smoothScroller = new SmoothScroller(this, this.handler, this.getScrollY(), desY);
            this.handler.post(this.smoothScroller);
        }
        
    }

    private SmoothScroller smoothScroller;
}
