/*
 * Shows a frozen-account notice built from the nick and uid extras, with one button that closes
 * the page.
 */
package com.cyvaza.date.activity.blacklist;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;

/**
 * 账号被冻结页面. Login opens it for a reply with utype 2, with the extras "nick" and "uid" of
 * the frozen account.
 */
public class BlackPage extends BaseActivity implements View.OnClickListener {

    private TextView tipText;
    private Button closeButton;

    @Override
    protected void initView() {
        tipText = (TextView) findViewById(R.id.black_page_tip);
        closeButton = (Button) findViewById(R.id.button_cancel);
        String nick = getIntent().getStringExtra("nick");
        String uid = getIntent().getStringExtra("uid");
        // The string resource is a format with two slots, filled with nick and then uid. A missing
        // extra becomes an empty string rather than the text "null".
        tipText.setText(String.format(getString(R.string.black_page_tip), nick == null ? "" : nick, uid == null ? "" : uid));
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_page);
        // initView needs the inflated layout for findViewById, and initListener needs closeButton,
        // which initView sets, so the order matters.
        initView();
        initListener();
    }
}
