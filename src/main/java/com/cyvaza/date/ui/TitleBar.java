/*
 * Binds a title bar's back area, title text and action button from the activity layout, and passes
 * clicks on the back area or action button to an optional TitleClickListener. bind must run before
 * setTitle or hideAction, since the views stay null until then.
 */
package com.cyvaza.date.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.date.R;
import com.cyvaza.date.widget.CustomTextView;

/**
 * 标题栏
 */
public class TitleBar implements View.OnClickListener {

    private RelativeLayout backButton;

    private CustomTextView titleView;

    private Button actionButton;

    private TitleClickListener clickListener;

    private void bindClicks() {

        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

    }

    /**
     * 隐藏按钮
     */
    public void hideAction() {
        actionButton.setVisibility(View.GONE);
    }

    public TitleBar() {

    }

    public void bind(Activity act) {

        backButton = (RelativeLayout) act.findViewById(R.id.rl_bt_back);
        titleView = (CustomTextView) act.findViewById(R.id.text_title);
        actionButton = (Button) act.findViewById(R.id.button_do);

        bindClicks();
    }


    public interface TitleClickListener {
        void onClick(View view);
    }

    public interface OnClickListener extends TitleClickListener {
    }

    public void setClickListener(TitleClickListener listener) {
        clickListener = listener;
    }

    public void setTitle(String str) {
        titleView.setText(str);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored; the listener tells back from action by the view
        // it receives.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

}
