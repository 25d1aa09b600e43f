/*
 * Shows a hall's seat map for one screening, lets the user pick two seats, and prepares a seat
 * lock that leads to payment. onCreate reads the film, cinema and show details from the Intent,
 * shows a waiting dialog and asks SeatRequester for the seat list. parseSeat turns the reply into
 * a grid of seat ids, one row per hall row, with sold seats marked "not". SelectSeat reports
 * choices to onSeatsSelected; the finish button then builds a JSON seat map, configures a
 * SeatOrderRequester and shows a confirm dialog. updateUI reads the lock reply and, on status 1,
 * opens ConfirmPayment with the order id.
 */
package com.cyvaza.date.activity.date.seat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMovieSeat extends BaseActivity implements View.OnClickListener, SelectSeat.SeatSelectListener,
		EventListener {

	private RelativeLayout backLayout;
	protected Button backButton;
	protected SelectSeat seatView;
	protected Button finishButton;
	protected TextView movieNameView;
	protected TextView cinemaNameView;
	protected TextView seeTimeView;
	protected TextView priceView;

	/**
	 * Built once in onCreateDialog; lockedTextView is kept so onPrepareDialog can refresh the
	 * summary text each time the dialog is shown again.
	 */
	protected AlertDialog lockDialog;
	protected TextView lockedTextView;

	protected SeatRequester seatPresenter;
	protected SeatOrderRequester seatLocker;

	private ActivityStack lifecycleHelper = ActivityStack.getInstance(this);
	protected LogSink logger = LoggerFactory.getLogger(getClass());

	protected Context context;
	// 服务
	protected UserManager userService;
	protected EventBus connectionMonitor;

	protected String filmName;
	protected String edition;
	protected String cinemaName;
	protected String cinemaAddress;
	protected String filmShowTime;
	protected String merPrice;
	protected String shopId;
	protected String activeId;
	protected String timeFormat;

	/**
	 * Static, so the size set in onCreate is shared by every instance of this class.
	 */
	protected static int seatWidth;
	protected static int seatHeight;

	protected String showId;
	protected String hallId;
	protected String hallName;

	protected List<Integer> selectedSeatIds = new ArrayList<Integer>();

	/**
	 * Null until SelectSeat reports a choice; onClick reads it as row, column, row, column for two
	 * seats, so it needs at least four entries.
	 */
	protected String[] selectedSeats = null;

	/**
	 * 解析选座返回数据
	 */
	void updateUI(String jsonString) {
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			if (jsonObj.has("status")) {
				int status = jsonObj.getInt("status");
				// The order id is stored even when status is not 1; only a status of 1 opens
				// payment with it.
				selfOrderId = JsonUtils.getString(jsonObj, "selfAutoOrderID");
				String statusDetail = JsonUtils.getString(jsonObj, "statusDetail");
				if (status == 1) {
					openPayment();
				} else {
					ToastUtils.show(context, R.drawable.icon_tip_haved_date_ta, statusDetail);
				}
			}
		} catch (JSONException e) {
			logger.error("parseJsonResult error : ", e);
		}
	}

	/**
	 * 解析电影座位信息
	 */
	String[][] parseSeat(String jsonString) {
		// Stays null when the reply has no status, when status is not 1, or when parsing fails, so
		// callers must handle a null grid.
		String[][] seatTable = null;
		String[] rowIds = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);

			if (jsonObj.has("status")) {
				// 获取status状态
				int status = jsonObj.getInt("status");
				String messageInfo = jsonObj.getString("statusDetail");
				if (status == 1) {
					JSONObject infoObj = jsonObj.getJSONObject("data");
					// 座位大小信息
					JSONArray seatInfos = infoObj.getJSONArray("seatInfo");

					// Each seatInfo entry replaces hallId, pageRows and the grid, so with several
					// entries only the last one remains.
					for (int i = 0; i < seatInfos.length(); i++) {
						JSONObject obj = seatInfos.getJSONObject(i);
						int maxSeat = obj.getInt("maxrowNum");
						int maxColumn = obj.getInt("maxcolumn");
						hallId = JsonUtils.getString(obj, "hallId");
						seatView.pageRows = maxColumn;
						JSONArray rows = obj.getJSONArray("row");
						// Rows are allocated with maxColumn cells, but each row is then replaced
						// by its own split, so a row's length equals the number of ids in its
						// columnIds.
						seatTable = new String[rows.length()][maxColumn];
						rowIds = new String[rows.length()];
						for (int j = 0; j < rows.length(); j++) {
							JSONObject obj1 = rows.getJSONObject(j);
							String columns = JsonUtils.getString(obj1, "columnIds");

							// Ids are separated by "|": "1|2|3" gives a row of three cells.
							seatTable[j] = columns.split("\\|");
							rowIds[j] = JsonUtils.getString(obj1, "rowId");
						}
					}

					JSONArray seats = infoObj.getJSONArray("seat");
					// Each seat entry marks the matching cells in its row as "not". Example: row
					// "A" with columnIds "1|2|3" and a seat entry for "A" with "2" leaves that row
					// as 1, not, 3.
					for (int k = 0; k < seats.length(); k++) {
						JSONObject seatObj = seats.getJSONObject(k);
						String seatRow = JsonUtils.getString(seatObj, "rowId");
						String seatCol = JsonUtils.getString(seatObj, "columnIds");
						String[] columnArrays = seatCol.split("\\|");
						// Skipped when no seatInfo entry produced a grid; entries with no rowId
						// match no row.
						if (seatTable != null) {
							for (int i = 0; i < rowIds.length; i++) {
								if (seatRow != null && seatRow.equals(rowIds[i])) {
									for (int j = 0; j < seatTable[i].length; j++) {
										for (int t = 0; t < columnArrays.length; t++) {
											if (seatTable[i][j].equals(columnArrays[t])) {
												seatTable[i][j] = "not";
											}
										}
									}
								}
							}
						}
					}

				} else {
					ToastUtils.show(context, R.drawable.icon_tip_haved_date_ta,
							messageInfo);
				}
			}
		} catch (JSONException e) {
			logger.error("parse film seat info", e);
		}
		return seatTable;
	}

	protected String selfOrderId;

	protected String rowInfo = "";
	protected String colInfo = "";
	protected String seatSummary;

	protected JSONObject seatJson;

	/**
	 * Passes the show details, the seatSummary built in onClick and the order id from updateUI to
	 * ConfirmPayment; the seat map JSON is not passed.
	 */
	public void openPayment() {
		Intent intent = new Intent(context, ConfirmPayment.class);
		intent.putExtra("filmName", filmName);
		intent.putExtra("edition", edition);
		intent.putExtra("cinemaName", cinemaName);
		intent.putExtra("filmShowTime", filmShowTime);
		intent.putExtra("merPrice", merPrice);
		intent.putExtra("seat", seatSummary);
		intent.putExtra("activeId", activeId);
		intent.putExtra("storeId", shopId);
		intent.putExtra("selfAutoOrderID", selfOrderId);
		startActivity(intent);
	}

	/**
	 * Given to both requesters; onEvent also sends it message -1 on connection errors.
	 */
	protected Handler seatHandler = new MovieSeatHandler(this);

	@Override
	public void onEvent(Object sender, String name) {
		if (name.equals("com.cyvaza.date.http.ConnectionError")) {
			// The listener is added in onResume and removed in onPause, so these errors arrive
			// only while the screen is in front.
			seatHandler.sendEmptyMessage(-1);
		}
	}

	@Override
	public void onSeatsSelected(String[] seatDesc) {
		this.selectedSeats = seatDesc;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bt_back:
		case R.id.button_back:
			finish();
			break;
		case R.id.button_finish:
			if (selectedSeats == null) {
				ToastUtils.show(context, getString(R.string.seat_film_select_two_seat));
			} else {
				seatJson = new JSONObject();
				try {
					seatJson.put("hallId", hallId);
					seatJson.put("showId", showId);
					seatJson.put("merPrice", merPrice);
					seatJson.put("edition", edition);
					JSONArray array = new JSONArray();
					// Only the first two seats go into seatMap, each as a row/col pair.
					JSONObject row0 = new JSONObject();
					row0.put("row", selectedSeats[0]);
					row0.put("col", selectedSeats[1]);
					JSONObject row1 = new JSONObject();
					row1.put("row", selectedSeats[2]);
					row1.put("col", selectedSeats[3]);
					array.put(row0);
					array.put(row1);
					seatJson.put("seatMap", array);
				} catch (JSONException e) {
					// A failure here is logged, and the partly built seatJson is still passed to
					// the requester below.
					logger.error("create film seat info", e);
				}
				// Example: seats 5, 7, 5, 8 give "5" + row label + "7" + column label + "," + "5"
				// + row label + "8" + column label.
				seatSummary = selectedSeats[0] + getString(R.string.seat_film_row) + selectedSeats[1]
						+ getString(R.string.seat_film_col) + "," + selectedSeats[2]
						+ getString(R.string.seat_film_row) + selectedSeats[3] + getString(R.string.seat_film_col);
				// A new requester is made on each tap with the latest seat JSON; this method only
				// configures it and shows dialog 227, and makes no lock request itself.
				seatLocker = new SeatOrderRequester(context);
				seatLocker.setHandler(seatHandler);
				seatLocker.bindActivity(this);
				seatLocker.setActiveId(activeId);
				seatLocker.setStoreId(shopId);
				seatLocker.setJsonMemo(seatJson.toString());
				showDialog(227);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_select_seat);
		lifecycleHelper.push(this);
		context = this;

		// Builds a pattern such as MM + month label + dd + day label + "(E) HH:mm", so the weekday
		// name and 24-hour time follow the date.
		timeFormat = "MM" + getString(R.string.text_month) + "dd" + getString(R.string.text_day)
				+ "(E) HH:mm";
		// 选座View大小
		seatWidth = screenWidth;
		seatHeight = screenHeight;

		userService = ServiceManager.getInstance(context).getAccountManager();
		connectionMonitor = ServiceManager.getInstance(context)
				.getErrorReporter();

		Intent intent = getIntent();
		filmName = intent.getStringExtra("filmName");
		edition = intent.getStringExtra("edition");
		cinemaName = intent.getStringExtra("cinemaName");
		filmShowTime = intent.getStringExtra("filmShowTime");
		merPrice = intent.getStringExtra("merPrice");
		cinemaAddress = intent.getStringExtra("cinemaAddress");
		activeId = intent.getStringExtra("activeId");
		shopId = intent.getStringExtra("storeId");
		showId = intent.getStringExtra("showId");

		seatPresenter = new SeatRequester(this);
		seatPresenter.bindActivity(this);
		seatPresenter.setMemberId(activeId);
		seatPresenter.setShowId(showId);
		seatPresenter.setHandler(seatHandler);
		// The waiting dialog is shown before the seat list request is sent.
		showDialog(201);

		seatPresenter.requestSeatList();

		initView();
		initListener();
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 201:
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			break;
		case 227:
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.dialog_film_lock_seat_confirm, null);
			lockedTextView = (TextView) view.findViewById(R.id.text_locked);
			TextView lockedTimeView = (TextView) view
					.findViewById(R.id.locked_time_prompt);
			lockedTextView.setText(seatSummary);
			// A user sex of "0" selects the male lock-time prompt; any other value selects the
			// female one.
			if ("0".equals(userService.getCurrentUser().sex)) {
				lockedTimeView.setText(R.string.seat_lock_male);
			} else {
				lockedTimeView.setText(R.string.seat_lock_female);
			}
			lockDialog = new AlertDialog.Builder(context)
					.setView(view)
					.setPositiveButton(R.string.seat_select_lock_ok,
							new SeatDialogClickListener(this))
					.create();
			dialog = lockDialog;
			break;
		case 230:
            dialog = new DialogWaiting(context, R.style.DialogWaiting);
			((DialogWaiting) dialog).setWaitingTextContent(R.string.seat_select_film_lock_seat);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 227:
			// showDialog creates dialog 227 once and reuses it, so the summary must be refreshed
			// here for later selections.
			if (lockedTextView != null) {
				lockedTextView.setText(seatSummary);
			}
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onDestroy() {
		lifecycleHelper.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pairs with the addListener call in onResume.
		connectionMonitor.removeListener(this, "com.cyvaza.date.http.ConnectionError");
		super.onPause();
	}

	@Override
	protected void onResume() {
		connectionMonitor.addListener(this, "com.cyvaza.date.http.ConnectionError");
		super.onResume();
	}

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.button_back);
		backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
		seatView = (SelectSeat) findViewById(R.id.select_seat);
		finishButton = (Button) findViewById(R.id.button_finish);
		movieNameView = (TextView) findViewById(R.id.text_movie_name);
		cinemaNameView = (TextView) findViewById(R.id.text_cinema_name);
		seeTimeView = (TextView) findViewById(R.id.text_see_time);
		priceView = (TextView) findViewById(R.id.text_movie_price);

		try {
			// If the show time cannot be parsed, the error is logged and the time view keeps its
			// layout text.
			long timeInMillis = DateUtil.parseMillis(filmShowTime);
			Date date = new Date(timeInMillis);
			SimpleDateFormat format = new SimpleDateFormat(timeFormat);
			String timeText = format.format(date);
			seeTimeView.setText(timeText);
		} catch (ParseException e) {
			logger.error("time transform", e);
		}
		movieNameView.setText(filmName);
		cinemaNameView.setText(cinemaName);

		// Wraps the price in a red font tag that Html.fromHtml renders; merPrice "45" gives a red
		// ¥45 inside the seat_select_seat_price text.
		String colorPrice = "<font color='#CC0000'>" + "¥" + merPrice + "</font>";
		String priceContentString = String.format(context
				.getString(R.string.seat_select_seat_price), colorPrice);
		priceView.setText(Html.fromHtml(priceContentString, null, null));

		// The seat view gets the same screen size that onCreate stored in seatWidth and
		// seatHeight.
		seatView.viewWidth = screenWidth;
		seatView.viewHeight = screenHeight;
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// Lets the seat view report choices to onSeatsSelected.
		seatView.setCallback(this);
	}
}
