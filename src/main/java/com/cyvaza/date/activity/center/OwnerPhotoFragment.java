/*
 * Shows the signed-in user's own photos in a pull-to-refresh grid and lets the user add a photo,
 * view one, delete one or set one as the head picture. The first grid cell is an add placeholder,
 * so a photo's list index is its grid position minus one. Server requests go through
 * OwnerDataAccess and RegisterDataAccess, and their replies come back as messages to
 * OwnerPhotoHandler, which updates the adapter and closes the dialogs opened here. The dialog
 * listeners in this package act on selectedPhoto, so a long press must set it first. Adding a
 * photo runs the camera or gallery, then the crop screen (request 2000), then decode, confirm and
 * upload.
 */
package com.cyvaza.date.activity.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.clip.ImageFilterCropActivity;
import com.cyvaza.date.activity.date.release.ShareLife;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.entity.center.PhotoCell;
import com.cyvaza.date.entity.register.RegisterDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.relation.adapter.PhotoAdapter;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.StorageUtils;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.PullToRefreshListener;
import com.cyvaza.date.widget.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerPhotoFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener, PullToRefreshListener {
	private ViewGroup rootView;
	protected PullToRefreshGridView photoGrid;
	private GridView gridView;
	protected Context context;
	protected PhotoAdapter photoAdapter;

	protected UserManager userInfoManager;
	protected EventBus listenerRegistry;
	protected RegisterDataAccess registerDataAccess;
	protected OwnerDataAccess ownerDataAccess;

	protected LinearLayout headView;
	protected TextView anchorView;
	/**
	 * Cell from the latest long press; set-head, delete and the handler's set-head reply all read
	 * it. It is the add cell if that press was at position 0.
	 */
	protected PhotoCell selectedPhoto;
	/**
	 * Set in initData or from saved state, and passed to PhotoShow as uid.
	 */
	protected String userId;
	private AlertDialog uploadDialog;
	private AlertDialog menuDialog;
	private AlertDialog deleteDialog;
	Activity activity;
	protected LogSink logger = LoggerFactory.getLogger(getClass());
	/**
	 * Backs the adapter after loadPhotoList, after restore, and on the error path of
	 * showTypeOneTip, and it is what onSaveInstanceState saves. The success path of showTypeOneTip
	 * edits whatever list the adapter returns instead.
	 */
	private ArrayList<PhotoCell> photoCells = new ArrayList<PhotoCell>();
	/**
	 * Decoded crop waiting for the upload button. onPhotoPicked recycles the previous bitmap
	 * before replacing it.
	 */
	protected Bitmap headBitmap = null;
	/**
	 * True from onPhotoPicked until the upload button is pressed, so a press with no new bitmap
	 * does nothing.
	 */
	protected boolean hasNewHead = false;

	/**
	 * Target for replies from both data-access objects wired in onActivityCreated, and for the -1
	 * error message from onEvent.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new OwnerPhotoHandler(this);

	// Placeholder cell at the start of the grid used to add a new photo
	private PhotoCell createAddCell() {
		PhotoCell cell = new PhotoCell();
		cell.isAdd = true;
		cell.photoType = "add";
		cell.url = "";
		return cell;
	}

	/**
	 * Fills the grid from the cached current user's extraX JSON before any server reply comes
	 * back. It appends to photoCells without clearing it, and the add cell goes in first, so a
	 * JSON error leaves the add cell plus any photos parsed before the error.
	 */
	private void loadPhotoList() {
		UserInfo userInfo = userInfoManager.getCurrentUser();
		try {
			photoCells.add(createAddCell());
			if (userInfo.extraX != null) {
				JSONArray array = new JSONArray(userInfo.extraX);

				for (int i = 0; i < array.length(); i++) {
					JSONObject photoObject = array.getJSONObject(i);
					PhotoCell photoCell = new PhotoCell();
					photoCell.pid = JsonUtils.getString(photoObject, "pid");
					photoCell.url = JsonUtils.getString(photoObject, "url");
					// String.replace changes every ".jpg", e.g. "p/1.jpg" becomes "p/1_a_86.jpg".
					// This differs from the "_a.jpg" suffix that showTypeOneTip uses after a
					// refresh.
					photoCell.url = photoCell.url.replace(".jpg", "_a_86.jpg");
					photoCell.photoType = JsonUtils.getString(photoObject,
							"photoType");
					photoCell.isAdd = false;
					photoCells.add(photoCell);
				}
			}

		} catch (JSONException e) {
			logger.error("getPhotoData error : ", e);
		}

		photoAdapter.setPhotos(photoCells);
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the dialog once and reuses it. Its listener reads headBitmap when the button is
	 * clicked, so the bitmap uploaded is whichever one onPhotoPicked set last.
	 */
	private void showUploadDialog() {
		if (uploadDialog == null) {
			uploadDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.text_photo_upload)
					.setPositiveButton(R.string.text_button_upload,
							new HeadUploadClickListener(OwnerPhotoFragment.this))
					.setNegativeButton(R.string.text_button_cancel, null)
					.create();
		}

		uploadDialog.show();
	}

	/**
	 * Does nothing when pid is null. On a success reply, handler case 19 reads selectedPhoto, so
	 * selectedPhoto must still point at this photo when the reply arrives.
	 */
	protected void setAsHeadPhoto() {
		String pid = selectedPhoto.pid;

		if (pid != null) {
			showWaitingDialog(context);
			ownerDataAccess.setPhotoIsHead(pid);
		}
	}

	/**
	 * Built on activity rather than context; onCreate sets both to the same host activity. Like
	 * the other dialogs, it is created once and cached.
	 */
	final void showDeleteDialog() {
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.text_delete_photo)
					.setMessage(R.string.dialog_confirm_delete)
					.setPositiveButton(
							R.string.text_button_delete,
							new DeletePhotoClickListener(OwnerPhotoFragment.this))
					.setNegativeButton(R.string.text_button_cancel, null)
					.create();
		}

		deleteDialog.show();
	}

	/**
	 * The item array is fetched on every call but used only when the dialog is first built.
	 * PhotoMenuClickListener maps indices 0, 1 and 2 to set head, delete and add a new picture.
	 */
	private void showPhotoMenu() {
		String[] items = this.getResources().getStringArray(
				R.array.menu_photo_settings);
		if (menuDialog == null) {
			menuDialog = new AlertDialog.Builder(activity).setItems(
					items, new PhotoMenuClickListener(OwnerPhotoFragment.this)).create();
		}

		menuDialog.show();
	}

	/**
	 * Relies on selectedPhoto from a long press. On success, handler case 20 shows a toast and
	 * fetches the photo list again.
	 */
	public void deleteSelectedPhoto() {
		showWaitingDialog(context);
		ownerDataAccess.deletePhotoByPid(selectedPhoto.pid);
	}

	/**
	 * Receives the decoded crop from onActivityResult. A null bitmap means decoding failed, and
	 * then only a failure toast is shown. Otherwise the old pending bitmap is recycled to free its
	 * pixels, the upload dialog opens and hasNewHead is raised.
	 */
	public void onPhotoPicked(Bitmap photo) {
		if (photo == null) {
			Bitmap defaultHead = null;
			if (userInfoManager.getCurrentUser().sex != null
					&& userInfoManager.getCurrentUser().sex.equals("0")) {
				defaultHead = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_default_male);
			} else {
				defaultHead = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_default_female);
			}

			ToastUtils.show(context,
					getString(R.string.toast_photo_upload_failed));

		} else {
			if (headBitmap != null) {
				headBitmap.recycle();
				headBitmap = null;
			}

			headBitmap = photo;
			showUploadDialog();
			// Setting this after show() still comes before any button press, because the press is
			// delivered later on the UI thread.
			hasNewHead = true;
		}
	}

	/**
	 * Only the connection-error event is handled. It is forwarded as message -1 so the handler
	 * clears the dialogs and the refresh spinner on its own thread.
	 */
	@Override
	public void onEvent(Object target, String eventName) {
		if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
	}

	@Override
	protected View createView() {
		return null;
	}

	/**
	 * Opens the crop screen with isFreeClip false. The result is started from the activity with
	 * request code 2000, which onActivityResult checks before decoding the returned path.
	 */
	protected void showTypeTwoTip(String tempPath) {
		Intent intent = new Intent(context, ImageFilterCropActivity.class);
		intent.putExtra("path", tempPath);
		intent.putExtra("isFreeClip", false);
		activity.startActivityForResult(intent, 2000);
	}

	/**
	 * Parses the photo-list reply that handler case 11 passes in. When status is 1, it empties the
	 * adapter's list (or creates one), adds the add cell back and appends each photo; with no
	 * "photos" key only the add cell remains. Any other status only shows statusDetail when
	 * present. Any exception, such as a missing userinfo, resets the grid to just the add cell
	 * through photoCells.
	 */
	protected void showTypeOneTip(String msg) {
		try {
			JSONObject object = new JSONObject(msg);
			if (object.has("status") && object.getInt("status") == 1) {
				JSONObject object2 = object.getJSONObject("userinfo");
				if (photoAdapter.getPhotos() != null) {
					photoAdapter.getPhotos().clear();
				} else {
					photoAdapter.setPhotos(new ArrayList<PhotoCell>());
				}

				PhotoCell addCell = createAddCell();
				photoAdapter.getPhotos().add(addCell);

				if (object2.has("photos")) {
					JSONArray jsonArray = new JSONArray(
							object2.getString("photos"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject photoObject = jsonArray.getJSONObject(i);
						PhotoCell photoCell = new PhotoCell();
						photoCell.pid = JsonUtils.getString(photoObject, "pid");
						photoCell.url = JsonUtils.getString(photoObject, "url");
						// For example, "p/1.jpg" becomes "p/1_a.jpg", the same suffix case 13 uses
						// for a new upload.
						photoCell.url = photoCell.url.replace(".jpg", "_a.jpg");
						photoCell.photoType = JsonUtils.getString(photoObject,
								"photoType");
						photoCell.isAdd = false;
						photoAdapter.getPhotos().add(photoCell);
					}
				}
				photoAdapter.notifyDataSetChanged();

			} else if (object.has("statusDetail")) {
				ToastUtils.show(context, object.getString("statusDetail"));
			}
		} catch (Exception e) {
			logger.error("parse photos info is ", e);
			if (photoAdapter != null) {
				photoAdapter.release();
				photoCells.clear();

				PhotoCell addCell = createAddCell();
				photoCells.add(addCell);
				photoAdapter.setPhotos(photoCells);
				photoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Needs rootView from onCreateView and userInfoManager from onCreate. anchorView is registered
	 * for a context menu so that later openContextMenu calls show the camera/gallery menu built in
	 * onCreateContextMenu.
	 */
	@Override
	protected void initView() {
		headView = (LinearLayout) rootView
				.findViewById(R.id.gridview_head);
		
		photoGrid = (PullToRefreshGridView) rootView
				.findViewById(R.id.owner_photo_gridView);
		photoGrid.setOnRefreshListener(this);
		gridView = photoGrid.getRefreshableView();
		photoAdapter = new PhotoAdapter(context);
		photoAdapter.setTakeMode(true);
		gridView.setAdapter(photoAdapter);
		photoAdapter.setUploader(userInfoManager.getCurrentUser());

		anchorView = (TextView) rootView.findViewById(R.id.register_menu);
		registerForContextMenu(anchorView);
	}

	@Override
	protected void initListener() {
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}

	/**
	 * Also called by onRefresh and when PhotoShow returns 1005. The reply arrives as handler case
	 * 11, which closes the loading dialog opened here.
	 */
	@Override
	public void initData() {
		userId = userInfoManager.getCurrentUser().userId;
		showLoadingDialog(context);
		ownerDataAccess.getUserPhotos(userId);

	}

	@Override
	public void initEvent() {
	}

	@Override
	public View getRootView() {
		return null;
	}

	/**
	 * The data-access objects are created here, after onCreateView has built photoAdapter, because
	 * loadPhotoList and the restore call both use the adapter.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerDataAccess = new RegisterDataAccess(activity);
		registerDataAccess.setUiHandler(handler);

		ownerDataAccess = new OwnerDataAccess(context);
		ownerDataAccess.setUiHandler(handler);

		// When saved state is present, the next call replaces this freshly loaded list with the
		// saved one.
		loadPhotoList();
		// support-v4 r7 has no onViewStateRestored callback, so the saved state is applied here
		onViewStateRestored(savedInstanceState);
	}

	/**
	 * Codes 1003, 1002 and 1005 are checked against resultCode whatever the request code; 1005
	 * reloads the list. Other results are handled only while OwnerMain.currentTabIndex is 1, which
	 * onItemClick sets just before opening the picker menu.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1003) { // 图片不清晰
			ToastUtils
					.show(context,
							getString(R.string.upload_error_img_too_small));
		} else if (resultCode == 1002) { // 选取的图片不正确
			ToastUtils.show(context,
					getString(R.string.upload_photo_pick_failed));
		}else if(resultCode == 1005){
			initData();
		} else if (registerDataAccess != null
				&& OwnerMain.currentTabIndex == 1){
			// A non-null file means the camera or gallery step has produced an image, which then
			// goes to the crop screen. The crop screen's own result (request 2000) is decoded
			// below.
			File mTmpCropFile = registerDataAccess.onActivityResult(requestCode,
					resultCode, data);
			if (mTmpCropFile != null) {
				showTypeTwoTip(mTmpCropFile.getAbsolutePath());
			}

			if (requestCode == 2000 && data != null
					&& data.getExtras() != null
					&& registerDataAccess != null) {

				BitmapFactory.Options opts = new BitmapFactory.Options();

				// inSampleSize shrinks the decode; for example, 4 decodes a 2000x2000 image at
				// 500x500.
				opts.inSampleSize = ImageUtils.getSampleSize(data
						.getStringExtra("path"));
				Bitmap bitmap = BitmapFactory.decodeFile(
						data.getStringExtra("path"), opts);
				onPhotoPicked(bitmap);
			}
		}
	}

	/**
	 * Ids 0 and 1 are the items added in onCreateContextMenu. Without mounted external storage
	 * nothing is launched. Returning true for every item marks the selection as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!StorageUtils.isExternalStorageMounted()) {
			ToastUtils.show(context,
					getString(R.string.alert_no_sdcard));
		} else {
			switch (item.getItemId()) {
			case 0:
				registerDataAccess.getHeaderFromCamera();
				break;
			case 1:
				registerDataAccess.getHeaderFromGallery();
				break;
			}
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Everything else in this class reads these fields, so it all depends on onCreate having
		// run first.
		context = getActivity();
		activity = (Activity) context;
		userInfoManager = ServiceManager.getInstance(context)
				.getAccountManager();
		listenerRegistry = ServiceManager.getInstance(context)
				.getErrorReporter();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getResources().getString(R.string.register_choose_headpic));
		menu.add(Menu.NONE, 0, Menu.NONE, getResources()
				.getString(R.string.upload_photo_from_camera)).setIcon(
				R.drawable.icon_camera);
		menu.add(Menu.NONE, 1, Menu.NONE, getResources()
				.getString(R.string.upload_photo_from_gallery)).setIcon(
				R.drawable.icon_local_pic);
	}

	/**
	 * Builds the views and grid listeners only; loading data waits for onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.activity_owner_photo, container, false);
		initView();
		initListener();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the adapter created in initView, so it assumes onCreateView ran.
		photoAdapter.restartLoading();
	}

	/**
	 * With no network the tap is ignored. Position 0, the add cell, opens the camera/gallery menu.
	 * Any other position opens PhotoShow at index position - 1, so grid position 3 is photo 2. A
	 * 1005 result from PhotoShow reloads the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(NetworkUtils.isNetworkUnavailable(context)){
			return;
		}
		if (position == 0) {
			StatisticsReporter.report(context, "PersonUploadPhoto",
					getString(R.string.baidu_PersonUploadPhoto));
			OwnerMain.currentTabIndex = 1;
			activity.openContextMenu(anchorView);

		} else {
			Intent intent = new Intent(context, PhotoShow.class);
			intent.putExtra("isOwner", true);
			intent.putExtra("uid", userId);
			intent.putExtra("index", position - 1);

			activity.startActivityForResult(intent,
					1005);
		}
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// selectedPhoto changes on every long press, even when the menu is not shown for the add
		// cell at position 0.
		selectedPhoto = (PhotoCell) photoAdapter.getItem(position);

		if (position != 0) {
			showPhotoMenu();
		}

		// Returning true consumes the press; for the add cell it returns false, so the press is
		// not consumed.
		return position != 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so connection errors reach this fragment only between resume and
		// pause.
		listenerRegistry.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	/**
	 * Clears ShareLife.hasReleased before reloading. The spinner is stopped by handler case 11 or
	 * -1.
	 */
	@Override
	public void onRefresh() {
		if(ShareLife.hasReleased){
			ShareLife.hasReleased = false;
		}
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		listenerRegistry.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uid", userId);
		// Saves photoCells, not the adapter's list that a refresh fills.
		outState.putParcelableArrayList("mPhotoUrlData", photoCells);
		outState.putParcelable("selectedPhotoCell",
				selectedPhoto);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Needs photoAdapter, so it works only after initView has run. onActivityCreated calls it with
	 * the saved state.
	 */
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {

			userId = savedInstanceState.getString("uid");
			photoCells = savedInstanceState
					.getParcelableArrayList("mPhotoUrlData");
			selectedPhoto = (PhotoCell) savedInstanceState.getParcelable("selectedPhotoCell");
			photoAdapter.setPhotos(photoCells);
			photoAdapter.notifyDataSetChanged();
		}
	}
}
