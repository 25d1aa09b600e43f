package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level picker shown as a drop-down under parent. The left list holds popData and the right
 * list holds the children of the chosen left cell. Picks are reported to listener together with the pick
 * value given at construction.
 */
public class CategoryPopWindow {

	OnItemSelectedListener listener;
	PopupWindow mPopWindow;

	View parent, popLayout;
	View viewLeft;

	View viewRight;
	Context context;
	public ListLeftAdapter leftAdapter;
	public ListRightAdapter rightAdapter;

	public ListView listView_left;
	public ListView listView_right;

	OptionCell selectedCell;
	List<OptionCell> popData = new ArrayList<OptionCell>();

	List<OptionCell> childData = new ArrayList<OptionCell>();
	int pick;
	Integer left = null;
	Integer right = null;
	public int left_flag;
	public int right_flag;

	/**
	 * A null datas keeps the empty list, so the left adapter never gets null here. initPopWindow
	 * must run first because it creates both adapters.
	 */
	public CategoryPopWindow(Context context, int pick, View parent, OnItemSelectedListener l, List<OptionCell> datas) {
		this.context = context;
		this.listener = l;
		this.pick = pick;
		this.parent = parent;
		if (datas != null) {
			this.popData = datas;
		}
		initPopWindow();
		leftAdapter.setData(popData);
		leftAdapter.notifyDataSetChanged();

		// When the first cell's id is "0", its children fill the right column at once, before any
		// left click.
		if (popData != null && popData.size() > 0) {
			OptionCell cell = popData.get(0);
			if ("0".equals(cell.id)) {
				rightAdapter.setData(cell.getChildren());
				rightAdapter.notifyDataSetChanged();
				viewRight.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initPopWindow() {

		popLayout = View.inflate(context, R.layout.layout_category_popwindow, null);
		if (mPopWindow == null) {
			mPopWindow = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			viewLeft = popLayout.findViewById(R.id.view_left);
			viewRight = popLayout.findViewById(R.id.view_right);

			listView_left = (ListView) popLayout.findViewById(R.id.list_left);
			leftAdapter = new ListLeftAdapter(context);
			listView_left.setAdapter(leftAdapter);
			listView_left.setDividerHeight(0);
			listView_left.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Every cell with the same name as the clicked one gets checked = true and all
					// others get false, so cells sharing a name are all marked.
					List<OptionCell> list = leftAdapter.getData();
					OptionCell cell = list.get(position);
					for (OptionCell t : list) {
						if (cell.name.equals(t.name)) {
							t.checked = true;
						}
						else {
							t.checked = false;
						}
					}
					left_flag = position;
					leftAdapter.notifyDataSetChanged();
					// A cell with children opens the right list. A cell without them is reported
					// at once, and the right list is emptied and hidden.
					if (cell.getChildren() != null && cell.getChildren().size() > 0) {
						childData.clear();
						childData.addAll(cell.getChildren());
						viewRight.setVisibility(View.VISIBLE);
					}
					else {
						childData.clear();
						viewRight.setVisibility(View.INVISIBLE);
						listener.onChangeValue(pick, cell);
					}
					// childData is always the same list object; it is cleared and refilled in
					// place.
					rightAdapter.setData(childData);
					rightAdapter.notifyDataSetChanged();
				}
			});

			listView_right = (ListView) popLayout.findViewById(R.id.list_right);
			rightAdapter = new ListRightAdapter(context);
			listView_right.setAdapter(rightAdapter);
			listView_right.setDividerHeight(0);
			listView_right.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					List<OptionCell> list = rightAdapter.getData();
					OptionCell cell = list.get(position);
					for (OptionCell t : list) {
						if (cell.name.equals(t.name)) {
							t.checked = true;
						}
						else {
							t.checked = false;
						}
					}
					right_flag = position;
					rightAdapter.notifyDataSetChanged();
					listener.onChangeValue(pick, cell);
					// Remembers this left/right pair so that a later pick under another left cell
					// can unmark this one.
					updateOtherList(left_flag, position);
				}

			});

		}
		// A background drawable is set because on older platform versions a PopupWindow without
		// one does not dismiss on outside touches.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setTouchable(true);
		mPopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				listener.dismiss();
			}
		});
		if (mPopWindow.isShowing())
			mPopWindow.dismiss();
	}

	/**
	 * The old child's checked is reset only when the previous pick sat under a different left cell.
	 * For example, with previous (2, 1) and new (0, 3), child 1 of left cell 2 gets checked = false.
	 * A pick under the same left cell was already reset by the click loop.
	 */
	final void updateOtherList(Integer left, Integer right) {
		if (this.left != null && this.right != null && this.left.intValue() != left.intValue()) {
			// 保证同一个目录页没有默认选择项目
			leftAdapter.getData().get(this.left).getChildren().get(this.right).checked = false;
		}
		this.left = left;
		this.right = right;
	}

	public void dismiss() {
		mPopWindow.dismiss();
	}

	public List<OptionCell> getPopData() {
		return popData;
	}

	public boolean isShowing() {
		return mPopWindow.isShowing();
	}

	/**
	 * Resets the right column to empty and hidden, then reopens it as the constructor does. The
	 * right adapter's current list is cleared in place, not replaced.
	 */
	public void setPopData(List<OptionCell> popData) {
		this.popData = popData;
		this.left = null;
		this.right = null;
		leftAdapter.setData(popData);
		leftAdapter.notifyDataSetChanged();

		childData.clear();
		rightAdapter.getData().clear();
		rightAdapter.notifyDataSetChanged();
		viewRight.setVisibility(View.INVISIBLE);
		if (popData != null && popData.size() > 0) {
			OptionCell cell = popData.get(0);
			if ("0".equals(cell.id)) {
				rightAdapter.setData(cell.getChildren());
				rightAdapter.notifyDataSetChanged();
				viewRight.setVisibility(View.VISIBLE);
			}
		}
	}

	public void show() {
		mPopWindow.update();
		mPopWindow.showAsDropDown(parent);
	}
}
