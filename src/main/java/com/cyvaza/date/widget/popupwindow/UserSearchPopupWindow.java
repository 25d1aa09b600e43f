/*
 * Full-screen drop-down list of OptionCell choices for user search, built on one fixed layout with
 * two placeholder views that callers can hide. The constructor builds the window, adapter and
 * click handler in initPopWindow, then loads the data into the adapter. A row tap checks only
 * cells with the tapped id, refreshes the list and reports pick and cell to the listener. Every
 * dismissal is forwarded to listener.dismiss(). Callers use show(), dismiss() and isShowing().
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

import java.util.List;

public class UserSearchPopupWindow {
	private Context context;
	private View parent;
	private View popLayout;
	private PopupWindow mPopWindow;
	private ListView listView_user;
	/**
	 * Created in initPopWindow, in colour mode only when isColor is true.
	 */
	ListLeftAdapter popAdapter;

	private View occupyingView1;
	private View occupyingView2;

	OnItemSelectedListener listener;

	/**
	 * Opaque tag passed back with each selection.
	 */
	int pick;

	private List<OptionCell> popData;

	public UserSearchPopupWindow(Context context, int pick, View parent, OnItemSelectedListener listener,
			List<OptionCell> popData) {
		// Shorter form, same as passing isColor false.
		this(context, pick, parent, listener, popData, false);
	}
	public UserSearchPopupWindow(Context context, int pick, View parent, OnItemSelectedListener listener,
			List<OptionCell> popData, boolean isColor) {	
		this.context = context;
		this.listener = listener;
		this.pick = pick;
		this.parent = parent;
		this.popData = popData;
		initPopWindow(isColor);

		// Runs after initPopWindow, which is where popAdapter is created.
		popAdapter.setData(this.popData);
		popAdapter.notifyDataSetChanged();
	}
    /**
     * Hides one placeholder by number: 2 hides text_occupying1, 3 hides text_occupying2, and any
     * other value changes nothing. It relies on the placeholders found in initPopWindow, so it
     * works any time after construction.
     */
    public void setWhichNeedHide(int which) {
        switch (which) {
            case 2:
                occupyingView1.setVisibility(View.GONE);
                break;
            case 3:
                occupyingView2.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

	public void setTextCenter(){
	}

	private void initPopWindow(boolean isColor) {
		popLayout = View.inflate(context, R.layout.layout_popwindow_user, null);
		// Window, placeholder lookups, adapter and click handler are all set up together inside
		// this guard.
		if (mPopWindow == null) {
			mPopWindow = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			listView_user = (ListView) popLayout.findViewById(R.id.list_user);

			occupyingView1 = popLayout.findViewById(R.id.text_occupying1);
			occupyingView2 = popLayout.findViewById(R.id.text_occupying2);

			if(isColor){
				popAdapter = new ListLeftAdapter(context, isColor);
			}else{
				popAdapter = new ListLeftAdapter(context);
			}

			listView_user.setAdapter(popAdapter);
			listView_user.setDividerHeight(0);
			listView_user.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					List<OptionCell> sCell_earning = popAdapter.getData();
					OptionCell cell = sCell_earning.get(position);

					for (OptionCell sCell_earn : sCell_earning) {
						// Example: tapping id "x" in x, y leaves x checked and y unchecked.
						if (cell.id.equals(sCell_earn.id)) {
							sCell_earn.checked = true;
						} else {
							sCell_earn.checked = false;
						}
					}

					popAdapter.notifyDataSetChanged();
					// Reported after the list refresh, whatever the previous selection was.
					listener.onChangeValue(pick, cell);
				}
			});
		}

		// Transparent background, which lets outside touches close the window.
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0));

		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setTouchable(true);
		// Runs on every close, whether from dismiss() or an outside touch.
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
		// Anchors the window under parent's bottom-left corner.
		mPopWindow.showAsDropDown(parent);
	}

	public boolean isShowing() {
		return mPopWindow.isShowing();
	}
}
