/*
 * Exercises XListView's two loading gestures through a counting listener. A footer tap calls
 * onLoadMore once and stays blocked while loading until netError clears it. A drag down past the
 * header calls onRefresh. In both tests isLoading reports the pending state until stopLoadMore or
 * stopRefresh ends it. newList enables pull-load, so the footer is present, and gives the list two
 * rows.
 */
package com.cyvaza.date.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    /**
     * Counts calls so the tests can assert exactly how often each gesture fired.
     */
    static class Listener implements XListView.IXListViewListener {
        int refreshes, loads;
        public void onRefresh() { refreshes++; }
        public void onLoadMore() { loads++; }
    }

    private XListView newList(Listener listener) {
        XListView list = new XListView(RuntimeEnvironment.getApplication());
        list.setPullLoadEnable(true);
        list.setXListViewListener(listener);
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        return list;
    }

    /** A tap on the footer loads the next page once; it fires again only after stopLoadMore or netError. */
    @Test
    public void footerTapLoadsMoreOncePerLoad() {
        Listener listener = new Listener();
        XListView list = newList(listener);
        ListAdapter adapter = list.getAdapter();
        // Pull-load is enabled, so the last position of the list's adapter is the footer rather
        // than a data row.
        android.view.View footer = adapter.getView(adapter.getCount() - 1, null, list);
        footer.performClick();
        // The second tap falls inside the running load and must not call onLoadMore again.
        footer.performClick();
        assertEquals(1, listener.loads);
        assertTrue(list.isLoading());
        // netError re-arms the footer, so the next tap counts as a second load.
        list.netError();
        footer.performClick();
        assertEquals(2, listener.loads);
        list.stopLoadMore();
        assertFalse(list.isLoading());
    }

    /** Pulling the header down past its height and letting go refreshes; stopRefresh ends it. */
    @Test
    public void pullDownPastHeaderRefreshes() {
        Listener listener = new Listener();
        XListView list = newList(listener);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves from y=10 to y=400, a 390-pixel pull, meant to go beyond the header's height so
        // that releasing triggers a refresh.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        assertEquals(1, listener.refreshes);
        assertTrue(list.isLoading());
        list.stopRefresh();
        assertFalse(list.isLoading());
    }
}
