/*
 * Lets the user report a user by tapping one of five reason tags and submitting with fixed
 * content. When source is 159000, the report also names the item given by the dynamic extras. Each
 * tag stores a numeric reason code in selectedReason and is the only tag left selected. The add
 * tag forwards every extra and the current code to ReportNewWithContent, where the user types
 * details. When that screen succeeds it sets the static reportDone, and onActivityResult then
 * closes this screen too. showTypeOneTip shows a success dialog or the server's message.
 */
package com.cyvaza.date.activity.center.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportNew extends BaseActivity implements OnClickListener, EventListener {

    protected EventBus service;
    protected ReportRequestHelper request;
    protected LogSink logger = LoggerFactory.getLogger(getClass());
    /**
     * Origin code from the caller, -1 when absent. Only 159000 makes onCreate read the dynamic
     * extras.
     */
    int source;

    private TextView falseTag;
    private TextView attackTag;
    private TextView adTag;
    private TextView yellowTag;
    private TextView outLookTag;
    private TextView addTag;
    private Button submitButton;
    private Button notReportButton;


    String dynamicId;
    String uid;
    String dynamicContent;
    String dynamicImgUrl;
    String sex;

    Handler handler = new ReportNewHandler(this);
    /**
     * Reason code of the tapped tag, -1 until one is tapped. submitReport refuses to send while it
     * is -1.
     */
    int selectedReason = -1;
    /**
     * Static so that ReportNewWithContent can set it. It is read when that screen returns and
     * reset to false in onDestroy, so a later report starts clear.
     */
    public static boolean reportDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_new);
        service = ServiceManager.getInstance(getApplication()).getErrorReporter();
        request = new ReportRequestHelper(this);
        request.setHandler(handler);
        Intent intent = getIntent();
        source = intent.getIntExtra("source",-1);
        // The equality test alone decides this branch. For any other source the three dynamic
        // fields stay null and are forwarded as null.
        if (source != -1 && source == 159000) {
            dynamicId =  intent.getStringExtra("dynamicId");
            dynamicContent =  intent.getStringExtra("dynamicContent");
            dynamicImgUrl =  intent.getStringExtra("dynamicImgUrl");
        }
        uid = intent.getStringExtra("uid");
        sex = intent.getStringExtra("sex");

        initView();
        initListener();
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(R.string.text_report_title);
        findViewById(R.id.button_do).setVisibility(View.GONE);
        adTag = (TextView) findViewById(R.id.tv_select_ad);
        falseTag = (TextView) findViewById(R.id.tv_select_false);
        attackTag = (TextView) findViewById(R.id.tv_select_attack);
        yellowTag = (TextView) findViewById(R.id.tv_select_yellow);
        outLookTag = (TextView) findViewById(R.id.tv_select_out_look);
        addTag = (TextView) findViewById(R.id.tv_want_add);
        submitButton = (Button) findViewById(R.id.bt_do_report);
        // The label is chosen from the sex extra: "1" gives the first text, and any other value
        // gives the second.
        if (sex.equals("1")) {
            submitButton.setText("OK，办她");
        }else {
            submitButton.setText("OK，办他");
        }
        notReportButton = (Button) findViewById(R.id.bt_not_report);
    }



    @Override
    protected void initListener() {
        findViewById(R.id.rl_bt_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportNew.this.finish();
            }
        });
        adTag.setOnClickListener(this);
        falseTag.setOnClickListener(this);
        attackTag.setOnClickListener(this);
        yellowTag.setOnClickListener(this);
        outLookTag.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        notReportButton.setOnClickListener(this);
        addTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards every extra plus the current selectedReason, possibly -1, as
                // curSelectedId, so the detail screen starts with the same code.
                Intent intent = new Intent(ReportNew.this, ReportNewWithContent.class);
                intent.putExtra("source",source);
                intent.putExtra("dynamicId",dynamicId);
                intent.putExtra("uid",uid);
                intent.putExtra("dynamicContent",dynamicContent);
                intent.putExtra("dynamicImgUrl",dynamicImgUrl);
                intent.putExtra("sex",sex);
                intent.putExtra("curSelectedId",selectedReason);
                startActivityForResult(intent,0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen only if the detail screen reported success. requestCode, resultCode
        // and data are not read, so a back press there returns here with the tag choice kept.
        if (reportDone)
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Each tag case sets its code, clears all five tags, then selects the tapped one. Tapping
        // the yellow tag gives code 2, with only that tag selected.
        switch (v.getId()) {
            case R.id.tv_select_ad:
                selectedReason = 5;
                clearSelection();
                adTag.setSelected(true);
                break;
            case R.id.tv_select_false:
                selectedReason = 0;
                clearSelection();
                falseTag.setSelected(true);
                break;
            case R.id.tv_select_attack:
                selectedReason = 7;
                clearSelection();
                attackTag.setSelected(true);
                break;
            case R.id.tv_select_yellow:
                selectedReason = 2;
                clearSelection();
                yellowTag.setSelected(true);
                break;
            case R.id.tv_select_out_look:
                selectedReason = 1;
                clearSelection();
                outLookTag.setSelected(true);
                break;
            case R.id.bt_do_report:
                // No submission without network; the check runs on every click.
                if (!NetworkUtils.isNetworkError(getApplication())) submitReport();
                break;
            case R.id.bt_not_report:
                finish();
                break;
            default:
                break;
        }
    }



    /**
     * The add tag is left alone because it never takes part in selection.
     */
    private void clearSelection() {
        adTag.setSelected(false);
        falseTag.setSelected(false);
        attackTag.setSelected(false);
        yellowTag.setSelected(false);
        outLookTag.setSelected(false);
    }

    /**
     * Sends the chosen code as a string with a fixed content text, since this screen has no
     * details field.
     */
    private void submitReport() {
        if (selectedReason == -1)
            ToastUtils.show(getApplication(), getString(R.string.toast_please_report_reason));
        else {
            ReportInfo inform = new ReportInfo();
            inform.setDynamicId(dynamicId);
            inform.setUid(uid);
            inform.setReason(String.valueOf(selectedReason));
            inform.setContent("无内容");
            request.setInform(inform);
            showWaitingDialog(this);
            request.submitInform();
        }

    }

    @Override
    public void onEvent(Object event, String eventName) {
        // Connection errors are forwarded to the handler as message -1. The listener is attached
        // only between onResume and onPause.
        if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
            handler.sendEmptyMessage(-1);
        }
    }

    void showTypeOneTip(String result) {
        try {
            JSONObject jsonobject = new JSONObject(result);
            // Success needs a status field equal to 1. Any other reply shows its statusDetail; if
            // that field is missing, getString throws and the exception is only logged.
            if (jsonobject.has("status") && jsonobject.getInt("status") == 1) {
                showSuccessDialog();
            } else {
                Toast.makeText(this, jsonobject.getString("statusDetail"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            logger.error("parse report result :", e);
        }
    }

    Dialog dialog;
    private void showSuccessDialog() {
        // The custom view is set after show(), because an AlertDialog builds its own content when
        // shown and would replace a view set earlier.
        View view = View.inflate(this, R.layout.dialog_report_suc, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        // However the dialog closes, the report screen finishes with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
        dialog.getWindow().setContentView(view);
        // Message 10 is posted to the handler 3000 ms after the dialog appears.
        handler.sendEmptyMessageDelayed(10, 3000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportDone = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removal here pairs with addListener in onResume, so only the screen in the foreground
        // receives connection errors.
        service.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onResume() {
        super.onResume();
        service.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }
}
