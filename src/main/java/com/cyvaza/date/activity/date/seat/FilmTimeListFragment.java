/*
 * Fragment that lists one cinema's screenings for one date. showTypeOneTip, showTypeTwoTip and
 * setCinemaId store the date, member id and cinema id, and initEvent posts them to the
 * showcinemafilm endpoint. The reply reaches onReponse, is forwarded to FilmTimeHandler, and is
 * turned into FilmShowTime rows by parseFilmTimes for FilmTimeAdapter to show. Connection errors
 * come from the event bus only between onResume and onPause, and they appear as a server-error
 * tip. Cinema name, address and bookmark state go to the optional FilmTimeCallback, and item
 * clicks go to ShowItemClickListener.
 */
package com.cyvaza.date.activity.date.seat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilmTimeListFragment extends BaseFragment implements EventListener,
		ResponseListener {
	protected ListView filmTimeList;
	protected View noDataView;
	protected ImageView tipIcon;
	protected TextView tipText;
	protected Button tipButton;
	/**
	 * Assigned in onActivityCreated, so requestFilmTimes works only after that point.
	 */
	protected HttpEngine httpClient;
	protected String memberId;
	protected String cinemaId;
	protected String showDate;
	protected String cinemaName;
	protected String cinemaAddress;
	protected SelectMovieListings activity;
	/**
	 * Token returned by uploadFile for the latest film-time request; onReponse compares reply tags
	 * against it.
	 */
	protected Object requestTag;
	protected LogSink logger = LoggerFactory.getLogger(getClass());
	private EventBus connectionNotifier;
	protected FilmTimeAdapter adapter;
	/**
	 * Refreshed by each successful parse; only a true value is ever passed on to the callback.
	 */
	private boolean bookmarked = false;
	protected FilmTimeCallback callback = null;
	protected List<FilmShowTime> filmTimes = new ArrayList<FilmShowTime>();
	protected ViewGroup contentView;
	/**
	 * A value of 0 starts loading as soon as onActivityCreated runs; any other value, including
	 * the default 1, waits for an explicit initData or initEvent.
	 */
	protected int loadMode = 1;
	/**
	 * Limits initEvent to one request until initData sets it true again.
	 */
	protected boolean needsLoad = true;
	protected String selectedShowId;
	/**
	 * Built during field initialisation, so its messages are handled on the thread that
	 * constructed the fragment.
	 */
	protected Handler handler = new FilmTimeHandler(this);

	/**
	 * 显示(隐藏)无数据提示
	 * 
	 * @param flag
	 *            true显示，false隐藏
	 */
	public void showNoDataTip(int tipType, boolean flag) {
		// A tipType of 0 selects the server-error icon and text, and 1 selects the no-data ones.
		// Any other value shows the tip with whatever icon and text it last had. The tip's button
		// is hidden in every visible case.
		if (flag) {
			noDataView.setVisibility(View.VISIBLE);
			tipButton.setVisibility(View.GONE);
			if (0 == tipType) {
				// 服务器错误
				tipIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
				tipText.setText(R.string.tip_server_error);
			}
			if (1 == tipType) {
				// 无数据
				tipIcon.setBackgroundResource(R.drawable.icon_tip_condition_more);
				tipText.setText(R.string.seat_film_no_data);
			}
		} else {
			noDataView.setVisibility(View.GONE);
		}
	}

	public void setCallback(FilmTimeCallback callback) {
		this.callback = callback;
	}

	/**
	 * 类型：回调接口
	 * 
	 * 功能：获取相应的影院信息——名字、地址和收藏状态的回调接口
	 */
	public interface FilmTimeCallback {
		/**
		 * Called by FilmTimeHandler after every successful reply, even when the list is empty.
		 */
		void onCinemaInfo(String cinemaName, String cinemaAddress);

		/**
		 * Called only with true, from parseFilmTimes, when the response marks the cinema as
		 * bookmarked.
		 */
		void onBookmarkChanged(boolean bookmarked);
	}

	@Override
	public void onEvent(Object sender, String eventType) {
		// Only connection errors matter here; posting -1 through handler moves the tip display
		// onto the handler's thread.
		if (eventType.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}

	}

	public void showTypeOneTip(String data) {
		// Stores the show date that requestFilmTimes sends as showDate.
		showDate = data;
	}

	@Override
	protected void initView() {
		// 初始化ListView
		filmTimeList = (ListView) contentView
				.findViewById(R.id.film_time_list);
		// The adapter reads filmTimes directly, so any change to that list needs
		// notifyDataSetChanged to appear.
		adapter = new FilmTimeAdapter();
		filmTimeList.setAdapter(adapter);
		// 设置ListView的点击监听器
		filmTimeList
				.setOnItemClickListener(new ShowItemClickListener(this));

		// showNoDataTip depends on these views, so it must not run before initView.
		noDataView = contentView.findViewById(R.id.view_no_data_tip);
		// 初始化无数据时，显示的提示区域
		tipIcon = (ImageView) noDataView.findViewById(R.id.icon_tip);
		tipText = (TextView) noDataView.findViewById(R.id.text_tip);
		tipButton = (Button) noDataView.findViewById(R.id.button_tip);
	}

	public void showTypeTwoTip(String data) {
		// Stores the member id that requestFilmTimes sends as m_a_id.
		memberId = data;
	}

	@Override
	protected void initListener() {

	}

	public void setCinemaId(String cinemaId) {
		this.cinemaId = cinemaId;
	}

	@Override
	public void initData() {
		// The list is cleared first because FilmTimeHandler appends with addAll, and reloading
		// without clearing would duplicate rows.
		filmTimes.clear();
		adapter.notifyDataSetChanged();
		// Resetting the guard lets initEvent send a fresh request.
		needsLoad = true;
		initEvent();
	}

	public void setSelectedShowId(String showId) {
		selectedShowId = showId;
	}

	/**
	 * 初始化事件，比如网络请求
	 */
	@Override
	public void initEvent() {
		if (needsLoad) {
			// Dialog 201 stays up until FilmTimeHandler dismisses it on the next message of any
			// kind.
			activity.showDialog(201);
			requestFilmTimes();
			// Clearing the flag stops a second initEvent call, such as the one from
			// onActivityCreated, from sending a duplicate request.
			needsLoad = false;
		}
	}

	@Override
	public View getRootView() {
		// The layout is inflated in onCreateView instead.
		return null;
	}

	/*
	 * 功能：从网络得到数据后解析出来
	 * 
	 * 参数：String result
	 * 
	 * 返回：解析出的场次列表
	 */
	final List<FilmShowTime> parseFilmTimes(String result) {
		// An empty list comes back when there is no status key, when status is not 1, or when JSON
		// parsing fails; FilmTimeHandler shows the no-data tip for it.
		List<FilmShowTime> results = new ArrayList<FilmShowTime>();
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("status")) {
				int status = object.getInt("status");
				// If statusDetail is absent, this throws and the JSON catch below returns the
				// empty list.
				String statusDetail = object.getString("statusDetail");
				if (status == 1) {
					// 获取影院信息
					cinemaName = JsonUtils.getString(object, "cinemaName");
					cinemaAddress = JsonUtils.getString(object, "address");
					bookmarked = JsonUtils.getBoolean(object, "bookmark");
					if (callback != null && bookmarked) {
						callback.onBookmarkChanged(bookmarked);
					}
					JSONArray lists = object.getJSONArray("data");
					for (int i = 0; i < lists.length(); i++) {
						FilmShowTime filmShowTime = new FilmShowTime();
						JSONObject filmTimeItem = lists.getJSONObject(i);
						// 第一次转换，把字符串转为 00:00 的格式
						String showTimeValue = JsonUtils.getString(filmTimeItem, "showTime");
						// Inserts a colon after the first two characters, so "1930" becomes
						// "19:30".
						String property = showTimeValue.substring(0, 2) + ":"
								+ showTimeValue.substring(2);
						filmShowTime.setShowTime(property);
						// 把其他数据都保存下来 
						property = JsonUtils.getString(filmTimeItem, "edition");
						filmShowTime.setEdition(property);
						// The displayed price comes from the merPrice key.
						property = JsonUtils.getString(filmTimeItem, "merPrice");
						filmShowTime.setPrice(property);
						property = JsonUtils.getString(filmTimeItem, "showId");
						filmShowTime.setShowId(property);
						
						results.add(filmShowTime);
					}
				} else {
					// 请求失败，提示状态说明
					ToastUtils.showTip(activity,
							R.drawable.icon_tip_haved_date_ta, statusDetail);
				}
			}
		} catch (JSONException e) {
			// Items parsed before a bad entry are already in results and are still returned.
			logger.error("parse film time list", e);
		}
		return results;
	}

	private void requestFilmTimes() {
		// Builds a body such as showDate=…&m_a_id=…&s_id=…; values are appended without encoding,
		// and a null field is sent as the text null.
		StringBuilder builder = new StringBuilder();
		builder.append("showDate=").append(showDate);
		builder.append("&m_a_id=").append(memberId);
		builder.append("&s_id=").append(cinemaId);
		// Posts the body to the showcinemafilm endpoint and keeps the returned tag for matching in
		// onReponse.
		requestTag = httpClient.uploadFile(this, new String[] {
				"showcinemafilm?", builder.toString() }, "REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL", "POST");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity and httpClient must both be set before initEvent can run, which is why the
		// loadMode 0 load is started only here.
		activity = (SelectMovieListings) getActivity();
		httpClient = ServiceManager.getInstance(activity).getHttpRequester();
		if (loadMode == 0) {
			initEvent();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(
				R.layout.activity_film_time_list, container, false);
		// Kept so that onResume and onPause can add and remove the connection-error listener.
		connectionNotifier = ServiceManager.getInstance(activity)
				.getErrorReporter();
		initView();
		return contentView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here means connection errors are ignored while the fragment is not
		// resumed.
		connectionNotifier.removeListener(this,
				"com.cyvaza.date.http.ConnectionError");
	}

	@Override
	public void onReponse(Object tag, String result) {
		// A new message has what 0. A reply whose tag does not match is still sent, and
		// FilmTimeHandler then only dismisses dialog 201.
		Message message = handler.obtainMessage();
		if (requestTag != null && tag.equals(requestTag)) {
			message.what = 11;
			message.obj = result;
		}
		handler.sendMessage(message);
	}

	@Override
	protected View createView() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		connectionNotifier.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	/**
	 * 设置适配器，用于显示放映分时列表
	 * 
	 */
	class FilmTimeAdapter extends BaseAdapter {
		/**
		 * Fills one row from filmTimes at the given position.
		 */
		private void bindItem(FilmTimeViewHolder viewHolder, int index) {
			FilmShowTime filmShowTime = filmTimes.get(index);
			//播放时间
			viewHolder.playTime.setText(filmShowTime.getShowTime());
			//版本
			viewHolder.version.setText(filmShowTime.getEdition());
			
			// The price is wrapped in a font tag, placed into the format string resource, and
			// rendered as HTML.
			String price = "<font>" + filmShowTime.getPrice() +"</font>";
			String content = String.format(
					activity.getString(R.string.seat_select_film_number_price),
					price);
			viewHolder.price.setText(Html.fromHtml(content, null, null));
		}

		/**
		 * Stores the view holder as the view tag so that recycled rows skip the findViewById
		 * lookups.
		 */
		protected View createItemView(ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = layoutInflater.inflate(
					R.layout.item_seat_film_time_list, parent, false);
			FilmTimeViewHolder viewHolder = new FilmTimeViewHolder();
			viewHolder.playTime = (TextView) itemView
					.findViewById(R.id.play_film_time);
			viewHolder.version = (TextView) itemView
					.findViewById(R.id.select_version);
			viewHolder.price = (TextView) itemView.findViewById(R.id.film_price);
			itemView.setTag(viewHolder);
			return itemView;
		}

		@Override
		public int getCount() {
			return filmTimes.size();
		}

		@Override
		public Object getItem(int position) {
			return filmTimes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions in filmTimes.
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Creates a row only when no recycled view is supplied; otherwise it rebinds the
			// existing holder.
			if (convertView == null) {
				convertView = createItemView(parent);
			}
			bindItem((FilmTimeViewHolder) convertView.getTag(), index);
			return convertView;
		}

		// 视图持有者
		class FilmTimeViewHolder {
			TextView playTime;
			TextView version;
			TextView price;
		}
	}
}
