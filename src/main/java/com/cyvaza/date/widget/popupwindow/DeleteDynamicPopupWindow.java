/*
 * Shows a full-screen popup with a delete action and a cancel action, placed at the bottom center
 * of parent. The constructor inflates the layout and wires both buttons. show() starts the panel's
 * entry animation, reveals the optional viewTop overlay and displays the window, and a dismissal
 * hides viewTop again. A tap on delete only forwards to the OnDynamicDoListener given through
 * setListener and does not close the window itself, so the host decides whether to call dismiss()
 * afterwards.
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.date.R;

public class DeleteDynamicPopupWindow {
    /**
     * Callback for the delete button; deleting and closing the window are left to the implementer.
     */
    public interface OnDynamicDoListener {
        void doDelete();
    }
    
    Context context;

    PopupWindow mPopWindow;
    View parent;
    View viewTop;
    View popLayout;
    
    private LinearLayout ll_operation;
    OnDynamicDoListener listener;
    
    public DeleteDynamicPopupWindow(Context context, View parent) {
        this(context, parent, null);
	}
    
    public DeleteDynamicPopupWindow(Context context, View parent, View viewTop) {
    	this.context = context;
		this.parent = parent;
		// viewTop may be null, in which case show and the dismiss listener skip the overlay
		// toggling.
		this.viewTop = viewTop;
		initPopWindow();
	}

	private void initPopWindow() {
    	
        popLayout = View.inflate(context, R.layout.popwindow_delete_dynamic,
                null);
        if (mPopWindow == null) {
            mPopWindow = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            ll_operation = (LinearLayout) popLayout
                    .findViewById(R.id.del_dynamic_pop_ll_operation);
            popLayout.findViewById(R.id.dynamic_pop_delete).setOnClickListener(
                    new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The listener field is read when the button is tapped, so setListener
                            // only has to run before the first tap, not before construction.
                            listener.doDelete();
                        }
                    });
            popLayout.findViewById(R.id.dynamic_pop_cancel).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
            // Runs when the window is dismissed, whether through cancel, dismiss() or a touch
            // outside, so viewTop is hidden again in each of these cases.
            mPopWindow.setOnDismissListener(new OnDismissListener() {
            	@Override
            	public void onDismiss() {
            		if (viewTop != null) {
                		viewTop.setVisibility(View.GONE);
					}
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

    public void dismiss() {
        mPopWindow.dismiss();
    }

    public void setListener(OnDynamicDoListener listener) {
        this.listener = listener;
    }
    
    public void show() {
    	
        // The animation is attached to the inner panel before the window appears so that
        // popup_enter plays as the panel is shown.
        ll_operation.setAnimation(AnimationUtils.loadAnimation(context,
                R.anim.popup_enter));
    	if (viewTop != null) {
    		viewTop.setVisibility(View.VISIBLE);
		}
        mPopWindow.update();
        mPopWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}
}
