/*
 * Shows another user's photo wall as a pull-to-refresh grid, with a trailing cell that asks the
 * user for more photos. The host must call setUserInfo first, since initView and initEvent read
 * it. onActivityCreated connects an OwnerDataAccess to uiHandler and loads the photos once;
 * PhotoHandler turns the replies into calls to showTypeOneTip, showTypeTwoTip and showNoDataTip. A
 * pull reloads the wall, and connection errors from the event bus end the refresh and may show a
 * server-error tip.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.center.PhotoShow;
import com.cyvaza.date.relation.adapter.PhotoAdapter;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.entity.center.PhotoCell;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.PullToRefreshListener;
import com.cyvaza.date.widget.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人照片墙
 */
@SuppressLint("HandlerLeak")
public class OwnerPhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener, EventListener,
		PullToRefreshListener {
	private ViewGroup rootView;
	private OwnerDataAccess dataAccess;
	private LogSink logger = LoggerFactory.getLogger(getClass());
	PhotoAdapter photoAdapter;
	PullToRefreshGridView pullRefreshGrid;
	private GridView gridView;
	/**
	 * Used only as the fallback list when parsing the photo reply fails.
	 */
	private ArrayList<PhotoCell> photoCells = new ArrayList<PhotoCell>();
	private UserInfo userInfo;
	/**
	 * Becomes true after a successful ask, so later taps on the ask cell only show a toast;
	 * onDestroy clears it.
	 */
	private boolean hasAskedPhoto = false;
	private boolean dataRequested;
	private EventBus eventBus;

	/**
	 * PhotoHandler dismisses the loading dialog on every message it gets through this handler.
	 */
	protected Handler uiHandler = new PhotoHandler(this);
	private View noDataTip;
	private ImageView tipIcon;
	private TextView tipText;
	private Button tipButton;

	@Override
	protected View createView() {
		return null;
	}

	/**
	 * Must be set before onCreateView and onActivityCreated, which both dereference it.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public void onEvent(Object sender, String eventName) {
		// Other events are ignored; -1 makes PhotoHandler stop the refresh and show the error tip
		// if the grid is empty.
		if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
			uiHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * 刷新照片墙
	 */
	protected void showTypeOneTip(String result) {
		// Parses the photo reply: on status 1 it rebuilds the grid from userinfo.photos, otherwise
		// it toasts statusDetail if there is one.
		try {
			List<PhotoCell> cells = new ArrayList<PhotoCell>();
			JSONObject json = new JSONObject(result);
			if (json.has("status") && json.getInt("status") == 1) {
				JSONObject userinfo = json.getJSONObject("userinfo");
				if (userinfo.has("photos")) {
					// photos is read as a string holding a JSON array, not as a nested array.
					JSONArray array = new JSONArray(userinfo.getString("photos"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject photoJson = array.getJSONObject(i);
						PhotoCell cell = new PhotoCell();
						cell.pid = JsonUtils.getString(photoJson, "pid");
						cell.url = JsonUtils.getString(photoJson, "url");
						// Each ".jpg" in the URL becomes "_a.jpg", so "p/1.jpg" becomes
						// "p/1_a.jpg".
						cell.url = cell.url.replace(".jpg", "_a.jpg");
						cell.photoType = JsonUtils.getString(photoJson, "photoType");
						cell.isAdd = false;
						cells.add(cell);
					}
				}
				// The ask cell is always added last, which onItemClick depends on when it checks
				// the final position.
				cells.add(createAddCell());
				photoAdapter.getPhotos().clear();
				photoAdapter.setPhotos(cells);
				photoAdapter.refresh();
				// A size of 1 means only the ask cell is present, so zero photos show the "lazy"
				// tip and any photo hides it.
				showNoDataTip(cells.size() == 1, false);
			} else if (json.has("statusDetail")) {
				ToastUtils.showToast(getActivity(), json.getString("statusDetail"));
			}
		} catch (Exception e) {
			// A missing userinfo object or bad JSON lands here; the grid falls back to photoCells.
			logger.error("parse photos info is ", e);
			if(photoAdapter != null) {
				photoAdapter.setPhotos(photoCells);
				photoAdapter.notifyDataSetChanged();
			}	
		}
	}

	/**
	 * show shows or hides the tip, and serverError picks the icon and text. The button is hidden in
	 * both cases. This does nothing until initView has found noDataTip.
	 */
	public void showNoDataTip(boolean show, boolean serverError) {
		if(noDataTip != null) {
			if(show) {
				noDataTip.setVisibility(View.VISIBLE);
				if(serverError) {
					tipIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
					tipText.setText(R.string.tip_server_error);
					tipButton.setVisibility(View.GONE);
				} else {
					tipIcon.setBackgroundResource(R.drawable.icon_tip_condition_more);
					tipText.setText(R.string.tip_date_so_lazy);
					tipButton.setVisibility(View.GONE);
				}
			} else {
				noDataTip.setVisibility(View.GONE);
			}
		}	
	}

	/**
	 * Handles the ask-photo reply: "1" records the ask and names the user from OtherMain.nickName,
	 * "115" gets its own toast, and any other status shows statusDetail.
	 */
	void showTypeTwoTip(String json) {
		try {
			JSONObject jsonOjbect = new JSONObject(json);
			String status = JsonUtils.getString(jsonOjbect, "status");
			String statusDetail = JsonUtils.getString(jsonOjbect, "statusDetail");
			if ("1".equals(status)) {
				hasAskedPhoto = true;
				String msg = String.format(getString(R.string.toast_ask_photo_success), OtherMain.nickName);
				ToastUtils.showToast(getActivity().getApplication(), msg);
			} else if ("115".equals(status)) {
				ToastUtils.showToast(getActivity().getApplication(), getString(R.string.tost_asked_photo_success));
			} else {
				ToastUtils.showToast(getActivity().getApplication(), statusDetail);
			}
		} catch (JSONException e) {
			logger.error("parseAskPhoto", e);
		}
	}

	/**
	 * The placeholder cell has an empty URL and photo type "add", marking it as the ask cell for
	 * the adapter.
	 */
	private PhotoCell createAddCell() {
		PhotoCell cell = new PhotoCell();
		cell.isAdd = true;
		cell.photoType = "add";
		cell.url = "";
		return cell;
	}
	
	@Override
	protected void initView() {
		pullRefreshGrid = (PullToRefreshGridView) rootView.findViewById(R.id.owner_photo_gridView);
		gridView = pullRefreshGrid.getRefreshableView();
		photoAdapter = new PhotoAdapter(getActivity().getApplication());
		gridView.setAdapter(photoAdapter);
		// The adapter gets userInfo as the uploader, with take mode off.
		photoAdapter.setUploader(userInfo);
		photoAdapter.setTakeMode(false);
		pullRefreshGrid.setOnRefreshListener(this);
		gridView.setOnItemClickListener(this);
		
		// Until this runs, showNoDataTip does nothing.
		noDataTip = rootView.findViewById(R.id.view_no_data_tip);
		tipIcon = (ImageView) noDataTip.findViewById(R.id.icon_tip);
		tipText = (TextView) noDataTip.findViewById(R.id.text_tip);
		tipButton = (Button) noDataTip.findViewById(R.id.button_tip);
	}

	@Override
	protected void initListener() {
	}

	/**
	 * Used by pull-to-refresh; unlike the first load, it also shows the loading dialog.
	 */
	@Override
	public void initData() {
		showLoadingDialog(getActivity());
		dataAccess.getUserPhotos(userInfo.userId);
	}

	@Override
	public void initEvent() {
		if (!dataRequested) {
			// The first load ends any refresh state and requests photos without a dialog, once per
			// instance.
			pullRefreshGrid.onRefreshComplete();
			dataAccess.getUserPhotos(userInfo.userId);
			dataRequested = true;
		}
	}

	@Override
	public View getRootView() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initEvent needs dataAccess and the grid from onCreateView, so it runs after both are
		// ready.
		super.onActivityCreated(savedInstanceState);
		eventBus = ServiceManager.getInstance(getActivity().getApplication()).getErrorReporter();
		dataAccess = new OwnerDataAccess(getActivity().getApplication());
		dataAccess.setUiHandler(uiHandler);
		dataAccess.setActivity(getActivity());
		initEvent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.activity_owner_photo, container, false);
		initView();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Undoes the registration from onResume and releases the adapter before dropping it.
		eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
		hasAskedPhoto = false;
		if (photoAdapter != null) {
			photoAdapter.release();
			photoAdapter = null;
		}
		uiHandler = null;
		userInfo = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (NetworkUtils.isNetworkAvailable(getActivity().getApplication()) || showTip(userInfo.black, userInfo.nickName)) {
			return;
		}
		// The last position is the ask cell; every other position opens PhotoShow at that index.
		if (position == photoAdapter.getCount() - 1) {
			if (hasAskedPhoto) {
				ToastUtils.showToast(getActivity().getApplication(), getActivity().getString(R.string.issend_reqphoto_msg));
			} else {
				showLoadingDialog(getActivity());
				dataAccess.requestAskPhoto(userInfo.userId);
			}
		} else {
			Intent intent = new Intent(getActivity(), PhotoShow.class);
			intent.putExtra("isOwner", false);
			intent.putExtra("uid", userInfo.userId);
			intent.putExtra("index", position);
			startActivity(intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * A pull reloads through initData, and PhotoHandler case 11 ends the refresh.
	 */
	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The isListening check stops repeated resumes from adding the listener twice.
		if (!eventBus.isListening("com.cyvaza.date.http.ConnectionError", this)) {
			eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
		}
	}
}
