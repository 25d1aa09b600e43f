/*
 * Shows a user's photos full screen, one per gallery page, with prefetching of neighbours and
 * actions for the owner. onCreate reads the owner flag, uid, head photo and start index from the
 * intent, builds the views and asks OwnerDataAccess for the photos behind a waiting dialog.
 * showTypeOneTip turns a JSON reply into photoCells, puts the head photo first and hands the list
 * to PhotoAdapter. The adapter loads bitmaps through a BitmapLoader it creates and stores in
 * imageLoader, and each bitmap reaches showScaledBitmap either at once or through
 * ImageLoadCallback.
 */
package com.cyvaza.date.activity.center;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.entity.center.PhotoCell;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.utils.image.BitmapLoader;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.photo.PhotosGallery;
import com.cyvaza.date.widget.photo.PhotosImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoShow extends BaseActivity implements View.OnClickListener,
		EventListener {
	protected LogSink logger5 = LoggerFactory.getLogger(this.getClass());
	protected Context context;
	protected Button backButton;
	protected Button setHeadButton;
	protected Button deleteHeadButton;
	protected TextView photoCountView;
	protected EventBus connectionMonitor;
	protected UserManager currentUser;
	/**
	 * Replaced by the "index" extra in onCreate, then read when a photo list arrives to set the
	 * selection, the current cell and the counter.
	 */
	public int index = 0; // 默认显示第一张
	protected ArrayList<String> photoUrls;
	protected ArrayList<PhotoCell> photoCells;
	/**
	 * Finishing returns result code 1005 only while this is true.
	 */
	boolean photoChanged = false;
	View titleView;
	View operateView;
	PhotoCell currentCell;
	/**
	 * Defaults to true unless the "isOwner" extra says otherwise. It decides whether the operate
	 * bar shows and whether the signed-in user's id replaces ownerUid.
	 */
	boolean isOwner = true;
	protected OwnerDataAccess ownerDataAccess;
	private ProgressBar progressBar;
	private PhotosGallery gallery;
	private PhotoAdapter adapter;
	/**
	 * Assigned by the PhotoAdapter constructor, so the adapter must exist before any bitmap is
	 * loaded.
	 */
	private BitmapLoader imageLoader;
	private String headPid;
	private String headUrl = null;
	private String ownerUid;
	int photoTotal;
	private Handler uiHandler = new PhotoShowHandler(this);

	/**
	 * Fit-inside factor: the smaller of the two ratios. For a 720x1280 screen and a 1440x1440
	 * bitmap, min(0.5, 0.889) gives 0.5, so the bitmap becomes 720x720.
	 */
	private float computeScale(Bitmap pSrc) {
		return Math.min((float) screenWidth / pSrc.getWidth(),
				(float) screenHeight / pSrc.getHeight());
	}

	/**
	 * 显示等比缩放图片
	 * 
	 * @param pBitmap
	 */
	private synchronized void showScaledBitmap(Bitmap pBitmap,
			PhotosImageView piv) {
		// A null bitmap is ignored, so the shared progress bar stays visible. Synchronized because
		// getView and the loader callback both call it.
		if (pBitmap != null) {
			progressBar.setVisibility(View.GONE);
			int scaleWidth, scaleHeight;
			float scale;

			try {
				scale = computeScale(pBitmap);
				scaleWidth = (int) (scale * pBitmap.getWidth());
				scaleHeight = (int) (scale * pBitmap.getHeight());
				pBitmap = Bitmap.createScaledBitmap(pBitmap, scaleWidth,
						scaleHeight, true);
				piv.setImageWidth(scaleWidth);
				piv.setImageHeight(scaleHeight);
				piv.setImageBitmap(pBitmap);
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the error is logged and the view keeps its previous image.
				System.gc();
				logger5.error("createScaledBitmap ", e);
			}

		}
	}

	/**
	 * For the owner, the uid from the intent is ignored. Dialog 201 is a waiting dialog.
	 */
	final void loadPhotos() {
		if (isOwner) {
			ownerUid = currentUser.getCurrentUser().userId;
		}
		showDialog(201);
		ownerDataAccess.getUserPhotos(ownerUid);
	}

	private void bindGalleryListeners() {
		gallery.setOnItemClickListener(new ToggleControlsListener(this));
		gallery.setOnItemSelectedListener(new PhotoSelectedListener(this));
	}

	final void finishWithResult() {
		if (photoChanged) {
			setResult(1005);
		}
		finish();
	}

	/**
	 * Only connection errors are handled, by posting message -1 to uiHandler. The listener is
	 * added in onResume and removed in onPause.
	 */
	@Override
	public void onEvent(Object target, String type) {
		if (type.equals("com.cyvaza.date.http.ConnectionError")) {
			uiHandler.sendEmptyMessage(-1);
		}
	}

	class ImageLoadCallback implements BitmapLoader.OnBitmapLoadedListener {

		@Override
		public void onBitmapLoaded(ImageView imageView, Bitmap b) {
			showScaledBitmap(b, (PhotosImageView) imageView);
		}
	}

	/**
	 * Also the gallery's scroll direction listener. currentPosition is the last position getView
	 * was asked for, and prefetching works from it.
	 */
	public class PhotoAdapter extends BaseAdapter implements
			PhotosGallery.DirectionListener {
		private Context context;
		private List<PhotoCell> cells;
		private int currentPosition;

		PhotoAdapter(Context ctx) {
			this.context = ctx;
			cells = new ArrayList<PhotoCell>();
			imageLoader = new BitmapLoader(this.context);
		}

		private void releaseImageLoader() {
			imageLoader.release();
		}

		/**
		 * Prefetches the neighbours of index with no view or callback, leaving index itself to
		 * getView. With 5 cells and index 2, cells 1 and 3 load. With index 0, only cell 1 loads.
		 * When index+2 exceeds the size, end falls back to index, so only the previous cell loads.
		 */
		public void setPhotos(List<PhotoCell> cells) {
			this.cells = cells;
			int start = index - 1 >= 0 ? index - 1 : index;
			int end = index + 2 <= cells.size() ? index + 2 : index;
			for (int i = start; i < end; i++) {
				if (i != index) {
					imageLoader.load(context, cells.get(i).url, null, null);
				}
			}
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public Object getItem(int position) {
			return cells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * New views are sized to the full screen. When load returns no bitmap yet, the progress
		 * bar shows and ImageLoadCallback finishes the display.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotosImageView imageView;
			currentPosition = position;
			if (convertView == null) {
				imageView = new PhotosImageView(this.context);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						screenWidth, screenHeight));
				imageView.setmScreenWidth(screenWidth);
				imageView.setmScreenHeight(screenHeight);
			} else {
				imageView = (PhotosImageView) convertView;
			}

			PhotoCell cell = cells.get(position);
			Bitmap b = imageLoader.load(context, cell.url, imageView,
					new ImageLoadCallback());
			if (b == null) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				showScaledBitmap(b, imageView);
			}
			return imageView;
		}

		/**
		 * Loads one neighbour on the side scrolled toward. Scrolling left from 5, to is 3, so cell
		 * 4 loads. At either end the loop body never runs. The loop variable shadows the index
		 * field.
		 */
		@Override
		public void onScrollDirecion(String direction) {
			if ("left".equals(direction)) {
				int to = currentPosition - 2 >= 0 ? currentPosition - 2 : -1;
				for (int index = currentPosition - 1; index > to; index--) {
					imageLoader.load(context, cells.get(index).url, null, null);
				}
			} else {
				int to = currentPosition + 2 < cells.size() ? currentPosition + 2
						: cells.size();
				for (int index = currentPosition + 1; index < to; index++) {
					imageLoader.load(context, cells.get(index).url, null, null);
				}
			}
		}
	}

	/**
	 * Only status 1 with a non-empty photos string adds entries. Any other status shows
	 * statusDetail as a toast if it is present. Any exception, including an index past the end of
	 * the list, is logged, and the screen stays as it was at that step.
	 */
	protected void showTypeOneTip(String response) {
		try {
			if (photoCells == null)
				photoCells = new ArrayList<PhotoCell>();
			if (photoUrls == null)
				photoUrls = new ArrayList<String>();
			photoCells.clear();
			photoUrls.clear();
			JSONObject json = new JSONObject(response);
			if (json.has("status") && json.getInt("status") == 1) {
				JSONObject userinfo = json.getJSONObject("userinfo");
				if (userinfo.has("photos")
						&& !"".equals(JsonUtils
								.getString(userinfo, "photos"))) {
					JSONArray photoInfoArray = new JSONArray(
							JsonUtils.getString(userinfo, "photos"));
					for (int i = 0; i < photoInfoArray.length(); i++) {
						JSONObject info = photoInfoArray
								.getJSONObject(i);
						PhotoCell cell = new PhotoCell();
						cell.pid = JsonUtils.getString(info, "pid");
						cell.url = JsonUtils.getString(info, "url");
						photoUrls.add(cell.url);
						photoCells.add(cell);
					}
				}
			} else if (json.has("statusDetail")) {
				ToastUtils.show(context, json.getString("statusDetail"));
			}
			// The head photo is added after parsing, so it is at position 0 even when the reply
			// holds no photos. With 3 photos and a head URL, the total is 4.
			if (headUrl != null) {
				PhotoCell head = new PhotoCell();
				head.url = headUrl;
				head.pid = headPid;
				photoUrls.add(0, head.url);
				photoCells.add(0, head);
			}
			photoTotal = photoCells.size();
			adapter.setPhotos(photoCells);
			gallery.setSelection(index);
			adapter.notifyDataSetChanged();
			gallery.setSelection(index);
			// Throws when index is not below photoTotal, for example on an empty list. The catch
			// below handles it.
			currentCell = photoCells.get(index);
			// The counter is one-based: index 0 of 4 reads "1 / 4".
			photoCountView.setText((index + 1) + " / " + photoTotal);
		} catch (Exception e) {
			logger5.error("parse photos info is ", e);
		}
	}

	/**
	 * The adapter is built before the gallery is wired because its constructor creates
	 * imageLoader.
	 */
	@Override
	protected void initView() {
		titleView = findViewById(R.id.view_title);
		operateView = findViewById(R.id.view_photo_oprate);
		photoCountView = (TextView) findViewById(R.id.photo_count);
		backButton = (Button) findViewById(R.id.button_back);
		setHeadButton = (Button) findViewById(R.id.button_set_head);
		deleteHeadButton = (Button) findViewById(R.id.button_delete_head);
		adapter = new PhotoAdapter(this);
		progressBar = (ProgressBar) findViewById(R.id.photosdetail_progressbar);
		gallery = (PhotosGallery) findViewById(R.id.photosdetail_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(adapter);
		gallery.setmScreenWidth(screenWidth);
		gallery.setmScreenHeight(screenHeight);
		gallery.setDirectionListener(adapter);
		if (isOwner) {
			operateView.setVisibility(View.VISIBLE);
		} else {
			operateView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		setHeadButton.setOnClickListener(this);
		deleteHeadButton.setOnClickListener(this);
		bindGalleryListeners();
	}

	/**
	 * 图片删除事件
	 */
	public void deletePhoto() {
		// Dialog 205 shows before the check. The request uses the pid of the selected cell.
		showDialog(205);
		if (currentCell != null) {
			ownerDataAccess.deletePhotoByPid(currentCell.pid);
		} else {
			ToastUtils.show(context, getString(R.string.data_unloading));
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
		super.onBackPressed();
	}

	/**
	 * The head buttons only open confirmation dialogs 204 and 207. Those dialogs' buttons carry
	 * the actions.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finishWithResult();
			break;
		case R.id.button_set_head:
			showDialog(204);
			break;
		case R.id.button_delete_head:
			showDialog(207);
			break;
		}
	}

	/**
	 * Extras are read before initView, which needs isOwner. ownerDataAccess gets uiHandler before
	 * loadPhotos sends the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show);
		ActivityStack.push(this);
		context = this;
		Intent intent = getIntent();
		isOwner = intent.getBooleanExtra("isOwner", true);
		ownerUid = intent.getStringExtra("uid");
		headUrl = intent.getStringExtra("headUrl");
		headPid = intent.getStringExtra("headPid");
		index = intent.getIntExtra("index", 0);
		currentUser = ServiceManager.getInstance(context).getAccountManager();
		connectionMonitor = ServiceManager.getInstance(context)
				.getErrorReporter();
		ownerDataAccess = new OwnerDataAccess(context);
		ownerDataAccess.setUiHandler(uiHandler);
		ownerDataAccess.setActivity(this);

		photoCells = new ArrayList<PhotoCell>();
		photoUrls = new ArrayList<String>();
		initView();
		initListener();
		loadPhotos();
	}

	/**
	 * 201 and 205 are waiting dialogs, and only 201 ignores outside touches. 207 confirms deletion
	 * through CancelDialogListener. 204 confirms the head photo through SetHeadPhotoListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 201:
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			dialog.setCanceledOnTouchOutside(false);
			break;
		case 207:
			dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.text_delete_photo)
					.setMessage(R.string.dialog_confirm_delete)
					.setPositiveButton(R.string.text_button_delete,
							new CancelDialogListener(this))
					.setNegativeButton(R.string.text_button_cancel, null)
					.create();
			break;
		case 205:
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			break;
		case 204:
			dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.text_set_photo_head)
					.setMessage(R.string.dialog_confirm_set_head)
					.setPositiveButton(R.string.text_button_ok,
							new SetHeadPhotoListener(this))
					.setNegativeButton(R.string.text_button_cancel,
							new NoOpDialogListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * imageLoader and releaseImageLoader refer to the same loader. The activity also leaves the
	 * ActivityStack that onCreate pushed it onto.
	 */
	@Override
	protected void onDestroy() {
		imageLoader.release();
		if (adapter != null) {
			adapter.releaseImageLoader();
		}
		if (photoCells != null) {
			photoCells.clear();
		}
		if (photoUrls != null) {
			photoUrls.clear();
		}
		photoCells = null;
		photoUrls = null;
		ActivityStack.remove(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		connectionMonitor.removeListener(this,
				"com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		connectionMonitor.addListener(this,
				"com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
