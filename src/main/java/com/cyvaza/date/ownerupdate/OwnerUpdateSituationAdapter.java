/*
 * Backs a ListView with a user's posts, fetched page by page over HTTP, and shows each post as one
 * of three kinds of row: a leading add-post row, a row with up to four photos, or a text-only row.
 * refresh or requestDynamics sends a request and remembers its tag. onReponse forwards the
 * matching reply to UpdateHandler, which calls parseDynamics, replaces or appends to dynamics, and
 * redraws the list. getView builds a row with createItemView only when it has no recycled view,
 * then fills it in bindItemView. setFragment, setListView and setUserId must be called before
 * refresh, because the handler and the click listeners read those fields.
 */
package com.cyvaza.date.ownerupdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.entity.center.OwnerUpdateImgBean;
import com.cyvaza.date.entity.center.PersonDynamicBean;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * 爆照Adapter
 */
@SuppressLint("HandlerLeak")
public class OwnerUpdateSituationAdapter extends BaseAdapter implements ResponseListener {
	/** 每页请求的个数 */
	private int pageSize = 5;
	/**
	 * Page sent in the next request; refresh resets it to 1 and then advances it to 2.
	 */
	private int pageNo = 1;
	/**
	 * Stays -1 until a response arrives; parseDynamics computes it from totalCount when the server
	 * also sends -1.
	 */
	private int totalPage = -1;
	/** 请求到的个数 */
	int rawCount = 0;

	/**
	 * Held weakly so the adapter does not keep a destroyed fragment alive; the handler and the
	 * click listeners call get() on it, so setFragment must come first.
	 */
	WeakReference<Fragment> fragmentRef;

	private LogSink logger = LoggerFactory.getLogger(OwnerUpdateSituationAdapter.class);
	/** 自己或他人的动态集合 */
	List<PersonDynamicBean> dynamics = new ArrayList<PersonDynamicBean>();
	/**
	 * The three view types must stay 0, 1 and 2, because getViewTypeCount returns 3 and ListView
	 * requires every type to be below that count.
	 */
	private static final int typeRelease = 0;
	private static final int typeWithImages = 1;
	private static final int typeTextOnly = 2;

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so parsing and list
	 * changes run there rather than on whatever thread calls onReponse.
	 */
	private Handler handler = new UpdateHandler(this);
	/** 是否是自己的爆照记录 */
	private boolean self;
	Context context;
	PullToRefreshLayout refreshLayout;
	ListView listView;
	RelativeLayout footerView;
	/**
	 * Tag of the request in flight; onReponse forwards only a reply carrying this tag and then
	 * clears it, so a repeated reply for the same tag is ignored.
	 */
	private Object requestTag;
	ImageLoader imageLoader;
	private String userId;
	private HttpEngine requester;
	/**
	 * Set by refresh so that the next non-empty result replaces the list instead of being appended
	 * to it.
	 */
	boolean refreshing = false;

	/**
	 * The footer passed here is attached under the list only when the server returns more entries
	 * than are shown.
	 */
	public OwnerUpdateSituationAdapter(Context context, PullToRefreshLayout refreshLayout, RelativeLayout footerView) {
		this.context = context;
		this.refreshLayout = refreshLayout;
		this.footerView = footerView;
		requester = ServiceManager.getInstance(context).getHttpRequester();
		imageLoader = new ImageLoader(context);
		imageLoader.setResources(context.getResources());
	}

	/**
	 * Inflates the layout for the row's view type and stores its holder as the view's tag;
	 * bindItemView casts that tag back, which works because ListView only recycles a view into a
	 * row of the same type. The add-post row gets its click listener here, once, since
	 * bindItemView binds nothing else for that type.
	 */
	private View createItemView(ViewGroup parent, int position) {
		View convertView = null;
		ImageHolder imageHolder = null;
		NoImageHolder nullHolder = null;
		ReleaseHolder releaseHolder = null;
		switch (getItemViewType(position)) {
		case typeRelease:
			releaseHolder = new ReleaseHolder();
			convertView = View.inflate(context, R.layout.item_owner_update_situation_release, null);
			releaseHolder.image = (ImageView) convertView.findViewById(R.id.iv_img_release);
			releaseHolder.image.setOnClickListener(new ShareLifeClickListener(this));
			convertView.setTag(releaseHolder);
			break;
		case typeWithImages:
			imageHolder = new ImageHolder();
			convertView = View.inflate(context, R.layout.item_owner_update_situation, null);
			imageHolder.firstImage = (ImageView) convertView.findViewById(R.id.iv_img_first);
			imageHolder.secondImage = (ImageView) convertView.findViewById(R.id.iv_img_second);
			imageHolder.thirdImage = (ImageView) convertView.findViewById(R.id.iv_img_third);
			imageHolder.fourthImage = (ImageView) convertView.findViewById(R.id.iv_img_four);
			imageHolder.firstRow = (LinearLayout) convertView.findViewById(R.id.ll);
			imageHolder.secondRow = (LinearLayout) convertView.findViewById(R.id.ll1);
			imageHolder.thirdRow = (LinearLayout) convertView.findViewById(R.id.ll2);
			imageHolder.photoCount = (TextView) convertView.findViewById(R.id.tv_photo_count);

			imageHolder.content = (EmojiconTextView) convertView.findViewById(R.id.tv_content);
			imageHolder.insertTime = (TextView) convertView.findViewById(R.id.tv_insert_time);
			imageHolder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			// The arrow is shown only for entries of type 12; bindItemView sets it again on every
			// bind, so a recycled view cannot keep a stale arrow.
			if (dynamics.get(position).getType() == 12) {
				imageHolder.arrow.setVisibility(View.VISIBLE);
			} else {
				imageHolder.arrow.setVisibility(View.GONE);
			}
			convertView.setTag(imageHolder);
			break;
		case typeTextOnly:
			nullHolder = new NoImageHolder();
			convertView = View.inflate(context, R.layout.item_owner_update_situation_no_img, null);
			nullHolder.content = (EmojiconTextView) convertView.findViewById(R.id.tv_content);
			nullHolder.insertTime = (TextView) convertView.findViewById(R.id.tv_insert_time);
			nullHolder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			if (dynamics.get(position).getType() == 12) {
				nullHolder.arrow.setVisibility(View.VISIBLE);
			} else {
				nullHolder.arrow.setVisibility(View.GONE);
			}
			convertView.setTag(nullHolder);
			break;
		}
		return convertView;
	}

	/**
	 * Fills the view for the row at position and resets every field that a previous row could have
	 * left set.
	 */
	private void bindItemView(View convertView, ViewGroup parent, int position) {
		ImageHolder imageHolder = null;
		NoImageHolder nullHolder = null;
		int type = getItemViewType(position);
		PersonDynamicBean updateBean = dynamics.get(position);
		switch (type) {
		case typeWithImages:
			imageHolder = (ImageHolder) convertView.getTag();
			// Placeholders and the default layout are restored first, because a recycled view
			// still holds the last row's images and visibilities. More than four images use the
			// four-image layout with the first four images, while the count shows the full number.
			if (updateBean.getImgs().size() > 0) {
				imageHolder.firstImage.setImageResource(R.drawable.icon_loading_img);
				imageHolder.secondImage.setImageResource(R.drawable.icon_loading_img);
				imageHolder.thirdImage.setImageResource(R.drawable.icon_loading_img);
				imageHolder.fourthImage.setImageResource(R.drawable.icon_loading_img);
				imageHolder.resetImageLayout();
				// Two images fill the first and third slots with equal weight; three images use
				// the first, third and fourth slots; four or more use all four slots.
				switch (updateBean.getImgs().size()) {
				case 1:
					// A single image is a fixed 100 by 100 dp square, with the photo count hidden.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils2.dpToPx(context, 100f), CommonUtils2.dpToPx(context, 100f));
					imageHolder.photoCount.setVisibility(View.INVISIBLE);
					imageHolder.firstImage.setLayoutParams(params);
					if (self) {
						if (updateBean.isTodayPublishDynamic()) {
							imageHolder.firstImage.setImageResource(R.drawable.icon_owner_dynamic_needplus);
						} else {
							imageLoader.displayImage(imageHolder.firstImage, updateBean.getImgs().get(0).getUrl());
						}
					} else {
						imageLoader.displayImage(imageHolder.firstImage, updateBean.getImgs().get(0).getUrl());
					}
					break;
				case 2:
					imageHolder.photoCount.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils2.dpToPx(context, 100f));
					params2.weight = 1;
					imageHolder.firstImage.setLayoutParams(params2);
					imageHolder.thirdImage.setLayoutParams(params2);
					imageHolder.thirdRow.setVisibility(View.VISIBLE);
					imageHolder.thirdImage.setVisibility(View.VISIBLE);
					// The second image is loaded into the third slot only after the first image
					// finishes loading, through PhotoLoadListener.
					imageLoader.displayImageWithListener(imageHolder.firstImage, updateBean.getImgs().get(0).getUrl(), new PhotoLoadListener(this, imageHolder, updateBean));
					break;
				case 3:
					imageHolder.photoCount.setVisibility(View.VISIBLE);
					imageHolder.thirdRow.setVisibility(View.VISIBLE);
					imageHolder.thirdImage.setVisibility(View.VISIBLE);
					imageHolder.fourthImage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(imageHolder.firstImage, updateBean.getImgs().get(0).getUrl());
					imageLoader.displayImage(imageHolder.thirdImage, updateBean.getImgs().get(1).getUrl());
					imageLoader.displayImage(imageHolder.fourthImage, updateBean.getImgs().get(2).getUrl());
					break;
				case 4:
				default:
					imageHolder.photoCount.setVisibility(View.VISIBLE);
					imageHolder.thirdRow.setVisibility(View.VISIBLE);
					imageHolder.secondImage.setVisibility(View.VISIBLE);
					imageHolder.thirdImage.setVisibility(View.VISIBLE);
					imageHolder.fourthImage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(imageHolder.firstImage, updateBean.getImgs().get(0).getUrl());
					imageLoader.displayImage(imageHolder.secondImage, updateBean.getImgs().get(1).getUrl());
					imageLoader.displayImage(imageHolder.thirdImage, updateBean.getImgs().get(2).getUrl());
					imageLoader.displayImage(imageHolder.fourthImage, updateBean.getImgs().get(3).getUrl());
					break;
				}
				// The count uses the full list size, so six images read 共6张 even though only four
				// are shown.
				imageHolder.photoCount.setText("共" + String.valueOf(updateBean.getImgs().size()) + "张");
				// Tapping the photo area opens a preview of the first image.
				imageHolder.firstRow.setOnClickListener(new PhotoPreviewClickListener(this, updateBean));
			}
			// Image rows allow four lines of text; text-only rows are cut to one line.
			imageHolder.content.setMaxLines(4);
			if (updateBean.getContent() != null) {
				imageHolder.content.setText(updateBean.getContent());
			} else {
				imageHolder.content.setText("");
			}
			if (updateBean.getType() == 12) {
				imageHolder.arrow.setVisibility(View.VISIBLE);
			} else {
				imageHolder.arrow.setVisibility(View.GONE);
			}
			// A label containing a dash is cut after its first dash and written back to the bean,
			// so YYYY-MM-DD becomes MM-DD on the first bind and, now five characters long, is left
			// as it is on later binds. It is then shown as MM/DD, with the first three characters
			// at 18 dp and the last two at 14 dp, so the spans need the trimmed text to have at
			// least five characters.
			if (updateBean.getInsertTime().contains("-")) {
				if (updateBean.getInsertTime().length() > 5) {
					updateBean.setInsertTime(updateBean.getInsertTime().substring(updateBean.getInsertTime().indexOf("-") + 1));
				}
				String timeTodeal = updateBean.getInsertTime().replace("-", "/");
				Spannable spannable = new SpannableString(timeTodeal);
				spannable.setSpan(new AbsoluteSizeSpan(CommonUtils2.dpToPx(context, 18f)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new AbsoluteSizeSpan(CommonUtils2.dpToPx(context, 14f)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				imageHolder.insertTime.setText(spannable);
			} else {
				// A label without a dash is shown unstyled at size 15.
				imageHolder.insertTime.setTextSize(15);
				imageHolder.insertTime.setText(updateBean.getInsertTime());
			}
			break;
		case typeTextOnly:
			nullHolder = (NoImageHolder) convertView.getTag();
			nullHolder.content.setMaxLines(1);
			if (updateBean.getContent() != null) {
				nullHolder.content.setText(updateBean.getContent());
			} else {
				nullHolder.content.setText("");
			}
			if (updateBean.getType() == 12) {
				nullHolder.arrow.setVisibility(View.VISIBLE);
			} else {
				nullHolder.arrow.setVisibility(View.GONE);
			}
			// Same label trimming and styling as for image rows.
			if (updateBean.getInsertTime().contains("-")) {
				if (updateBean.getInsertTime().length() > 5) {
					updateBean.setInsertTime(updateBean.getInsertTime().substring(updateBean.getInsertTime().indexOf("-") + 1));
				}
				String timeTodeal = updateBean.getInsertTime().replace("-", "/");
				Spannable spannable = new SpannableString(timeTodeal);
				spannable.setSpan(new AbsoluteSizeSpan(CommonUtils2.dpToPx(context, 18f)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new AbsoluteSizeSpan(CommonUtils2.dpToPx(context, 14f)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				nullHolder.insertTime.setText(spannable);
			} else {
				nullHolder.insertTime.setTextSize(15);
				nullHolder.insertTime.setText(updateBean.getInsertTime());
			}
			break;
		}
		// The background is cleared for every row type, including the add-post row, which needs no
		// other binding.
		convertView.setBackgroundDrawable(null);
	}

	/**
	 * 刷新动态
	 */
	public void refresh() {
		// Requests page 1 for the stored userId, then advances pageNo so that a later
		// requestDynamics fetches page 2. The reply arrives asynchronously, so refreshing stays
		// set until a non-empty page comes in.
		pageNo = 1;
		refreshing = true;
		requestDynamics(userId);
		pageNo++;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setFragment(BaseFragment fragment) {
		this.fragmentRef = new WeakReference<Fragment>(fragment);
	}

	/**
	 * Sends a GET to getusertrends with uid, the current pageNo and pageSize, e.g.
	 * uid=U&pageNo=1&pageSize=5, and keeps the returned tag so onReponse can match the reply. It
	 * does not change pageNo.
	 */
	public void requestDynamics(String userId) {
		StringBuilder sb = new StringBuilder();
		sb.append("uid=").append(userId);
		sb.append("&pageNo=").append(pageNo);
		sb.append("&pageSize=").append(pageSize);
		requestTag = requester.sendRequest(this, new String[] { "getusertrends?", sb.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	/**
	 * Returns the entries to show, or null when the status is not 1, when the list is empty or
	 * missing, or when the JSON lacks totalCount or totalPage (getInt throws and the error is
	 * logged). It also sets totalPage and rawCount, which the handler reads to decide on the
	 * footer.
	 */
	public List<PersonDynamicBean> parseDynamics(String jsonData) {
		List<PersonDynamicBean> dynamicBeans = null;
		try {
			JSONObject json = new JSONObject(jsonData);
			int totalCount = json.getInt("totalCount");
			totalPage = json.getInt("totalPage");
			if (totalPage == -1) {
				// Ceiling division: 12 entries at 5 per page give 12/5 + 1 = 3 pages, while 10
				// entries give exactly 2.
				totalPage = totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
			}
			String statusDetail = JsonUtils.getString(json, "statusDetail");
			if (!json.has("status") || JsonUtils.getInt(json, "status") != 1) {
				ToastUtils.showToast(context, statusDetail);
				return null;
			}
			JSONArray msgArray = JsonUtils.getJSONArray(json, "list");
			// rawCount counts every entry the server returned, before the cut to three and before
			// empty entries are skipped.
			rawCount = msgArray != null ? msgArray.length() : 0;
			if (msgArray != null && msgArray.length() > 0) {
				dynamicBeans = new ArrayList<PersonDynamicBean>();
				// only the first three entries are shown
				int discardCount = msgArray.length() > 3 ? msgArray.length() - 3 : 0;
				// 设置首条item为晒生活条目
				if (self) {
					// For the viewer's own list, every page that has entries starts with a
					// synthetic entry flagged as today's post, which getItemViewType turns into
					// the add-post row; it carries one empty image bean and type 99.
					PersonDynamicBean updateBean = new PersonDynamicBean();
					List<OwnerUpdateImgBean> imgsList = new ArrayList<OwnerUpdateImgBean>();
					imgsList.add(new OwnerUpdateImgBean());
					updateBean.setImgs(imgsList);
					updateBean.setTodayPublishDynamic(true);
					updateBean.setInsertTime("今天");
					updateBean.setType(99);
					dynamicBeans.add(updateBean);
				}
				// With five entries discardCount is 2, so i runs from 0 to 2; an entry with no
				// imgs array and empty content is skipped and is not replaced by a later one.
				for (int i = 0; i < msgArray.length() - discardCount; i++) {
					JSONObject msgObj = msgArray.getJSONObject(i);
					JSONArray imgArray = JsonUtils.getJSONArray(msgObj, "imgs");
					String content = JsonUtils.getString(msgObj, "content");
					if (imgArray == null && StringUtils.isEmpty(content)) {
						continue;
					}
					PersonDynamicBean updateBean = new PersonDynamicBean();
					updateBean.setId(JsonUtils.getString(msgObj, "id"));
					updateBean.setInsertTime(DateUtil.getDayLabel(JsonUtils.getString(msgObj, "insertTime"), context));
					updateBean.setType(JsonUtils.getInt(msgObj, "type"));
					// imgs
					List<OwnerUpdateImgBean> imgsList = null;
					// An imgs array that is present but empty leaves imgsList null, so the entry
					// becomes a text-only row.
					if (imgArray != null && imgArray.length() > 0) {
						imgsList = new ArrayList<OwnerUpdateImgBean>();
						for (int j = 0; j < imgArray.length(); j++) {
							OwnerUpdateImgBean imgsBean = new OwnerUpdateImgBean();
							JSONObject imgsObj = JsonUtils.getJSONObject(imgArray, j);
							imgsBean.setId(JsonUtils.getString(imgsObj, "id"));
							imgsBean.setMtId(JsonUtils.getString(imgsObj, "mtId"));
							imgsBean.setPid(JsonUtils.getString(imgsObj, "pid"));
							imgsBean.setUrl(JsonUtils.getString(imgsObj, "url"));

							imgsList.add(imgsBean);
						}
					}
					updateBean.setImgs(imgsList);
					// Content containing [e is cut at its last [, so hi[e1] becomes hi.
					if (!TextUtils.isEmpty(content) && content.contains("[e")) {
						content = content.substring(0, content.lastIndexOf("["));
					}
					updateBean.setContent(content);
					updateBean.setTodayPublishDynamic(false);

					dynamicBeans.add(updateBean);
				}
			}
		} catch (JSONException e) {
			logger.error("parse owner update situation json ", e);
		}
		return dynamicBeans;
	}

	/**
	 * Drops the list, the fragment reference and the image loader; getCount, getItem and
	 * PhotoLoadListener dereference these, so the adapter must not be shown or used after this
	 * call.
	 */
	public void release() {
		if (dynamics != null) {
			dynamics.clear();
			dynamics = null;
		}
		if (fragmentRef != null) {
			fragmentRef.clear();
		}
		imageLoader = null;
	}

	public void setUserId(String currentUserId) {
		userId = currentUserId;
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Picks the row kind from the bean: the today's-post flag wins over images, and a null or
	 * empty image list gives a text-only row.
	 */
	@Override
	public int getItemViewType(int position) {
		PersonDynamicBean updateBean = dynamics.get(position);
		if (updateBean.isTodayPublishDynamic()) {
			return typeRelease;
		} else if (updateBean.getImgs() != null && updateBean.getImgs().size() > 0) {
			return typeWithImages;
		} else {
			return typeTextOnly;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is passed in; a recycled view is rebound in place.
		if (convertView == null) {
			convertView = createItemView(parent, position);
		}
		bindItemView(convertView, parent, position);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public void onReponse(Object tag, String response) {
		// Responses are dropped once the fragment is gone or detached, or its activity is finishing.
		if (fragmentRef != null) {
			Fragment fragment = fragmentRef.get();
			if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
				return;
			}
		}
		// A message is sent even when the tag does not match; it then keeps what 0, which the
		// handler ignores.
		Message message = handler.obtainMessage();
		if (requestTag != null && requestTag.equals(tag)) {
			// 53 is the code UpdateHandler acts on.
			message.what = 53;
			message.obj = response;
			requestTag = null;
		}
		handler.sendMessage(message);
	}

	class ImageHolder {
		LinearLayout firstRow;
		LinearLayout secondRow;
		LinearLayout thirdRow;
		ImageView firstImage;
		ImageView secondImage;
		ImageView thirdImage;
		ImageView fourthImage;
		TextView photoCount;
		EmojiconTextView content;
		TextView insertTime;
		ImageView arrow;

		/**
		 * Restores the one-image default: the first image weighted to fill its row, the third row
		 * hidden, and the second to fourth images gone, so each case in bindItemView only turns on
		 * what it uses.
		 */
		public void resetImageLayout() {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			firstImage.setLayoutParams(params);
			thirdImage.setLayoutParams(params);
			secondRow.setVisibility(View.VISIBLE);
			thirdRow.setVisibility(View.GONE);
			firstImage.setVisibility(View.VISIBLE);
			secondImage.setVisibility(View.GONE);
			thirdImage.setVisibility(View.GONE);
			fourthImage.setVisibility(View.GONE);
		}
	}

	class NoImageHolder {
		EmojiconTextView content;
		TextView insertTime;
		ImageView arrow;
	}

	class ReleaseHolder {
		ImageView image;
	}
}
