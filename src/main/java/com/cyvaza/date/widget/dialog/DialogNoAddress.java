/*
 * Prompt shown when there is no address, offering either to close or to open the EditAddress
 * screen. onCreate inflates the layout, and initViews looks up the views and routes both buttons
 * to onClick. The left button only dismisses, while the right one starts EditAddress and then
 * dismisses.
 */
package com.cyvaza.date.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.date.pay.EditAddress;

public class DialogNoAddress extends AlertDialog implements View.OnClickListener {

    private Context context;

    private TextView textConsignee, textPostalcode, textTelphone, textDetail;
    private Button btnLeft, btnRight;

    public DialogNoAddress(Context context) {
        super(context);
        this.context = context;
    }

    private void initViews() {
        textConsignee = (TextView) findViewById(R.id.text_consignee);
        textPostalcode = (TextView) findViewById(R.id.text_postalcode);
        textTelphone = (TextView) findViewById(R.id.text_telphone);
        textDetail = (TextView) findViewById(R.id.text_add_detail);

        btnLeft = (Button) findViewById(R.id.button_dialog_left);
        btnRight = (Button) findViewById(R.id.button_dialog_right);

        // Both buttons share this dialog's onClick, which tells them apart by view id.
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_dialog_left:
                dismiss();
                break;
            case R.id.button_dialog_right:

                // Starts the activity from the context passed to the constructor, and passes the
                // caller's name under the key fromClassName.
                Intent intent = new Intent(context, EditAddress.class);
                intent.putExtra("fromClassName", "DialogNoAddress");
                context.startActivity(intent);
                // Dismissing after startActivity closes the prompt once the edit screen has been
                // requested.
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_no_address);
        initViews();
    }
}
