/*
 * Shows a paged list of related users, one RelationCell each, loaded page by page from a server.
 * load builds the next page request and posts it through the HTTP engine, keeping the returned
 * tag. onReponse accepts only the response whose tag matches, parses it into cells and passes them
 * to RelationHandler. The handler merges the cells and updates the XListView and owner fragment on
 * the handler's thread. Connection-error and network-on events arrive through onEvent and become
 * handler messages -1 and 101. setListView, setOwner and setBaseUrl must be called before load,
 * since the handler and requestPage use them.
 */
package com.cyvaza.date.relation.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.center.OwnerRelationFragment;
import com.cyvaza.date.entity.center.RelationCell;
import com.cyvaza.date.log.Logger;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.widget.XListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationAdapter extends BaseAdapter implements View.OnClickListener,
		EventListener, ResponseListener {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Static, so one value is shared by every instance. It selects which time field is shown,
	 * whether the friend flag appears, and which relationType is sent: 0 means read time with no
	 * relationType, 1 sends 1, 2 sends 0.
	 */
	public static int listType = 0;
	
	protected Activity activity;
	protected OwnerRelationFragment owner;
	protected Object requestTag;

	protected List<RelationCell> cells = new ArrayList<RelationCell>();


	protected XListView listView;

	protected ImageLoader imageLoader;
	protected HttpEngine httpService;
	protected EventBus eventCenter;

	/**
	 * Made with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that built the adapter.
	 */
	protected Handler handler = new RelationHandler();

	protected boolean hasMore = true;
	/**
	 * requestPage increments this before sending, so 0 means the next request asks for page 1.
	 */
	protected int pageNo = 0; // 列表刷新页
	private int nextPage = -1; // 加载更多页
	protected int pageSize = 30; // 每页请求数量
	protected int totalPage = 0; // 总页数
	protected int totalCount = 0; // 条目总数
	protected boolean refreshing = false; // 是否正在刷新
	protected boolean paused; // 是否暂停
	private String baseUrl;

	public RelationAdapter(Activity activity) {
		this.activity = activity;
		this.httpService = ServiceManager.getInstance(activity)
				.getHttpRequester();
		this.eventCenter = ServiceManager.getInstance(activity)
				.getErrorReporter();
		this.imageLoader = new ImageLoader(activity);
		this.imageLoader.setResources(activity.getResources());
		ServiceManager.getInstance(activity).getErrorReporter()
				.addListener(this, "com.cyvaza.date.http.ConnectionError");
		ServiceManager.getInstance(activity).getErrorReporter()
				.addListener(this, "NETWORK_CONNECTION_ON");
	}

	protected View createView(final ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = layoutInflater.inflate(
				R.layout.item_owner_relation, parent, false);
		RelationViewHolder holder = new RelationViewHolder();

		holder.avatar = (ImageView) convertView
				.findViewById(R.id.relation_head_img);
		holder.age = (TextView) convertView
				.findViewById(R.id.relation_tv_age);
		holder.nickname = (TextView) convertView
				.findViewById(R.id.relation_tv_nickname);
		holder.time = (TextView) convertView
				.findViewById(R.id.relation_tv_time);
		holder.aim = (TextView) convertView
				.findViewById(R.id.relation_tv_anim);
		holder.distance = (TextView) convertView
				.findViewById(R.id.relation_tv_distance);
		holder.photoCount = (TextView) convertView
				.findViewById(R.id.relation_tv_photonum);
		holder.friendFlag = (TextView) convertView
				.findViewById(R.id.relation_tv_isfriend);
		convertView.setTag(holder);

		return convertView;
	}

	private void bindView(RelationViewHolder holder, int position) {

		RelationCell cell = cells.get(position);
		String nickName = cell.getNickname();
		if (StringUtils.isNotEmpty(nickName)) {
			// The name is cut only when it has more than 10 characters and at least 10 of them
			// pass StringUtils.isChinese. For example, 12 Chinese characters keep the first 10
			// plus "...". Twelve Latin letters stay whole.
			int count = 0, nameSize = nickName.length();
			if (nameSize > 10) {
				for (int i = 0; i < nameSize; i++) {
					if (StringUtils.isChinese(nickName.charAt(i))) {
						count++;
					}
				}
				if (count >= 10) {
					nickName = nickName.substring(0, 10) + "...";
				}
			}

		}
		holder.nickname.setText(nickName);
		if (listType == 0) {
			holder.time.setText(cell.getReadTime());
			holder.friendFlag.setVisibility(View.GONE);
		} else if (listType == 1 || listType == 2) {
			holder.time.setText(cell.getTime());
			if (cell.isFriend()) {
				holder.friendFlag.setVisibility(View.VISIBLE);
			} else {
				holder.friendFlag.setVisibility(View.GONE);
			}

		}
		holder.age.setText(cell.getAge() + "岁");
		holder.aim.setText(cell.getFriendAim());
		holder.distance.setText(cell.getDistance());
		holder.photoCount.setText(cell.getPhotoCount() + "张照片");

		// A null sex or any value other than 0 picks the female placeholder, and only 0 picks the
		// male one. The placeholder shows until displayImage replaces it.
		int defaultImg = cell.getSex() == null || cell.getSex() != 0 ? R.drawable.icon_default_female
				: R.drawable.icon_default_male;

		holder.avatar.setImageResource(defaultImg);

		// 设置图片的尺寸，并加载图片

		imageLoader.setImageSize(4);
		imageLoader.displayImage(holder.avatar, cell.getAvatar());

	}

	/**
	 * Runs in the response callback, not on the handler. Besides the returned list, it overwrites
	 * nextPage, totalPage and totalCount, which the handler reads later. Any status other than 1
	 * yields an empty list and leaves those fields unchanged.
	 */
	private List<RelationCell> parseCells(String response) {
		List<RelationCell> newcells = new ArrayList<RelationCell>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("status")
					&& jsonObject.getInt("status") == 1) {
				// A missing key throws JSONException here, so the page totals stay as they were
				// and no cells are parsed.
				this.nextPage = jsonObject.getInt("nextPage");
				this.totalPage = jsonObject.getInt("totalPage");
				this.totalCount = jsonObject.getInt("totalCount");
				JSONArray array = JsonUtils.getJSONArray(jsonObject,
						"userList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObj = array.getJSONObject(i);
					String name = JsonUtils.getString(jsonObj, "nickName");// 收藏者用户昵称
					// Entries with an empty nickName are dropped, so a page can hold fewer cells
					// than the server listed.
					if (!StringUtils.isEmpty(name)) {
						RelationCell cell = new RelationCell();
						
						cell.setNickname(name);
						cell.setUid(JsonUtils.getString(jsonObj, "uid")); // 收藏者UID
						cell.setAvatar(JsonUtils.getString(jsonObj, "avatar")); // 收藏者头像

						cell.setSex(JsonUtils.getInt(jsonObj, "sex")); // 收藏者性别
						cell.setAge(JsonUtils.getInt(jsonObj, "age")); // 收藏者年龄
						int anim = 0;
						// friendAim codes 0 to 5 each map to their own string resource, with the
						// meaning noted in each case.
						switch (JsonUtils.getInt(jsonObj, "friendAim")) {
						case 0:
							// 搭词
							anim = R.string.anim_cost_time;
							break;
						case 1:
							// 结识异性
							anim = R.string.anim_find_isomerism;
							break;
						case 2:
							// 我想恋爱
							anim = R.string.anim_for_in_love;
							break;
						case 3:
							// 寻求婚姻
							anim = R.string.anim_marry;
							break;
						case 4:
							// 征求约会
							anim = R.string.anim_request_date;
							break;
						case 5:
							// 欲求礼物
							anim = R.string.anim_request_gift;
							break;
						}
						cell.setFriendAim(activity.getResources().getString(anim));
						cell.setPhotoCount(JsonUtils.getInt(jsonObj, "photoCount")); // 照片数
						cell.setDistance(JsonUtils.getString(jsonObj, "distance")); // 收藏者与登录用户间距离
						cell.setReadTime(TextUtils
								.isEmpty(JsonUtils.getString(jsonObj,
										"readTime")) ? ""
								: JsonUtils.getString(jsonObj, "readTime")); // 浏览时间
						cell.setTime(TextUtils.isEmpty(JsonUtils.getString(jsonObj,
								"time")) ? ""
								: JsonUtils.getString(jsonObj, "time")); // 关注或粉丝时间
						// The friend flag is read only for the follow and fan lists. A value other
						// than 0 or 1 leaves the cell's default.
						if (listType == 1 || listType == 2) {
							// 是否是好友 ( 1 、是0 、否 )
							if(JsonUtils.getInt(jsonObj, "friend") == 0){
								cell.setFriend(false);
							}else if(JsonUtils.getInt(jsonObj, "friend") == 1){
								cell.setFriend(true);
							}
						}
						newcells.add(cell);
					}
				}
			}
		} catch (JSONException e) {
			// Because the exception is caught here, cells added before the failing entry are still
			// returned.
			logger.error("parse date search", e);
		}
		return newcells;
	}

	/**
	 * 请求网络，加载数据
	 * 
	 */
	private void requestPage() {
		StringBuilder sb = new StringBuilder();
		// Example: with pageNo 0 and listType 1 the body becomes "pageNo=1&relationType=1". With
		// listType 0 it is just "pageNo=1".
		sb.append("pageNo=").append(++pageNo);
		if(listType == 1){
			sb.append("&relationType=").append(1);// 关注
		}else if(listType == 2){
			sb.append("&relationType=").append(0);// 粉丝
		}
		
		// A new tag replaces the old one, so a response that comes back for an earlier request is
		// ignored in onReponse.
		requestTag = httpService.uploadFile(this, new String[] {
				baseUrl + "?", sb.toString() }, "REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL", "POST");
	}

	@Override
	public void onClick(View v) {
	}

	@SuppressLint("HandlerLeak")
	class RelationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sets the shared error flag so the next load restarts the image loader. It also
			// freezes pull actions and stops both spinners, so the list does not stay in a loading
			// state.
			case -1:// 网络断开

				OwnerRelationFragment.isRefreshError = true;
				
				listView.setPullLoadEnable(false);//列表中更多不显示
				listView.setPullRefreshEnable(false);//列表中刷新不可操作
				pause();
				listView.stopLoadMore();
				listView.stopRefresh(); // 停止刷新
				// Clearing the tag makes onReponse ignore any reply to the request cut off by the
				// error.
				requestTag = null; // 置空网络标记
				notifyDataSetChanged();
				break;
			case 11:

				owner.stopRefreshing();
				List<RelationCell> newcells = (List<RelationCell>) msg.obj;
				// The page number the server reports comes from parseCells. A value of 1 drops the
				// old rows before the new batch is added.
				if (nextPage == 1 && cells != null && cells.size() > 0) {
					cells.clear();
				}
				if (!(newcells.size() == 0)) {
					// Example: after the third request pageNo is 3, so a totalPage of 3 turns
					// hasMore off and hides load-more.
					if (pageNo >= totalPage) {
						hasMore = false; // 加载完
					} else {
						hasMore = true;
					}
					// Set by refresh, so the old rows stay on screen until a non-empty page
					// arrives to replace them.
					if (refreshing) { // 刷新时清空
						cells.clear();
					}
					cells.addAll(newcells);
				} else {
					hasMore = false;
				}
				notifyDataSetChanged();
				
				if (hasMore) {
					listView.setPullLoadEnable(true); // 显示更多
				} else {
					listView.setPullLoadEnable(false);
				}
				owner.updateLoadState();
				refreshing = false; // 无刷新
				
				OwnerRelationFragment.isRefreshError = false;
				break;
			case 101:// 网络恢复
				
				OwnerRelationFragment.isRefreshError = false;

				listView.setPullRefreshEnable(true);
				imageLoader.restart();
				notifyDataSetChanged();
				// requestPage had already incremented pageNo for the request that failed. Stepping
				// back makes the next load ask for that page again: pageNo 2 becomes 1, and the
				// next request sends pageNo=2.
				pageNo--;
				break;
			default:
				break;
			}
		}
	}

	public RelationCell getCell(int position) {
		return cells.get(position);
	}

	public List<RelationCell> getCells() {
		return cells;
	}

	public void setOwner(OwnerRelationFragment owner) {
		this.owner = owner;
	}

	public void setListView(final XListView listView) {
		this.listView = listView;
		// Image loading keeps going during a normal scroll and pauses only during a fling.
		PauseOnScrollListener scrollListener = new PauseOnScrollListener(
				imageLoader.getImageLoader(), false, true);
		this.listView.setOnScrollListener(scrollListener);
	}

	/****************************************************************************************************************************************
	 * 接口与空实现
	 */

	// 网络监测回调
	@Override
	public void onEvent(Object sender, String name) {
		// May be called off the handler's thread, so the work is posted as messages instead of
		// touching the views here.
		if (name.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendMessage(handler.obtainMessage(-1));
		}
		if (name.equals("NETWORK_CONNECTION_ON")) {
			handler.sendMessage(handler.obtainMessage(101));
		}
	}

	// 网络监测结束

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * A false argument also redraws the rows, so images held back while scrolling get bound.
	 */
	public void setScrolling(boolean released) {
		imageLoader.setScrollState(released);
		if (!released) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 重置列表状态
	 */
	public void reset() {
		// 还原第一页
		this.pageNo = 0;
		// Clears the rows and drops the pending tag without starting a request, so a late reply is
		// ignored until load runs again.
		this.cells.clear();

		this.hasMore = true;
		
		OwnerRelationFragment.isRefreshError = false;

		this.imageLoader.clear();
		this.requestTag = null; // 控制请求标记归零
		this.notifyDataSetChanged();
	}

	public void pause() {
		this.paused = true;
		this.imageLoader.pauseLoading();
	}

	public void resume() {
		this.paused = false;
		this.imageLoader.resumeLoading();
		this.notifyDataSetChanged();
	}

	/**
	 * 从第一页刷新列表
	 */
	public void refresh() {
		// Unlike reload, the current rows are kept until the handler sees refreshing and clears
		// them when the first page arrives.
		this.refreshing = true;
		this.pageNo = 0;
		this.load();
	}

	/**
	 * 清空列表后从第一页加载
	 */
	public void reload() {
		// Empties the list on screen right away, before the first page is requested.
		this.cells.clear();
		this.notifyDataSetChanged();
		this.pageNo = 0;
		this.load();
	}

	public void load() {
		// The flag is static and shared with OwnerRelationFragment, so an error seen by any
		// adapter makes the next load restart the image loader.
		if (OwnerRelationFragment.isRefreshError) {
			this.imageLoader.restart();
			OwnerRelationFragment.isRefreshError = false;
		}
		this.requestPage();
	}

	@Override
	public int getCount() {
		return this.cells.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getCell(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.createView(parent);
		}
		bindView((RelationViewHolder) convertView.getTag(), position);
		return convertView;
	}


	public boolean hasMore() {
		return hasMore;
	}

	static class RelationViewHolder {
		ImageView avatar; // 头像
		TextView nickname;// 昵称
		TextView age;// 年龄
		TextView time;// 浏览时间或关注粉丝时间
		TextView aim;// 交友目的
		TextView distance;// 距离
		TextView photoCount;// 相册照片数
		TextView friendFlag;// 是否是好友
	}

	@Override
	public void onReponse(Object tag, String json) {
		// Only the reply to the latest request is used. After reset or a connection error
		// requestTag is null, and every reply is ignored.
		if (tag.equals(requestTag)) {
			Message msg = handler.obtainMessage();
			if (cells != null) {
				List<RelationCell> newCells = parseCells(json);
				msg.what = 11;
				msg.obj = newCells;
				handler.sendMessage(msg);
			}
		}
	}
}
