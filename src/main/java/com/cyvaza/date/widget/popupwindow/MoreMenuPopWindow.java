/*
 * Shows a full-screen bottom menu that lists the names of the popData cells above a cancel button.
 * The constructor stores its arguments, builds the window through initPopWindow and only then
 * hands popData to the adapter, because the adapter is created inside initPopWindow. A tapped row
 * is reported to the listener from setListener as its position together with pick; cancel closes
 * the window.
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuPopWindow {
	
	/**
	 * Both values select the same layout in initPopWindow, and show() places the window the same
	 * way for either, so location does not change how the menu looks or where it appears.
	 */
	public static final int LOCATION_LEFT = 0;
	public static final int LOCATION_RIGHT = 1;
	
	private int location = LOCATION_LEFT;
	
	Context context;
	OnItemSelectedListenerForSelfCenter listener;
	PopupWindow mPopWindow;
	
	View parent, popLayout;
	private View view;
	ListView listView_nav;
	ListAdapterForSelfCenter popAdapter;
	OptionCell selectedCell;
	List<OptionCell> popData = new ArrayList<OptionCell>();
	
	int pick;
	public MoreMenuPopWindow(Context context, int pick, View parent, List<OptionCell> datas,
			Integer location) {
		this.context = context;
		this.pick = pick;
		this.parent = parent;
		// A null location keeps the LOCATION_LEFT default.
		if (location != null) {
			this.location = location;
		}
		
		// The list is kept by reference and later given to the adapter as is.
		popData = datas;
		initPopWindow();
		popAdapter.setData(popData);
		popAdapter.notifyDataSetChanged();
	}

    private void initPopWindow() {
        
		// LOCATION_LEFT and LOCATION_RIGHT inflate the same layout and find the animated view here.
		switch (location) {
		case LOCATION_LEFT:
		case LOCATION_RIGHT:
			popLayout = View.inflate(context,
					R.layout.layout_popwindow_center_more, null);
			view = popLayout
					.findViewById(R.id.more_menu_pop_ll_operation);
			break;
		default:
			break;
		}

        if (mPopWindow == null) {
            mPopWindow = new PopupWindow(popLayout,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            
            listView_nav = (ListView) popLayout.findViewById(R.id.list_nav);
            popLayout.findViewById(R.id.btn_cancel).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dimiss();
                        }
                    });
            popAdapter = new ListAdapterForSelfCenter(context);
            listView_nav.setAdapter(popAdapter);
            listView_nav.setOnItemClickListener(new OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Reports the row position rather than the cell, so the listener looks the
                    // cell up in its own copy of the data; pick is passed back unchanged with each
                    // position, and the listener field is read at tap time.
                    popAdapter.notifyDataSetChanged();
                    listener.onChangeValue(pick, position);
                }
            });
        }
        mPopWindow.setAnimationStyle(R.style.PopupAnimationAlpha);
        ColorDrawable dw = new ColorDrawable(0x90000000);
        mPopWindow.setBackgroundDrawable(dw);
        
        mPopWindow.setFocusable(true);// 表示该PopupWindow是否可获取焦点并拦截全部点击事件
        mPopWindow.setOutsideTouchable(true);// 如同setFocusable，只不过这里的点击屏幕事件的拦截仅包括PopupWindow之外区域
        mPopWindow.setTouchable(true);// 该PopupWindow可以获取到触摸事件
        if (mPopWindow.isShowing())
            mPopWindow.dismiss();
    }
    
    public void dimiss() {
        mPopWindow.dismiss();
    }
    
    public void setListener(OnItemSelectedListenerForSelfCenter listener) {
        this.listener = listener;
    }
    
    public void show() {
        // view is the panel found in the location switch; its animation is set before
        // showAtLocation so that it plays as the menu appears.
        view.setAnimation(AnimationUtils.loadAnimation(context,
                R.anim.popup_enter));
        mPopWindow.update();
        // Either location value ends up at the bottom center of parent.
        mPopWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
