/*
 * Two-button alert dialog that shows a message and two labelled buttons, and tells a
 * caller-supplied callback which button was tapped. Callers set the message, the button labels and
 * the listener before showing it. onCreate inflates the layout, copies the stored strings into the
 * views and registers the dialog as the click handler for both buttons. Nothing here dismisses the
 * dialog after a tap, so closing it is left to the listener.
 */
package com.cyvaza.date.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;

public class DialogDoubleButton extends AlertDialog implements View.OnClickListener {

    private TextView tvContent;
    private Button btnFirst, btnSecond;
    private DialogOnClicListener dialogOnClicListener;

    private String message;

    private String firstButton;
    private String secondButton;
    private Context mContext;

    public DialogDoubleButton(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Copies the stored strings into the views. This runs only from onCreate, so setters called
     * after the dialog is first shown do not change the visible text.
     */
    void initViews() {
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnFirst = (Button) findViewById(R.id.btn_first);
        btnSecond = (Button) findViewById(R.id.btn_second);

        tvContent.setText(message);
        btnFirst.setText(firstButton);
        btnSecond.setText(secondButton);
    }

    @Override
    public void onClick(View v) {
        // If no listener has been set, taps on either button do nothing.
        switch (v.getId()) {
            case R.id.btn_first:
                if (dialogOnClicListener != null) {
                    dialogOnClicListener.onFirstOnclick();
                }
                break;
            case R.id.btn_second:
                if (dialogOnClicListener != null) {
                    dialogOnClicListener.onSecondOnclick();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_double_button);
        initViews();
        setListener();
    }

    /**
     * Returns the same layout that onCreate sets directly.
     */
    int setCustomResId() {
        return R.layout.dialog_double_button;
    }

    void setListener() {
        btnFirst.setOnClickListener(this);
        btnSecond.setOnClickListener(this);
    }

    /**
     * 设置内容
     * 
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 设置按钮内容
     * 
     * @param firstStr
     * @param secondStr
     */
    public void setButtonContent(int firstStr, int secondStr) {
        // Both ids are resolved when this is called, through the context given to the constructor.
        // An id with no string resource makes getString throw.
        this.firstButton = mContext.getString(firstStr);
        this.secondButton = mContext.getString(secondStr);
    }
    
    /**
     * 设置内容
     * 
     * @param text
     */
    public void setMessage(int text) {
        this.message = mContext.getString(text);
    }

    public void setDialogOnClicListener(DialogOnClicListener dialogOnClicListener) {
        this.dialogOnClicListener = dialogOnClicListener;
    }

    /**
     * Callback for the two buttons: first maps to btn_first and second to btn_second.
     */
    public interface DialogOnClicListener {
        void onFirstOnclick();

        void onSecondOnclick();
    }

}
