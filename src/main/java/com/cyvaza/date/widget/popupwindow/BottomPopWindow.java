/*
 * Shows a bottom-anchored list of PopCells with a cancel button. Tapping a row turns it into an
 * OptionCell, sends it to the listener with the pick id and closes the window; cancel only closes
 * it. The constructor builds the window and then loads popData into the adapter. show displays it
 * at the bottom center relative to parent.
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;

import java.util.List;

/**
 * @功能:底部POPUPWINDOW
 */
public class BottomPopWindow {
	ListView popListview;
	PopupWindow mPopWindow;
	Context context;
	OnItemSelectedListener listener;
	Button buttonCancel;
	View popLayout;
	BottomPopWindowAdapter popAdapter;
	/**
	 * The same list is given to the adapter, and row clicks index into this field, so the two must
	 * hold the same items in the same order.
	 */
	List<PopCell> popData;
	PopCell selectedCell;
	
	/**
	 * 接口导致的引用
	 */
	View parent;
	int pick;

	public BottomPopWindow(Context context, int pick, View parent,
			OnItemSelectedListener listener, List<PopCell> popData) {
		super();
		this.context = context;
		this.listener = listener;
		this.pick = pick;
		this.parent = parent;
		this.popData = popData;
		initPopWindow();
		popAdapter.setData(popData);
		popAdapter.notifyDataSetChanged();
	}

	private void initPopWindow() {
		popLayout = View.inflate(context, R.layout.layout_popwindow_dial, null);
		// The title text is replaced only when pick is R.id.view_suggest; otherwise the layout's
		// own title stays.
		if (pick == R.id.view_suggest) {
			TextView textTypetitle = (TextView) popLayout
					.findViewById(R.id.text_type_title);
			textTypetitle.setText(R.string.text_type);
		}

		if (null == mPopWindow) {
			// 参数为View对象，宽度，高度
			mPopWindow = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			// 取消按钮
			((Button) popLayout.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopWindow.dismiss();
				}
			});

			popListview = (ListView) popLayout.findViewById(R.id.list_telnum);
			popAdapter  = new BottomPopWindowAdapter(context);
			popListview.setAdapter(popAdapter);

			popListview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The click position indexes popData directly and relies on the
							// adapter showing this same list.
							selectedCell = popData.get(position);
							// The PopCell is copied into an OptionCell (id to id, content to name), so
							// the listener gets the same type as AreaPopWindow sends.
							OptionCell cell = new OptionCell();
							cell.id = selectedCell.id;
							cell.name = selectedCell.content;
							listener.onChangeValue(pick, cell);
							mPopWindow.dismiss();
						}
					});
		} 
		
		// Style and touch settings run on every call; the background plus outside-touchable lets
		// outside taps close the popup.
		mPopWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setTouchable(true);

		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}
	
	public void show(){
		mPopWindow.update();
		// Offsets of 0,0 place it flush with the bottom edge, centered horizontally.
		mPopWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
