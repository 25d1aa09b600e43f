/*
 * Second report step, opened from ReportNew with its extras and the current reason code; here the
 * user must type details before sending. initView turns the reason code into a label and, when
 * source is 159000, shows the reported item's text and image. submitReport checks the code and the
 * details, then sends a ReportInfo through ReportRequestHelper. showTypeOneTip records the outcome
 * in ReportNew.reportDone, which ReportNew reads on return, and shows a success dialog or the
 * server's message.
 */
package com.cyvaza.date.activity.center.set;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ReportNewWithContent extends BaseActivity implements EventListener {

    protected EventBus service;
    protected ReportRequestHelper request;
    protected LogSink logger = LoggerFactory.getLogger(getClass());
    private EditText contentEdit;
    private Button submitButton;
    private int source;
    private String uid;
    private TextView dynamicText;
    private ImageView dynamicImage;

    private String dynamicId;
    private String dynamicContent;
    private String dynamicImgUrl;

    /**
     * Arrives as curSelectedId and cannot be changed on this screen, so -1 from the caller blocks
     * every submission.
     */
    private int selectedReasonId = -1;
    /**
     * Overwritten in onCreate by the sex extra, so the empty default applies only before that.
     */
    private String sex = "";
    Handler handler = new ReportNewWithContentHandler(this);

    private TextView reasonLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_new_with_content);
        service = ServiceManager.getInstance(getApplication()).getErrorReporter();
        request = new ReportRequestHelper(this);
        request.setHandler(handler);
        Intent intent = getIntent();
        source = intent.getIntExtra("source",-1);
        dynamicImgUrl = intent.getStringExtra("dynamicImgUrl");
        dynamicId = intent.getStringExtra("dynamicId");
        dynamicContent = intent.getStringExtra("dynamicContent");
        uid = intent.getStringExtra("uid");
        selectedReasonId = intent.getIntExtra("curSelectedId", -1);
        sex = intent.getStringExtra("sex");
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(R.string.text_report_title);
        findViewById(R.id.button_do).setVisibility(View.GONE);
        reasonLabel = (TextView) findViewById(R.id.tv_show_reason);
        dynamicText = (TextView) findViewById(R.id.report_tv_dynamic_text);
        dynamicImage = (ImageView) findViewById(R.id.report_iv_dynamic_img);
        // The five codes match the ones ReportNew gives its tags. Each code maps to the label of
        // the tag that produced it; code 7 shows report_reason_3, for example.
        int warningId = 0;
        switch (selectedReasonId) {
            case 0:
                warningId = R.string.report_reason_2;
                break;
            case 2:
                warningId = R.string.report_reason_4;
                break;
            case 5:
                warningId = R.string.report_reason_1;
                break;
            case 7:
                warningId = R.string.report_reason_3;
                break;
            case 1:
                warningId = R.string.report_reason_5;
                break;
        }
        reasonLabel.setText(warningId);
        contentEdit  = (EditText) findViewById(R.id.et_reason_detail);
        submitButton = (Button) findViewById(R.id.bt_do_report);
        // Any value other than "1" gives the second label.
        if (sex.equals("1")) {
            submitButton.setText("OK，办她");
        }else {
            submitButton.setText("OK，办他");
        }
        // Only source 159000 fills the preview. The image loads only for a non-empty URL, and the
        // text view is hidden when the content is empty.
        if (source == 159000) {
            if (StringUtils.isNotEmpty(dynamicImgUrl)) {
                new ImageLoader(getApplication()).load(dynamicImage,dynamicImgUrl);
            }
            if (StringUtils.isNotEmpty(dynamicContent)) dynamicText.setText(dynamicContent);
            else dynamicText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initListener() {
        findViewById(R.id.rl_bt_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportNewWithContent.this.finish();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
    }

    /**
     * Checks run in order: a missing reason code first, then empty details, each with its own
     * toast. The details are read from the field again when the request is built.
     */
    final void submitReport() {
        if (selectedReasonId == -1)
            ToastUtils.show(getApplication(), getString(R.string.toast_please_report_reason));
        else if (StringUtils.isEmpty(contentEdit.getText().toString()))
            ToastUtils.show(getApplication(), getString(R.string.toast_please_report_details));
        else {
            ReportInfo inform = new ReportInfo();
            inform.setDynamicId(dynamicId);
            inform.setUid(uid);
            // The code goes out as its decimal string; code 5 becomes "5".
            inform.setReason(String.valueOf(selectedReasonId));
            inform.setContent(contentEdit.getText().toString());
            request.setInform(inform);
            showWaitingDialog(this);
            request.submitInform();
        }

    }

    @Override
    public void onEvent(Object event, String eventName) {
        if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
            handler.sendEmptyMessage(-1);
        }
    }

    void showTypeOneTip(String result) {
        try {
            JSONObject jsonobject = new JSONObject(result);
            if (jsonobject.has("status") && jsonobject.getInt("status") == 1) {
                // reportDone is set before the dialog appears, so ReportNew sees it when this
                // screen finishes and returns.
                ReportNew.reportDone = true;
                showSuccessDialog();
            } else {
                // A failure clears reportDone, so ReportNew stays open when this screen returns.
                ReportNew.reportDone = false;
                Toast.makeText(this, jsonobject.getString("statusDetail"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            logger.error("parse report result :", e);
        }
    }

    Dialog dialog;
    private void showSuccessDialog() {
        View view = View.inflate(this, R.layout.dialog_report_suc, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
        // As in ReportNew, the layout is set after show() so the dialog's own content does not
        // replace it.
        dialog.getWindow().setContentView(view);
        // Message 10 is posted to the handler 3000 ms after the dialog appears.
        handler.sendEmptyMessageDelayed(10, 3000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the soft keyboard when the input method is active, using the focused view's
        // window token, and then finishes. The key event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE))).isActive())
                ((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE)))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so connection errors reach this screen only while
        // it is in the foreground.
        service.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onResume() {
        super.onResume();
        service.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }
}
