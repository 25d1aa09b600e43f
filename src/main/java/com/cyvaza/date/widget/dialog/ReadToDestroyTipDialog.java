/*
 * Tip dialog built on BaseAlertDialog that supplies its layout, finds its single button and wires
 * that button's click. Tapping the button records in AppPreferences that the tip has been shown,
 * then dismisses the dialog.
 */
package com.cyvaza.date.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.date.R;
import com.cyvaza.date.utils.AppPreferences;

public class ReadToDestroyTipDialog extends BaseAlertDialog implements View.OnClickListener
{

    private Button mBtn;

    public ReadToDestroyTipDialog(Context context)
    {
        super(context);
    }

    @Override
    void initViews()
    {
        mBtn = (Button) findViewById(R.id.btn_know);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // The preference is written only from this tap, before the dialog closes.
        case R.id.btn_know:
            AppPreferences.markReadToDestroyDialogShown();
            dismiss();
            break;

        default:
            break;
        }
    }

    @Override
    int setCustomResId()
    {
        return R.layout.dialog_read_destroy_tip;
    }

    @Override
    void setListener()
    {
        mBtn.setOnClickListener(this);
    }

}
