/*
 * Non-cancelable waiting dialog with a progress bar, an optional image and a text line. The
 * setters may run before or after onCreate. Before it, the view fields are still null, so the
 * value is kept in a field for onCreate to apply; after it, the view is updated directly. The back
 * key dismisses the dialog even though it is marked not cancelable, and every key press is
 * consumed.
 */
package com.cyvaza.date.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.date.R;

public class DialogWaiting extends Dialog {

    ProgressBar progressWaiting;

    ImageView imgWaiting;

    TextView textWaiting;

    AnimationDrawable animationDrawable;

    private String text = "";

    private int iconId = 0;

    Context context;

    public DialogWaiting(Context context) {
        super(context);
        this.context = context;
    }

    public DialogWaiting(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);
        // Outside touches and the standard cancel path are both turned off, and the back key is
        // handled in onKeyDown instead.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        progressWaiting = (ProgressBar) findViewById(R.id.waiting_progressBar);
        imgWaiting = (ImageView) findViewById(R.id.image_waiting);
        textWaiting = (TextView) findViewById(R.id.text_waiting_content);

        // An empty string means no text was set before onCreate, so the layout's default text
        // stays in place.
        if (!text.equals("")) {
            textWaiting.setText(text);
        }

        if (iconId != 0) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key reaches default handling. Back dismisses the
        // dialog and stops any animation that was started.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
        return true;
    }

    /**
     * Once the views exist, this replaces the progress bar with the image at once. Before
     * onCreate, the id is only stored in iconId.
     */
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

    /**
     * textWaiting stays null until onCreate. An early call therefore resolves the string now so
     * that onCreate can set it.
     */
    public void setWaitingTextContent(int resourceID) {
        if (textWaiting == null)
            text = context.getString(resourceID);
        else {
            textWaiting.setText(resourceID);
        }
    }
}
