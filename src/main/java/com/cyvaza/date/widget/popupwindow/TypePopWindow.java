/*
 * Drop-down list of OptionCell choices whose layout depends on the type string and the pick id,
 * with an optional colour mode in the adapter. The constructor runs initPopWindow to build the
 * window, adapter and click handler, then loads the data into the adapter. A row tap marks that
 * cell as checked. For the view_close pick it also writes a count into
 * DateReleaseList.sRefreshCount, then reports pick and cell to the listener. Every dismissal,
 * including outside touches, is forwarded to listener.dismiss().
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.date.release.DateReleaseList;

import java.util.ArrayList;
import java.util.List;

public class TypePopWindow {
	View parent;
	Context context;

	View popLayout;
	PopupWindow mPopWindow;

	ListView listView_type;

	ListLeftAdapter popAdapter;

	OnItemSelectedListener listener;

	int pick;

	List<OptionCell> popData = new ArrayList<OptionCell>();

	OptionCell selectedCell;
	/**
	 * Only compared against "DateReleaseList"; any other value, or null, falls through to the
	 * pick-based layout choice.
	 */
	private String type;
	
	public TypePopWindow(Context context, int pick, View parent, OnItemSelectedListener listener,
			List<OptionCell> popData, String type) {
		// Shorter form, same as passing isColor false.
		this(context, pick, parent, listener, popData, type, false);
	}

	public TypePopWindow(Context context, int pick, View parent, OnItemSelectedListener listener,
			List<OptionCell> popData, String type, boolean isColor) {		
		this.context = context;
		this.listener = listener;
		this.pick = pick;
		this.parent = parent;
		this.type = type;
		this.popData = popData;
		initPopWindow(isColor);

		// Runs after initPopWindow, which is where popAdapter is created.
		popAdapter.setData(this.popData);
		popAdapter.notifyDataSetChanged();
	}

	// 隐藏左侧文字
	public void hideLeftInvisibleView() {
		popLayout.findViewById(R.id.text_left).setVisibility(View.GONE);
	}

	// 隐藏中间文字
	public void hideMiddleInvisibleView() {
		popLayout.findViewById(R.id.text_middle).setVisibility(View.GONE);
	}

	private void initPopWindow(boolean isColor) {
		// Layout choice: type "DateReleaseList" always gives the sub-type layout; otherwise
		// view_close gives the close layout, view_sort gives the type layout, and any other pick
		// gives the sub-type layout.
		if("DateReleaseList".equals(type)){
			popLayout = View.inflate(context, R.layout.layout_popwindow_sub_type, null);
		}else {
            if (pick == R.id.view_close) {
                popLayout = View.inflate(context, R.layout.layout_popwindow_type_close, null);
            } else if(pick == R.id.view_sort){
                popLayout = View.inflate(context, R.layout.layout_popwindow_type, null);
            } else {
            	popLayout = View.inflate(context, R.layout.layout_popwindow_sub_type, null);
            }
        }
		

		if (mPopWindow == null) {
			mPopWindow = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			listView_type = (ListView) popLayout.findViewById(R.id.list_type);
			
			// Only a true isColor uses the two-argument adapter constructor.
			if(isColor){
				popAdapter = new ListLeftAdapter(context,isColor);
			}else{
				popAdapter = new ListLeftAdapter(context);
			}

			listView_type.setAdapter(popAdapter);
			listView_type.setDividerHeight(0);
			listView_type.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					List<OptionCell> sCell_earning = popAdapter.getData();
					OptionCell cell = sCell_earning.get(position);

					for (OptionCell sCell_earn : sCell_earning) {
						// Cells are matched by id, so every cell sharing the tapped cell's id ends
						// up checked.
						if (cell.id.equals(sCell_earn.id)) {
							sCell_earn.checked = true;
						} else {
							sCell_earn.checked = false;
						}
					}

					popAdapter.notifyDataSetChanged();

					// For view_close with exactly three rows, position 0 stores 0, position 1
					// stores 2 and position 2 stores 3. With any other row count, view_close
					// stores the position itself, and other picks leave sRefreshCount untouched.
					if (pick == R.id.view_close && sCell_earning.size() == 3) {
						if (position >= 1) {
							DateReleaseList.sRefreshCount = position + 1;
						} else {
							DateReleaseList.sRefreshCount = position;
						}
					} else if (pick == R.id.view_close){
						DateReleaseList.sRefreshCount = position;
					}

					// The listener is called after sRefreshCount is written, so it can read the
					// new value.
					listener.onChangeValue(pick, cell);
				}
			});
		}

		// A transparent background, which lets outside touches close the window.
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopWindow.setTouchable(true);
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		// Fires for every dismissal, including dismiss() and outside touches, so the listener
		// hears each close once.
		mPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				listener.dismiss();
			}
		});
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}

	public void dismiss() {
		mPopWindow.dismiss();
	}

	public void show() {
		mPopWindow.showAsDropDown(parent);
	}

	public boolean isShowing() {
		return mPopWindow.isShowing();
	}
}
