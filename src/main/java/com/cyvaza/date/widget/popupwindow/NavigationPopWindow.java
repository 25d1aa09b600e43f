/*
 * Shows a full-screen drop-down list of OptionCell entries anchored below a parent view, using a
 * left or right layout picked by the location argument. The constructor stores its arguments and
 * runs initPopWindow, which inflates the layout and builds the PopupWindow, the ListLeftAdapter
 * and the row click handler; only after that does it hand the data to the adapter. A row tap
 * updates the checked marks and reports the caller's pick tag with the tapped cell to the
 * listener. Callers then use show() and dismiss() to open and close it.
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.service.network.NetStatusWatcher;

import java.util.ArrayList;
import java.util.List;

public class NavigationPopWindow {

    View parent;
    Context context;

    View popLayout;
    PopupWindow mPopWindow;

    ListView listView_nav;

    ListLeftAdapter popAdapter;

    OnItemSelectedListener listener;

    /**
     * Opaque tag handed back unchanged in every onChangeValue call, so one listener can serve
     * several popups.
     */
    int pick;

    List<OptionCell> popData = new ArrayList<OptionCell>();

    public final static int LOCATION_LEFT = 0;
    public final static int LOCATION_RIGHT = 1;

    /**
     * Stays LOCATION_LEFT when the constructor receives a null location.
     */
    private int location = LOCATION_LEFT;

    OptionCell selectedCell;

    public NavigationPopWindow(Context context, int pick, View parent, OnItemSelectedListener listener,
            List<OptionCell> popData, Integer location) {
        this.context = context;
        this.listener = listener;
        this.pick = pick;
        this.parent = parent;
        if (location != null) {
            this.location = location;
        }

        this.popData = popData;
        initPopWindow();

        // Must come after initPopWindow, because popAdapter is only created there.
        popAdapter.setData(this.popData);
        popAdapter.notifyDataSetChanged();
    }

    private void initPopWindow() {
        // Only LOCATION_LEFT and LOCATION_RIGHT inflate a layout; the mirrored right layout is the
        // only difference between the two.
        switch (location) {
        case LOCATION_LEFT:
            popLayout = View.inflate(context, R.layout.layout_popwindow_nav_drag, null);
            break;
        case LOCATION_RIGHT:
            popLayout = View.inflate(context, R.layout.layout_popwindow_nav_drag_right, null);
            break;
        default:
            break;

        }

        // The window, adapter and click handler are built together under this guard, so the
        // handler is wired once per window.
        if (mPopWindow == null) {
            mPopWindow = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            listView_nav = (ListView) popLayout.findViewById(R.id.list_nav);
            popAdapter = new ListLeftAdapter(context);
            listView_nav.setAdapter(popAdapter);

            listView_nav.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<OptionCell> sCell_earning = popAdapter.getData();
                    OptionCell cell = sCell_earning.get(position);
                    // the selection marks are only updated while the watcher flag is off
                    if (!NetStatusWatcher.disconnected) {
                        for (OptionCell sCell_earn : sCell_earning) {
                            // Marks are matched by id, not position: tapping the cell with id "b"
                            // in a, b, c sets b checked and a and c unchecked, and any other cell
                            // sharing id "b" is checked too.
                            if (cell.id.equals(sCell_earn.id)) {
                                sCell_earn.checked = true;
                            } else {
                                sCell_earn.checked = false;
                            }
                        }
                    }

                    // The adapter refresh and the listener call happen whether or not the marks
                    // were changed, so the listener always hears about the tap.
                    popAdapter.notifyDataSetChanged();
                    listener.onChangeValue(pick, cell);
                }

            });
        }

        // PopupWindow needs a non-null background for outside touches and the back key to dismiss
        // it, which the outside-touchable flag below relies on.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    public void dismiss() {
        mPopWindow.dismiss();
    }

    public void show() {
        // Opens the window anchored to the bottom-left corner of parent.
        mPopWindow.showAsDropDown(parent);
    }

}
