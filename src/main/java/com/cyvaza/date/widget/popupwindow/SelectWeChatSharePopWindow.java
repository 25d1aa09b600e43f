/*
 * Bottom sheet offering share to a friend, share to moments, or cancel. The popup is its own click
 * listener, and onClick dispatches on the tapped view id. The two share buttons forward to an
 * optional WeChatShareTypeListener, set at any time through setShareTypeListener, and leave the
 * sheet open. Cancel closes it. The caller opens it with show() and can close it through
 * dissmiss() or check isShowing().
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.date.R;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

public class SelectWeChatSharePopWindow implements OnClickListener {

    private LogSink log = LoggerFactory.getLogger(SelectWeChatSharePopWindow.class);

    private PopupWindow popupWindow;
    private View parent;

    private Context context;

    private Button btnFriendShare;
    private Button btnMomentsShare;
    private Button btnCancelShare;

    /**
     * Optional; while it is null the share buttons do nothing.
     */
    private WeChatShareTypeListener shareTypeListener;

    public SelectWeChatSharePopWindow(Context context, View parent) {
        this.context = context;
        this.parent = parent;
        initViews();
    }

    private void initViews() {
        View childView = View.inflate(context, R.layout.popwindow_wechat_share, null);
        popupWindow = new PopupWindow(childView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // A background is required for outside touches to close the sheet.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        btnCancelShare = (Button) childView.findViewById(R.id.btn_cancel_share);
        btnFriendShare = (Button) childView.findViewById(R.id.btn_friend_share);
        btnMomentsShare = (Button) childView.findViewById(R.id.btn_moments_share);
        btnCancelShare.setOnClickListener(this);
        btnFriendShare.setOnClickListener(this);
        btnMomentsShare.setOnClickListener(this);
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Ids outside the three buttons fall to default and are ignored.
        switch (v.getId()) {
        case R.id.btn_friend_share:
            if (shareTypeListener != null) {
                // The sheet stays open after a share tap; closing it is left to the listener or
                // the caller.
                shareTypeListener.onFriendShare();
            }
            break;

        case R.id.btn_moments_share:

            if (shareTypeListener != null) {
                shareTypeListener.onMomentsShare();
            }

            break;
        case R.id.btn_cancel_share:
            // Cancel only closes the sheet and reports nothing to the share listener.
            dissmiss();
            break;

        default:
            break;
        }
    }

    public void setShareTypeListener(WeChatShareTypeListener shareTypeListener) {
        this.shareTypeListener = shareTypeListener;
    }

    public void show() {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Receives the chosen share target; each method corresponds to one share button.
     */
    public interface WeChatShareTypeListener {

        public void onMomentsShare();

        public void onFriendShare();

    }

}
