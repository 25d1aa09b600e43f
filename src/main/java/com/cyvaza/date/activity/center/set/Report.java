/*
 * Lets the user report another user, named by the "uid" intent extra, by choosing a reason and
 * typing details. The form is the center view of a SlidingMenu, and the reason list slides in as
 * its right view. panelOpen tracks whether that list is showing; the show and hide methods set it,
 * and so do the menu's scroll callbacks. Choosing a row clicks the OK button, which copies the
 * checked option into reasonText and selectedOption and closes the list. submitReport sends a
 * ReportInfo through ReportRequestHelper, and showTypeOneTip finishes the screen on status 1.
 */
package com.cyvaza.date.activity.center.set;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.common.OptionListAdapter;
import com.cyvaza.date.activity.common.OnSelectionListener;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;
import com.cyvaza.date.widget.slidemenu.SlidingView;
import com.cyvaza.date.widget.slidemenu.SlidingView.OnScrollCloseListener;
import com.cyvaza.date.widget.slidemenu.SlidingView.OnScrollOpenListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Report extends BaseActivity implements OnClickListener, OnItemClickListener, OnSelectionListener, EventListener, OnScrollCloseListener,
		OnScrollOpenListener {

	protected LogSink logger = LoggerFactory.getLogger(getClass());
	protected Context context;
	protected EventBus service;
	protected ReportRequestHelper request;

	protected SlidingMenu slidingMenu;
	protected View centerView;
	protected View rightView;
	protected ListView optionList;
	protected TextView optionTitle;
	protected Button okButton;
	protected OptionListAdapter optionAdapter;

	protected Button backButton;
	protected Button submitButton;
	protected View reasonContainer;
	protected TextView reasonText;
	protected EditText detailsEdit;
	/**
	 * True while the reason list is on screen. Submit clicks are ignored while it is true, and
	 * showReasonPicker does nothing, so the list is never rebuilt while open.
	 */
	protected boolean panelOpen = false;
	/**
	 * Option confirmed by the OK button. Its id, not the displayed name, is what submitReport
	 * sends as the reason.
	 */
	protected OptionCell selectedOption;
	protected String uid;
	protected Handler handler = new ReportHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_main);
		context = this;
		service = ServiceManager.getInstance(context).getErrorReporter();
		request = new ReportRequestHelper(this);
		// The helper posts its results to this handler, so the handler must be set before any
		// submitInform call.
		request.setHandler(handler);
		uid = getIntent().getStringExtra("uid");
		initView();
	}

	@Override
	public void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		// The alignment width is the screen width less 90 pixels; a 1080-pixel-wide display gives
		// 990.
		slidingMenu.setAlignScreenWidth(dm.widthPixels - 90);

		// Both layouts are inflated without a parent and handed to the sliding menu, so their
		// children are looked up through these views.
		rightView = getLayoutInflater().inflate(R.layout.activity_option_right, null);
		centerView = getLayoutInflater().inflate(R.layout.activity_report, null);

		slidingMenu.setRightView(rightView);
		slidingMenu.setCenterView(centerView);

		slidingMenu.setEnableLeftView(false);
		slidingMenu.setOnScrollCloseListener(this);
		slidingMenu.setOnScrollOpenListener(this);

		backButton = (Button) centerView.findViewById(R.id.button_back);
		submitButton = (Button) centerView.findViewById(R.id.button_submit);
		reasonContainer = centerView.findViewById(R.id.view_report_reason);
		reasonText = (TextView) centerView.findViewById(R.id.text_report_reason);
		detailsEdit = (EditText) centerView.findViewById(R.id.text_details);

		// This back control is found on the activity rather than on centerView, and it shares the
		// finish branch with button_back.
		findViewById(R.id.rl_bt_back).setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		reasonContainer.setOnClickListener(this);

		optionTitle = (TextView) rightView.findViewById(R.id.text_option_title);
		okButton = (Button) rightView.findViewById(R.id.button_set_ok);
		okButton.setOnClickListener(this);

		optionAdapter = new OptionListAdapter(context);
		optionList = (ListView) rightView.findViewById(R.id.list_view_option);
		optionList.setAdapter(optionAdapter);
		optionList.setOnItemClickListener(this);
		optionAdapter.setSelectionListener(this);
	}

	@Override
	public int onSelectionChanged(boolean selected, int position) {
		if (selected)
			okButton.performClick();
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bt_back:
		case R.id.button_back:
			this.finish();
			break;
		case R.id.view_report_reason:
			showReasonPicker();
			break;
		case R.id.button_set_ok:
			confirmOption();
			break;
		// Submitting needs both a working network and a closed reason list; otherwise this method
		// drops the click without a message.
		case R.id.button_submit:
			if (!NetworkUtils.isNetworkError(context))
				if (!panelOpen)
					submitReport();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<OptionCell> cells = optionAdapter.getCells();
		OptionCell oc = cells.get(position);
		for (int i = 0; i < cells.size(); i++) {
			OptionCell o = cells.get(i);
			if (i == position) {
				o.checked = true;
			} else {
				o.checked = false;
			}
		}
		optionAdapter.notifyDataSetChanged();
		okButton.performClick();
	}

	/**
	 * Takes the first checked cell. With none checked it shows a toast and leaves the list open.
	 */
	private void confirmOption() {
		List<OptionCell> cells = optionAdapter.getSelectedCells();
		if (cells.size() == 0) {
			ToastUtils.show(context, getString(R.string.toast_please_choose_option));
		} else {
			selectedOption = cells.get(0);
			reasonText.setText(selectedOption.name);
			hideReasonPanel();
		}
	}

	public void showReasonPanel() {
		// Sliding is switched on only while the list is shown. hideReasonPanel returns to the
		// center view first and then switches it off.
		slidingMenu.setEnableSlide(true);
		slidingMenu.showRightView();
		panelOpen = true;
	}

	public void hideReasonPanel() {
		slidingMenu.showCenterView();
		slidingMenu.setEnableSlide(false);
		panelOpen = false;
	}

	private void showReasonPicker() {
		CommonUtils.hideKeyboard(reasonText, this);

		if (!panelOpen) {
			// The reason list is rebuilt on every open. The row whose name equals the current
			// reason text is pre-checked, so reopening shows the previous choice.
			List<OptionCell> cells = OptionCellHelper.getReportReasons(context);
			markSelectedReason(cells, reasonText.getText().toString());
			optionTitle.setText(R.string.text_report_reason);
			optionList.setVisibility(View.VISIBLE);
			optionAdapter.setMultiSelect(true);
			optionAdapter.setCells(cells);
			optionAdapter.notifyDataSetChanged();
			showReasonPanel();
		}
	}

	/**
	 * Checks every cell whose name equals selected. A null list is ignored, and cells that do not
	 * match keep the checked state they came with.
	 */
	protected void markSelectedReason(List<OptionCell> cells, String selected) {
		if (cells != null) {
			for (OptionCell optionCell : cells) {
				if (optionCell.name.equals(selected)) {
					optionCell.checked = true;
				}
			}
		}
	}

	/**
	 * Validation reads the displayed reason and the details text. An empty reason, or details that
	 * are blank after trimming, stop with a toast; the details are sent untrimmed.
	 */
	public void submitReport() {
		String reason = reasonText.getText().toString();
		String details = detailsEdit.getText().toString();
		if ("".equals(reason)) {
			ToastUtils.show(context, getString(R.string.toast_please_report_reason));
		} else if ("".equals(details.trim())) {
			ToastUtils.show(context, getString(R.string.toast_please_report_details));
		} else {
			ReportInfo inform = new ReportInfo();
			inform.setUid(uid);
			// The reason sent is the option id set by confirmOption, the same method that wrote
			// the reason text checked above.
			inform.setReason(selectedOption.id);
			inform.setContent(details);
			request.setInform(inform);
			showWaitingDialog(context);
			request.submitInform();
		}
	}

	@Override
	public void onEvent(Object data, String event) {
		if (event.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Parses a server reply. Only status 1 shows the success toast and closes the screen; any
	 * other status, or a missing status, leaves the form as it is. Malformed JSON is only logged.
	 */
	protected void showTypeOneTip(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			if (jsonobject.has("status")) {
				int status = jsonobject.getInt("status");
				if (status == 1) {
					ToastUtils.show(context, R.drawable.icon_handle_ok, getString(R.string.toast_submit_suc));
					this.finish();
				}
			}
		} catch (JSONException e) {
			logger.error("parse report result :", e);
		}
	}

	@Override
	protected void initListener() {
	}

	@Override
	public void onScrollClose(SlidingView view) {
		panelOpen = false;
	}

	@Override
	public void onScrollOpen(SlidingView view) {
		panelOpen = true;
	}

}
