/*
 * Variant of the waiting dialog that starts the loading_anim frame animation in the image view 300
 * ms after onCreate. Text and an icon set before onCreate are held in fields and applied when the
 * views are built; later calls update the views directly. A key listener swallows the back and
 * search keys. The animation is started through a Handler created along with the dialog, so the
 * dialog must be built on a thread that has a Looper, normally the UI thread.
 */
package com.cyvaza.date.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.date.R;

public class DialogWaitingForSingle extends Dialog {

    ProgressBar progressWaiting;

    ImageView imgWaiting;

    TextView textWaiting;

    AnimationDrawable animationDrawable;

    private String text = "";

    private int iconId = 0;

    Context context;

    public DialogWaitingForSingle(Context context) {
        super(context);
        this.context = context;
    }

    public DialogWaitingForSingle(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The dialog's key listener is consulted before its own key callbacks. Returning true for
        // search and back consumes those keys, while false lets every other key continue normally.
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_BACK:
                        ret = true;
                        break;
                }
                return ret;
            }
        });
        progressWaiting = (ProgressBar) findViewById(R.id.waiting_progressBar);
        imgWaiting = (ImageView) findViewById(R.id.image_waiting);
        textWaiting = (TextView) findViewById(R.id.text_waiting_content);

        if (!text.equals("")) {
            textWaiting.setText(text);
        }

        // Applies an icon id stored by setImageWaiting before onCreate, where 0 means none was
        // set.
        if (iconId != 0) {
            progressWaiting.setVisibility(View.GONE);
            imgWaiting.setVisibility(View.VISIBLE);
            Drawable drable = context.getResources().getDrawable(iconId);
            imgWaiting.setImageDrawable(drable);
        }
        // The message's what value of 0 is not read by the handler. It only schedules the
        // animation start 300 ms later on the handler's thread.
        uiHandler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog and stops the animation if it has started. Every key is
        // reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
        return true;
    }

    public void setImageWaiting(int resourceID) {
        if (imgWaiting != null) {
            progressWaiting.setVisibility(View.GONE);
            imgWaiting.setVisibility(View.VISIBLE);
            Drawable drable = context.getResources().getDrawable(resourceID);
            imgWaiting.setImageDrawable(drable);
        } else {
            this.iconId = resourceID;
        }
    }

    public void setWaitingTextContent(int resourceID) {
        if (textWaiting == null)
            text = context.getString(resourceID);
        else {
            textWaiting.setText(resourceID);
        }
    }
    
    /**
     * Built when the dialog is constructed, so it is bound to that thread's Looper. handleMessage
     * replaces whatever image is shown, including an icon from setImageWaiting, with loading_anim.
     * The cast requires that resource to be an AnimationDrawable, and a different drawable type
     * would throw ClassCastException.
     */
    private Handler uiHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            imgWaiting.setImageResource(R.drawable.loading_anim);
            // 帧动画
            animationDrawable = (AnimationDrawable) imgWaiting.getDrawable();
            // 开始帧动画
            animationDrawable.start();
        };
    };
}
