/*
 * Shows a two-column dropdown below an anchor view. The left list holds top-level OptionCells and
 * the right list holds the children of the chosen left entry. A left click on an entry with
 * children fills the right column. A left click on a leaf, or any right click, reports the cell to
 * the listener tagged with pick. The left/right fields remember the last right-column pick so that
 * a later pick under another left entry can uncheck it. Dismissing the window calls
 * listener.dismiss.
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能:地区选择POPUPWINDOW
 */
public class AreaPopWindow {
	/**
	 * Position of the last clicked left row; it is passed to updateOtherList when a right row is
	 * clicked.
	 */
	public int left_flag;
	public int right_flag;
	PopupWindow mPopWindow;
	Context context;
	OnItemSelectedListener listener;
	View popLayout;
	public ListView listView_left;
	public ListView listView_right;
	public ListLeftAdapter leftAdapter;
	public ListRightAdapter rightAdapter;

	/**
	 * Height of the content block, two thirds of the screen height given to the constructor. The
	 * division runs first, so 1000 gives 1000/3 = 333, then 333*2 = 666.
	 */
	private int height;
	List<OptionCell> popData = new ArrayList<OptionCell>();
	/**
	 * Backing list for the right column; it is cleared and refilled on each left click and then
	 * handed to rightAdapter.
	 */
	List<OptionCell> childData = new ArrayList<OptionCell>();
	OptionCell selectedCell;
	View viewLeft;
	View viewRight;
	/**
	 * 接口导致的引用
	 */
	View parent;
	int pick;
	/**
	 * Both stay null until the first right-column pick and become null again in setPopData, so
	 * updateOtherList unchecks nothing in those states.
	 */
	Integer left = null;
	Integer right = null;

	public AreaPopWindow(Context context, int pick, View parent,
			OnItemSelectedListener listener, List<OptionCell> popData, int screenHeight) {
		super();
		this.context = context;
		this.listener = listener;
		this.pick = pick;
		this.parent = parent;
		
		height = screenHeight/3*2;
		
		// A null list keeps the empty ArrayList, so the left adapter is not given null here.
		if (null != popData) {
			this.popData = popData;
		}
		// Must run before the lines below, since it creates leftAdapter, rightAdapter and
		// viewRight.
		initPopWindow();
		leftAdapter.setData(this.popData);
		leftAdapter.notifyDataSetChanged();
		// If the first entry's id is "0", its children fill the right column when the window
		// opens.
		if(null!=this.popData&&this.popData.size()>0){
			OptionCell temp = this.popData.get(0);
			if ("0".equals(temp.id)) {
				rightAdapter.setData(temp.getChildren());
				rightAdapter.notifyDataSetChanged();
				viewRight.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initPopWindow() {
		popLayout = View.inflate(context, R.layout.layout_popwindow_top, null);
		if (null == mPopWindow) {
			mPopWindow = new PopupWindow(popLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Only the inner content block gets the two-thirds height; the window itself is sized
			// to match its parent.
			popLayout.findViewById(R.id.ll_content).setLayoutParams(
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height)
					);
			
			viewLeft = popLayout.findViewById(R.id.view_left);
			viewRight = popLayout.findViewById(R.id.view_right);
			listView_left = (ListView) popLayout.findViewById(R.id.list_left);
			leftAdapter = new ListLeftAdapter(context);
			listView_left.setAdapter(leftAdapter);
			listView_left.setDividerHeight(0);

			listView_left
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							List<OptionCell> dataTemp = leftAdapter.getData();
							OptionCell check = dataTemp.get(position);
							// Matching is by name, so every cell sharing the clicked cell's name gets
							// checked = true, not only the clicked row.
							for (OptionCell cell : dataTemp) {
								if (check.name.equals(cell.name)) {
									cell.checked = true;
								} else {
									cell.checked = false;
								}
							}
							left_flag = position;
							leftAdapter.notifyDataSetChanged();

							if (null != check.getChildren()&&check.getChildren().size()>0) {
								childData.clear();
								childData.addAll(check.getChildren());
								viewRight.setVisibility(View.VISIBLE);
							} else {
								// A leaf entry empties and hides the right column and reports the
								// pick straight away.
								childData.clear();
								viewRight.setVisibility(View.INVISIBLE);
								listener.onChangeValue(pick, check);
							}
							rightAdapter.setData(childData);
							rightAdapter.notifyDataSetChanged();
						}
					});

			listView_right = (ListView) popLayout.findViewById(R.id.list_right);
			rightAdapter = new ListRightAdapter(context);
			listView_right.setAdapter(rightAdapter);
			listView_right.setDividerHeight(0);

			listView_right
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							List<OptionCell> dataTemp = rightAdapter.getData();
							OptionCell check = dataTemp.get(position);
							for (OptionCell cell : dataTemp) {
								if (check.name.equals(cell.name)) {
									cell.checked = true;
								} else {
									cell.checked = false;
								}
							}
							right_flag = position;
							rightAdapter.notifyDataSetChanged();
							listener.onChangeValue(pick, check);
							// Remembers this left/right pair so that a later pick under a
							// different left entry clears the earlier right cell's checked.
							updateOtherList(left_flag, right_flag);
						}
					});
		} 

		// These settings run on every call, outside the null check. A background drawable plus
		// outside-touchable lets a tap outside the popup close it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setTouchable(true);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				listener.dismiss();
			}
		});

		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}
	
	/**
	 * Unchecks the stored child only when the new left index differs from the stored one. Stored
	 * (2,1) with a new pick of (3,0) clears popData[2].children[1].checked. A pick of (2,0) after
	 * (2,1) clears nothing here, because the right-click loop already reset that row's siblings.
	 */
	final void updateOtherList(Integer left, Integer right){
		if(null != this.left && null != this.right && this.left.intValue() != left.intValue()){
			leftAdapter.getData().get(this.left).getChildren().get(this.right).checked=false;
		}
		this.left = left;
		this.right = right;
	}
	
	public void dismiss(){
		mPopWindow.dismiss();
	}

	public List<OptionCell> getPopData() {
		return popData;
	}
	
	public boolean isShowing(){
		return mPopWindow.isShowing();
	}

	public void setPopData(List<OptionCell> popData) {
		this.popData = popData;
		this.left = null;
		this.right = null;
		leftAdapter.setData(popData);
		leftAdapter.notifyDataSetChanged();
		childData.clear();
		// Empties the right column before the new data is scanned for children.
		rightAdapter.getData().clear();
		rightAdapter.notifyDataSetChanged();
		viewRight.setVisibility(View.INVISIBLE);
		if(null!=popData&&popData.size()>0){
			// If several cells have children, the last one's children end up in the right column.
			for (OptionCell cell : popData) {
				if (cell.hasChildren()) {
					rightAdapter.setData(cell.getChildren());
					rightAdapter.notifyDataSetChanged();
					viewRight.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Refreshes the window, then shows it below the anchor view given to the constructor.
	 */
	public void show(){
		mPopWindow.update();
		mPopWindow.showAsDropDown(parent);
	}

}
