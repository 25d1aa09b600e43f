/*
 * Adapts the pull-to-refresh base class to a list-like content view. The content view built by the
 * subclass is cast to AbsListView and wrapped in a FrameLayout, so an empty view can be layered
 * over it. isAtTop and isAtBottom answer the base class's question of whether a pull may start.
 * This class also installs itself as the list's scroll listener and forwards every callback to an
 * optional listener set through setOnScrollListener.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyvaza.date.widget.internal.EmptyViewMethodAccessor;

public abstract class PullToRefreshAdapterViewBase extends PullToRefreshBase implements AbsListView.OnScrollListener {

    /**
     * addContentView assigns this while the superclass constructor is still running. The field has
     * no initializer, so that assignment is not overwritten after super returns.
     */
    private FrameLayout container;    
    private View emptyView;//空白页
    
    private AbsListView.OnScrollListener scrollListener;//滚动监听
    
    /**
     * Holds the first visible position last seen while the end of the list was on screen. It
     * starts at -1, so the first such scroll always differs from it.
     */
    private int lastItemCount = -1;

    /**
     * Each constructor registers this object as the list's scroll listener after super has created
     * the content view. createContentView must return an AbsListView, or this cast fails.
     */
    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
        ((AbsListView) contentView).setOnScrollListener(this);
    }
    
    public PullToRefreshAdapterViewBase(Context context, int mode) {
        super(context, mode);
        ((AbsListView) contentView).setOnScrollListener(this);
    }
    
    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((AbsListView) contentView).setOnScrollListener(this);
    }
    
    @Override
    protected final void addContentView(Context context, View listView) {
        // The list fills a FrameLayout, and the FrameLayout takes all spare vertical space through
        // a height of 0 and a weight of 1.
        container = new FrameLayout(context);
        container.addView(((AbsListView) listView), FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        addView(container, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
    }
    
    
    public final void setEmptyView(View emptyView) {
        
        // Any previous empty view is removed first, so repeated calls never stack views in the
        // container; passing null simply clears it.
        if (this.emptyView != null) 
        {
            this.container.removeView(this.emptyView);
        }
        
        if (emptyView != null) 
        {
            // A view can have only one parent, so the new empty view is detached from its current
            // parent before it is added here.
            ViewParent newViewParent = emptyView.getParent();
            
            if (newViewParent != null && (newViewParent instanceof ViewGroup)) {
                ((ViewGroup)newViewParent).removeView(emptyView);
            }
            
            this.container.addView(emptyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            
        }
        
        this.emptyView = emptyView;
        
        // Views that implement EmptyViewMethodAccessor receive the empty view through their own
        // method; all others use AbsListView.setEmptyView.
        if (this.contentView instanceof EmptyViewMethodAccessor) 
        {
            ((EmptyViewMethodAccessor)this.contentView).setEmptyViewInternal(emptyView);
        } 
        else 
        {
            ((AbsListView)this.contentView).setEmptyView(emptyView);
        }
        
    }

    @Override
    protected final boolean isAtTop() 
    {
        // An empty list counts as being at the top. Otherwise the first item must be visible, and
        // its top must not be above the content view's top.
        AbsListView adapterView = (AbsListView)this.contentView;
        int count = adapterView.getCount();
        if (count == 0) 
        {
            return true;
        } 
        else if (adapterView.getFirstVisiblePosition() == 0) 
        {
            final View firstVisibleChild = adapterView.getChildAt(0);
            if (firstVisibleChild != null) 
            {
                return firstVisibleChild.getTop() >= this.contentView.getTop();
            }
        }
        return false;
    }

    @Override
    protected final boolean isAtBottom() {
        
        AbsListView adapterView = (AbsListView) contentView;
        
        int count = adapterView.getCount();
        int visibleLastIndex = adapterView.getLastVisiblePosition();
        
        if (count == 0) {
            return true;
        } else if (visibleLastIndex == count - 1) {

            // Example: with items 5 to 9 visible out of 10, the last item is child 9 - 5 = 4. The
            // list counts as at the bottom when that child's bottom edge is at or above the list's
            // bottom.
            final int childIndex = visibleLastIndex - adapterView.getFirstVisiblePosition();
            final View lastVisibleChild = adapterView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= adapterView.getBottom();
            }
        }
        return false;
    }
    
    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
        // This runs only when a load-more listener exists and the last item is on screen. For
        // example, first 7 plus visible 3 equals total 10, and then the first visible position is
        // recorded.
        if (loadMoreListener != null && visibleItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
            
            if (firstVisibleItem != lastItemCount) {
                lastItemCount = firstVisibleItem;
            }
        }

        // Forwarding keeps an outside listener working even though this object occupies the list's
        // only scroll-listener slot.
        if (null != scrollListener) {
            scrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        
    }
    
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
    
    
    private OnLastItemListener loadMoreListener;    

    /**
     * Stores the listener so this class can forward to it, instead of replacing this class as the
     * list's listener.
     */
    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

}
