/*
 * Backs a discovery feed list: it builds GET query strings for feed pages, deletions,
 * "uninterested" marks and likes, sends them through HttpEngine with itself as listener, and
 * renders each DynamicBean into a recycled row. Replies arrive in onReponse, which matches the
 * reply id against the id stored for each request kind, parses the JSON and posts a Message coded
 * 11, 20, 60 or 79 to DynamicHandler. The handler then updates dataList, the footer or
 * pull-to-load state, and the host screen. A pageType of 104000 routes host work through the
 * fragment reference and PullToRefreshLayout, while other values use the activity reference and
 * XListView. Callers set currentPosition to choose the item that delete, uninterested, like and
 * report act on.
 */
package com.cyvaza.date.discovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.BaseFragmentActivity;
import com.cyvaza.date.activity.center.set.ReportNew;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.entity.discovery.DiscoveryListBean;
import com.cyvaza.date.entity.discovery.DynamicBean;
import com.cyvaza.date.entity.discovery.DynamicImg;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationService;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.SoundPlayer;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.widget.XListView;
import com.cyvaza.date.widget.popupwindow.DeleteDynamicPopupWindow;
import com.cyvaza.date.widget.popupwindow.MoreMenuPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListenerForSelfCenter;
import com.cyvaza.date.widget.topic.TopicTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class DiscoveryListAdapter extends BaseAdapter implements ResponseListener, DeleteDynamicPopupWindow.OnDynamicDoListener, OnItemSelectedListenerForSelfCenter {

    private ImageLoader imageLoader; // 图片加载器
    XListView listView;

    /**
     * Each field holds the id returned by the last uploadFile call of its kind. onReponse compares
     * a reply's id against them and nulls the one that matched, so a second reply with the same id
     * matches nothing.
     */
    private Object searchRequestId;
    private Object removeRequestId;
    private Object uninterestedRequestId;
    private Object likeRequestId;

    Context context;

    /**
     * These are the rows the adapter shows. The handler replaces them on refresh and appends to
     * them on load-more. getDataList hands out this same list, so outside changes appear after
     * notifyDataSetChanged.
     */
    private List<DynamicBean> dataList = new ArrayList<DynamicBean>();

    private HttpEngine httpRequest; // 网络请求器
    WeakReference<Activity> activityRef;
    private LogSink logger = LoggerFactory.getLogger(getClass());

    /**
     * This is the page number sent as pageNo. refreshData resets it to 1 or increments it, and the
     * handler sets it back to 1 when the server answers with page 1.
     */
    private int pageIndex = 1;
    private String searchPrefix = AppFlags.placeholder;
    private String sortType = "";
    /**
     * Handler() binds to the Looper of the constructing thread, so the adapter must be built on a
     * thread with a Looper (normally the main thread) for handleMessage to touch views safely.
     */
    private DynamicHandler handler = new DynamicHandler(this);

    private String source;
    /**
     * refreshData sets this flag and the handler reads it. When true, the handler clears dataList
     * before adding the new page and scrolls back to the top.
     */
    private boolean refreshing = true;

    /**
     * This is the index into dataList used by remove, like, uninterested and report. It must be
     * set, and still point at the intended item, before those calls, or dataList.get throws
     * IndexOutOfBoundsException.
     */
    public int currentPosition = 0;
    /**
     * Used only for pageType 104000. It holds the size of the last reply's list before that list
     * is cut to three items. A value above 3 adds the load-more footer.
     */
    private int totalCount = 0;
    /**
     * Set to true by refreshData and back to false by onLoadFinished, so callers can tell that a
     * page request is in flight.
     */
    public boolean loading = false;

    UserManager userManager;
    /**
     * When true, choosing "uninterested" in onChangeValue shows the isHide toast instead of
     * sending a request.
     */
    private boolean isHidden = false;

    // topic
    private String topic;

    /**
     * Read for pageType 104000 to reach the hosting fragment, its dialogs and its activity.
     */
    private WeakReference<Fragment> fragmentRef;
    int pageType;
    private String quid;
    /**
     * For pageType 104000, the handler removes this footer from dynamicListView on each list reply
     * and adds it back only when totalCount is above 3, so at most one copy is attached.
     */
    private RelativeLayout loadMoreFooter;
    private ListView dynamicListView;
    private PullToRefreshLayout refreshLayout;
    /**
     * Pixel width for each row's big picture; createItemView makes the picture 12dp shorter than
     * it is wide.
     */
    private int itemWidth;

    private EventBus eventBus;

    private DeleteDynamicPopupWindow deleteWindow;
    private MoreMenuPopWindow moreMenuWindow;

    /**
     * Both popups receive this adapter as their listener, so neither may be null. The account
     * manager, event bus (from getErrorReporter) and HTTP engine all come from the ServiceManager
     * instance for this context.
     */
    public DiscoveryListAdapter(Context context, int itemWidth, int pageType, DeleteDynamicPopupWindow deleteWindow, MoreMenuPopWindow moreMenuWindow, String topic) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.pageType = pageType;
        this.moreMenuWindow = moreMenuWindow;
        this.deleteWindow = deleteWindow;
        this.moreMenuWindow.setListener(this);
        this.deleteWindow.setListener(this);

        this.topic = topic;

        userManager = ServiceManager.getInstance(context).getAccountManager();
        eventBus = ServiceManager.getInstance(context).getErrorReporter();
        httpRequest = ServiceManager.getInstance(context).getHttpRequester();
        imageLoader = new ImageLoader(context);
    }

    public List<DynamicBean> getDataList() {
        return dataList;
    }

    /**
     * A weak reference lets the activity be collected while requests are pending. get() can then
     * return null, which onReponse checks before doing anything.
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public void setListView(XListView listView) {
        this.listView = listView;
    }

    public void setSearchPrefix(String searchPrefix) {
        this.searchPrefix = searchPrefix;
    }

    /**
     * Builds the query in a fixed order. For example, sortType "" and pageNo 2 give
     * "sortType=&pageNo=2", followed by point, sex, quid and topic when each is available. The
     * reply is matched through searchRequestId.
     */
    public void requestDynamicList(String searchPrefix, String sortType, int pageNo, String quid, String topic) {
        StringBuilder builder = new StringBuilder();
        builder.append("sortType=").append(sortType);
        builder.append("&pageNo=").append(String.valueOf(pageNo));

        // The location service comes from getDataStore. A point parameter is added only when that
        // service and a current location both exist.
        LocationService locationService = ServiceManager.getInstance(context.getApplicationContext()).getDataStore();

        if (locationService != null) {
            BDLocation location = locationService.getLocation();
            if (location != null) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                String lon = String.valueOf(longitude);
                String lat = String.valueOf(latitude);
                if (!lon.equals("") && !lat.equals("")) {
                    // The point is written as latitude first, then longitude, separated by a
                    // comma.
                    builder.append("&point=").append(latitude).append(",").append(longitude);
                }
            }
        }

        // searchPrefix is sent as the sex parameter. refreshData passes AppFlags.placeholder for
        // pageTypes 159000 and 104000.
        if (searchPrefix != null) {
            builder.append("&sex=").append(searchPrefix);
        }

        if (quid != null) {
            builder.append("&quid=").append(quid);
        }

        // add topic param to the request
        if (!TextUtils.isEmpty(topic)) {
            // TextUtils.isEmpty treats null and "" alike, so both leave the topic parameter out.
            builder.append("&topic=").append(topic);
        }

        // Starting a new search replaces the stored id, so a reply to an older search no longer
        // matches searchRequestId and its list is dropped.
        searchRequestId = httpRequest.uploadFile(this, new String[]{"searchtrends?", builder.toString()}, "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * Moves the page counter and picks parameters by pageType. If pageIndex is 3,
     * refreshData(false) asks for page 4 and refreshData(true) asks for page 1. PageTypes 159000
     * and 104000 send quid without a topic, 102000 sends searchPrefix and topic, and any other
     * value sends no request.
     */
    public void refreshData(boolean refreshing) {
        loading = true;
        this.refreshing = refreshing;
        if (refreshing) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }

        if (pageType == 159000 || pageType == 104000) {
            requestDynamicList(AppFlags.placeholder, sortType, pageIndex, quid, null);
        } else if (pageType == 102000) {
            requestDynamicList(searchPrefix, sortType, pageIndex, null, topic);
        }

    }

    /**
     * The handler calls this for each list reply. pageType 104000 closes the fragment's loading
     * dialog and ends pull-to-refresh. Other pageTypes stop the XListView header and footer
     * animations and stamp the refresh time only when the time-format setting is "24".
     */
    public void onLoadFinished() {
        loading = false;

        if (pageType == 104000) {
            ((BaseFragment) fragmentRef.get()).dismissLoadingDialog();
            refreshLayout.setRefreshComplete();
        } else {
            listView.stopRefresh();
            listView.stopLoadMore();
            if (DateUtil.getTimeFormatSetting(context) != null && DateUtil.getTimeFormatSetting(context).equals("24")) {
                listView.setRefreshTime(DateUtil.getNowDateTime());
            }
        }
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    /**
     * Sends "tId=<id>" for the item at currentPosition. doDelete calls it, and the handler treats
     * the reply as code 20.
     */
    public void requestRemoveDynamic() {
        StringBuilder builder = new StringBuilder();
        builder.append("tId=").append(dataList.get(currentPosition).getId());
        removeRequestId = httpRequest.uploadFile(this, new String[]{"removetrends?", builder.toString()},
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * Shows the waiting dialog through checkLoginState, then sends "uid=<uid>" of the item at
     * currentPosition. The reply is code 60, and the handler closes the dialog first.
     */
    public void requestUninterested() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            checkLoginState();
            StringBuilder builder = new StringBuilder();
            builder.append("uid=").append(dataList.get(currentPosition).getUid());
            uninterestedRequestId = httpRequest.uploadFile(this, new String[]{"SetUninterested?", builder.toString()},
                    "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
        }
    }

    /**
     * The adapter needs to do nothing when the popup is dismissed.
     */
    @Override
    public void dismiss() {
    }

    /**
     * Closes the delete popup before starting the removal, so the popup is gone whether or not a
     * request follows.
     */
    @Override
    public void doDelete() {
        deleteWindow.dismiss();

        if (!NetworkUtils.isNetworkAvailable(context)) {
            checkLoginState();
            requestRemoveDynamic();
        }

    }

    /**
     * Sends "tId=<id>" for the item at currentPosition. On success, handler code 79 raises the
     * like count locally instead of reloading the list.
     */
    public void requestLikeDynamic() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            checkLoginState();
            StringBuilder builder = new StringBuilder();
            builder.append("tId=").append(dataList.get(currentPosition).getId());
            likeRequestId = httpRequest.uploadFile(this, new String[]{"zantrends?", builder.toString()}, "REQUEST_TYPE_DATA",
                    "SERVER_TYPE_NORMAL", "GET");
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Returns the position as the id, so ids change whenever rows are removed or inserted.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates only when no recycled view is offered, but binds on every call because a recycled
     * row still shows another item's data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView(position);
        }
        bindItemView(convertView, position);
        return convertView;
    }

    /**
     * The picture height is itemWidth minus 12dp. For example, if 12dp is 24px, a width of 360
     * gives a height of 336. FIT_XY stretches the image to exactly that box.
     */
    private View createItemView(int position) {
        ViewHolder holder = new ViewHolder();
        View convertView = View.inflate(context, R.layout.item_discovery_list, null);
        holder.bigPicImage = (ImageView) convertView.findViewById(R.id.discovery_list_img_bigpic);
        ViewGroup.LayoutParams params = holder.bigPicImage.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth - CommonUtils2.dpToPx(context, 12.0F);
        holder.bigPicImage.setLayoutParams(params);
        holder.bigPicImage.setScaleType(ImageView.ScaleType.FIT_XY);

        holder.avatarImage = (ImageView) convertView.findViewById(R.id.discovery_list_img_avatar);
        holder.contentText = (TopicTextView) convertView.findViewById(R.id.discovery_list_text_content);
        holder.timeText = (TextView) convertView.findViewById(R.id.discovery_list_text_time);
        holder.distanceText = (TextView) convertView.findViewById(R.id.discovery_list_text_distance);
        holder.likeCountText = (TextView) convertView.findViewById(R.id.dicovery_list_text_like_count);
        holder.viewCountText = (TextView) convertView.findViewById(R.id.dicovery_list_text_view_count);
        holder.nicknameText = (TextView) convertView.findViewById(R.id.discovery_list_text_nickname);
        holder.ownerMenuButton = (Button) convertView.findViewById(R.id.dicovery_list_btn_owner_menu);
        holder.moreMenuButton = (Button) convertView.findViewById(R.id.dicovery_list_btn_more_menu);
        holder.operationLayout = (RelativeLayout) convertView.findViewById(R.id.discovery_rl_operation);
        holder.normalInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_normal_info);
        holder.topicImage = (ImageView) convertView.findViewById(R.id.iv_topic);

        // setOnClickListener makes the operation area clickable, so taps there are handled by that
        // listener and do not fall through to the row.
        holder.operationLayout.setOnClickListener(new NoOpClickListener(this));

        // The holder stored as the tag is read back by bindItemView and by handler code 79 to
        // update the like view in place.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * A ttype of 1 fills the full row: picture, text, time, distance, menus, likes, views,
     * nickname and avatar. Any other ttype hides the normal info and shows only the topic image
     * from imageUrl.
     */
    private void bindItemView(final View convertView, final int position) {

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        DynamicBean dataBean = dataList.get(position);
        if (dataBean.getTtype() == 1) {
            holder.normalInfoLayout.setVisibility(View.VISIBLE);
            holder.topicImage.setVisibility(View.GONE);

            List<DynamicImg> imgs = dataBean.getImgs();
            if (imgs != null && imgs.size() > 0) {
                holder.bigPicImage.setVisibility(View.VISIBLE);
                // Sets the placeholder before the load starts, so a recycled row does not show the
                // previous item's picture while the new one arrives.
                holder.bigPicImage.setImageResource(R.drawable.icon_single_loading_pic);
                imageLoader.display(holder.bigPicImage, dataBean.getImgs().get(0).getUrl());
            } else {
                holder.bigPicImage.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(dataBean.getContent())) {
                holder.contentText.setVisibility(View.VISIBLE);
                // With a topic name, the text goes through insertTopic and gets a topic click
                // listener. Without one, it is set as plain text. Either way a new
                // ItemClickListener is bound for this position.
                if (StringUtils.isNotEmpty(dataBean.getTopicName())) {
                    holder.contentText.insertTopic(dataBean.getContent(), dataBean.getTopicName());
                    holder.contentText.setOnTopicClickListener(new TopicClickListener(this, dataBean));
                } else {
                    holder.contentText.setText(dataBean.getContent());
                }
                holder.contentText.setOnClickListener(new ItemClickListener(this, convertView, position));
            } else {
                holder.contentText.setVisibility(View.GONE);
            }

            holder.timeText.setText(DateUtil.getMonthDay(dataBean.getInsertTime()));
            holder.distanceText.setText(dataBean.getDistance());
            if (StringUtils.isNotEmpty(dataBean.getUid())) {
                // Compares the current user's id with the item's uid. The owner sees the owner
                // menu (FirstTabListener), and everyone else sees the more menu
                // (SecondTabListener), each bound to this position.
                if (userManager.getCurrentUser().userId.equals(dataBean.getUid())) {
                    holder.ownerMenuButton.setVisibility(View.VISIBLE);
                    holder.moreMenuButton.setVisibility(View.GONE);
                    holder.ownerMenuButton.setOnClickListener(new FirstTabListener(this, position));
                } else {
                    holder.moreMenuButton.setVisibility(View.VISIBLE);
                    holder.ownerMenuButton.setVisibility(View.GONE);
                    holder.moreMenuButton.setOnClickListener(new SecondTabListener(this, position));
                }
            }

            // An isLike of 0 keeps the count clickable, with a listener for this position. Any
            // other value makes it not clickable, so a liked item cannot be liked again from its
            // row.
            if (dataBean.getIsLike() == 0) {
                holder.likeCountText.setClickable(true);
                Drawable drawableNoLike = context.getResources().getDrawable(R.drawable.icon_discovery_no_like);
                holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(drawableNoLike, null, null, null);
                holder.likeCountText.setCompoundDrawablePadding(CommonUtils2.dpToPx(context, 3.0F));
                holder.likeCountText.setOnClickListener(new RefreshClickListener(this, position));
            } else {
                holder.likeCountText.setClickable(false);
                Drawable drawableLike = context.getResources().getDrawable(R.drawable.icon_discovery_like);
                holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(drawableLike, null, null, null);
                holder.likeCountText.setCompoundDrawablePadding(CommonUtils2.dpToPx(context, 3.0F));
            }
            holder.likeCountText.setText(String.valueOf(dataBean.getLikesCount()));
            holder.viewCountText.setText(String.valueOf(dataBean.getVisitCount()));

            if (StringUtils.isNotEmpty(dataBean.getNickName())) {
                holder.nicknameText.setText(dataBean.getNickName());
            } else {
                holder.nicknameText.setText(" ");
            }
            // The avatar is loaded only for a non-empty URL, with the loading image shown until it
            // arrives.
            if (StringUtils.isNotEmpty(dataBean.getAvatar())) {
                holder.avatarImage.setImageResource(R.drawable.icon_loading_img);
                imageLoader.display(holder.avatarImage, dataBean.getAvatar());
            }

            holder.avatarImage.setOnClickListener(new ProfileClickListener(this, dataBean));
        } else {
            // Topic rows have no menus or like control, so none of the normal-row listeners are
            // set on them.
            holder.normalInfoLayout.setVisibility(View.GONE);
            holder.topicImage.setVisibility(View.VISIBLE);
            imageLoader.display(holder.topicImage, dataBean.getImageUrl());
        }
    }

    /**
     * Called by the more-menu popup after it is closed. A value of 0 is "uninterested" and 1 is
     * report. Both act on currentPosition.
     */
    @Override
    public void onChangeValue(int position, int value) {
        moreMenuWindow.dimiss();
        switch (value) {
            // 不感兴趣
            case 0:
                // The sound plays before the network and hidden checks, so it plays even when no
                // request follows.
                SoundPlayer.getInstance(context).play(R.raw.hide_user_sound);
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    if (!isHidden) {
                        // The preference "isFirstClickNoFeel" defaults to true. Until it is stored
                        // as false, the tip dialog opens instead of the request being sent
                        // directly.
                        boolean isTip = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFirstClickNoFeel", true);
                        if (isTip) {
                            showHideTipDialog();
                        } else {
                            requestUninterested();
                        }
                    } else {
                        Toast.makeText(context, R.string.isHide, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // 举报
            case 1:
                Intent intent = new Intent(context, ReportNew.class);
                // The report screen receives uid, sex, id and content as strings. dynamicImgUrl is
                // added only when the item has at least one image, and source is sent as the int
                // 159000.
                intent.putExtra("uid", dataList.get(currentPosition).getUid());
                intent.putExtra("sex", String.valueOf(dataList.get(currentPosition).getSex()));

                intent.putExtra("dynamicId", String.valueOf(dataList.get(currentPosition).getId()));
                if (dataList.get(currentPosition).getImgs() != null && dataList.get(currentPosition).getImgs().size() > 0) {
                    intent.putExtra("dynamicImgUrl", dataList.get(currentPosition).getImgs().get(0).getUrl());
                }
                intent.putExtra("dynamicContent", dataList.get(currentPosition).getContent());
                intent.putExtra("source", 159000);
                // The report screen is started from activityRef, so setActivity must have been
                // called first.
                activityRef.get().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on whatever thread HttpEngine uses. It only parses and packs the result into a Message,
     * leaving all view and list changes to the handler.
     */
    @Override
    public void onReponse(Object requestId, String responseString) {
        if (pageType == 104000) {
            // If fragmentRef or activityRef was never set, the check is skipped and the reply is
            // processed anyway.
            if (fragmentRef != null && (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing())) {
                return; // activity has quit
            }
        } else {
            if (activityRef != null && (activityRef.get() == null || activityRef.get().isFinishing())) {
                return; // activity has quit
            }
        }

        // The Message is taken from the handler's pool. Its what field stays 0 unless one of the
        // ids matches.
        Message message = handler.obtainMessage();
        if (searchRequestId != null && searchRequestId.equals(requestId)) { // 发现列表
            message.what = 11;
            DiscoveryListBean bean = parseDiscoveryList(responseString);

            if (pageType == 104000) {
                // For pageType 104000 with status 1, totalCount records the full size and the list
                // is cut to its first three items. For example, 7 items give a totalCount of 7,
                // three rows are kept, and the handler adds the footer.
                if (bean.getStatus() == 1) {
                    if (bean.getDataList() != null) {
                        totalCount = bean.getDataList().size();
                        if (bean.getDataList().size() > 3) {
                            List<DynamicBean> tmpList = new ArrayList<DynamicBean>();
                            tmpList.add(bean.getDataList().get(0));
                            tmpList.add(bean.getDataList().get(1));
                            tmpList.add(bean.getDataList().get(2));
                            bean.getDataList().clear();
                            bean.getDataList().addAll(tmpList);
                        }
                    }
                }
            } else {
                // A status of 1 lets the bean set hasMoreData itself. Any other status forces it
                // to false, which turns off pull-to-load in the handler.
                if (bean.getStatus() == 1) {
                    bean.judgeIsHasMoreData();
                } else {
                    bean.hasMoreData = false;
                }
            }

            message.obj = bean;
            searchRequestId = null;
        } else if (removeRequestId != null && removeRequestId.equals(requestId)) { // 删除动态
            message.what = 20;
            message.obj = parseStatusResult(responseString);
            removeRequestId = null;
        } else if (uninterestedRequestId != null && uninterestedRequestId.equals(requestId)) { // 不感兴趣
            message.what = 60;
            try {
                JSONObject obj = new JSONObject(responseString);
                // Only a "status" of exactly 1 counts as success. A missing key or unparsable JSON
                // yields false.
                if (obj.has("status") && obj.getInt("status") == 1) {
                    message.obj = true;
                } else {
                    message.obj = false;
                }
            } catch (JSONException e) {
                logger.error("parse datedetail error : ", e);
                message.obj = false;
            }
            uninterestedRequestId = null;
        } else if (likeRequestId != null && likeRequestId.equals(requestId)) { // 喜欢某条动态
            message.what = 79;
            try {
                JSONObject obj = new JSONObject(responseString);
                // Same status rule as for "uninterested": true only when "status" is 1.
                if (obj.has("status") && obj.getInt("status") == 1) {
                    message.obj = true;
                } else {
                    message.obj = false;
                }
            } catch (JSONException e) {
                logger.error("parse datedetail error : ", e);
                message.obj = false;
            }
            likeRequestId = null;
        }
        // The message is sent even when no id matched. Its what is then 0, so the handler only
        // closes dialogs and reaches the default branch.
        handler.sendMessage(message);
    }

    /**
     * A static class with a weak reference keeps queued messages from holding the adapter. Each
     * access goes through adapterRef.get().
     */
    static class DynamicHandler extends Handler {
        WeakReference<DiscoveryListAdapter> adapterRef;

        public DynamicHandler(DiscoveryListAdapter adapter) {
            adapterRef = new WeakReference<DiscoveryListAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message first closes the waiting UI. For 104000 that is the fragment's loading
            // dialog. Otherwise, a BaseFragmentActivity host gets initData and a BaseActivity host
            // gets dismissWaitingDialog, tested independently.
            if (adapterRef.get().pageType == 104000) {
                ((BaseFragment) adapterRef.get().fragmentRef.get()).dismissLoadingDialog();
            } else {
                if (adapterRef.get().activityRef.get() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) adapterRef.get().activityRef.get()).initData();
                }

                if (adapterRef.get().activityRef.get() instanceof BaseActivity) {
                    ((BaseActivity) adapterRef.get().activityRef.get()).dismissWaitingDialog();
                }
            }

            switch (msg.what) {
                case 11: {
                    // onLoadFinished runs before the list is updated, so loading is false and the
                    // spinners stop even when the reply is empty.
                    adapterRef.get().onLoadFinished();

                    DiscoveryListBean bean = (DiscoveryListBean) msg.obj;
                    if (adapterRef.get().pageType == 104000) {
                        if (bean.getDataList() != null && bean.getDataList().size() > 0) {
                            // On refresh the old rows are cleared before the new page is added. On
                            // load-more the page is appended.
                            if (adapterRef.get().refreshing) {
                                adapterRef.get().dataList.clear();
                            }

                            adapterRef.get().dataList.addAll(bean.getDataList());
                            // Removing the footer before the size check keeps at most one copy of
                            // it attached.
                            if (adapterRef.get().dynamicListView.getFooterViewsCount() >= 1) {
                                adapterRef.get().dynamicListView.removeFooterView(adapterRef.get().loadMoreFooter);
                            }

                            if (adapterRef.get().totalCount > 3) {
                                adapterRef.get().dynamicListView.addFooterView(adapterRef.get().loadMoreFooter);
                            }

                            adapterRef.get().notifyDataSetChanged();
                        } else {
                            // An empty reply removes the footer and leaves the current rows as
                            // they were.
                            if (adapterRef.get().dynamicListView.getFooterViewsCount() >= 1) {
                                adapterRef.get().dynamicListView.removeFooterView(adapterRef.get().loadMoreFooter);
                            }
                        }
                    } else {
                        if (bean.getDataList() != null && bean.getDataList().size() > 0) {
                            if (adapterRef.get().refreshing) {
                                adapterRef.get().dataList.clear();
                            }

                            // If the server answers with page 1 while pageIndex has moved on (for
                            // example to 4 after several load-mores), the list is cleared and the
                            // counter reset, so the next load-more asks for page 2.
                            if (bean.pageNo == 1) {
                                if (adapterRef.get().pageIndex != 1) {
                                    adapterRef.get().pageIndex = 1;
                                    adapterRef.get().dataList.clear();
                                }
                            }

                            adapterRef.get().dataList.addAll(bean.getDataList());
                            adapterRef.get().notifyDataSetChanged();
                            // Only a refresh scrolls back to the first row. A load-more keeps the
                            // scroll position.
                            if (adapterRef.get().refreshing) {
                                adapterRef.get().listView.setSelection(0);
                            }

                            // Pull-to-load stays on only while the bean reports more data. A null
                            // or empty list turns it off but keeps the existing rows.
                            if (bean.hasMoreData) {
                                adapterRef.get().listView.setPullLoadEnable(true);
                            } else {
                                adapterRef.get().listView.setPullLoadEnable(false);
                            }
                        } else {
                            adapterRef.get().listView.setPullLoadEnable(false);
                        }
                    }

                    break;
                }

                case 20:
                    // The Boolean comes from parseStatusResult for code 20, and from the inline
                    // status parse for codes 60 and 79.
                    if ((Boolean) msg.obj) { // 删除某条动态成功
                        // For pageType 104000, a successful delete reloads page 1. Otherwise the
                        // row at currentPosition is removed locally, the result code 5001 is set,
                        // and three update events are dispatched.
                        if (adapterRef.get().pageType == 104000) {
                            adapterRef.get().refreshData(true);
                        } else {
                            adapterRef.get().activityRef.get().setResult(5001);
                            // remove(int) removes by index, so currentPosition must still point at
                            // the deleted item when the reply arrives.
                            adapterRef.get().dataList.remove(adapterRef.get().currentPosition);
                            adapterRef.get().notifyDataSetChanged();
                            adapterRef.get().eventBus.dispatch(this, "action_update_photo");
                            adapterRef.get().eventBus.dispatch(this, "action_update_dynamic");
                            adapterRef.get().eventBus.dispatch(this, "action_update_photowall");
                        }
                    } else {
                        Toast.makeText(adapterRef.get().context, "", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 60:
                    if ((Boolean) msg.obj) { // 不感兴趣
                        if (adapterRef.get().pageType == 104000) {
                            // For pageType 104000, source must be set. "discovery" sets the result
                            // 5001, and any other value sets 5002 and dispatches a list refresh
                            // event. The fragment's activity then finishes.
                            if (adapterRef.get().source.equals("discovery")) {
                                adapterRef.get().fragmentRef.get().getActivity().setResult(5001);
                            } else {
                                adapterRef.get().fragmentRef.get().getActivity().setResult(5002);
                                adapterRef.get().eventBus.dispatch(this, "event_discovery_list_refresh");
                            }

                            adapterRef.get().fragmentRef.get().getActivity().finish();
                        } else if (adapterRef.get().pageType == 159000) {
                            adapterRef.get().activityRef.get().setResult(5002);
                            adapterRef.get().activityRef.get().finish();
                            adapterRef.get().eventBus.dispatch(this, "event_discovery_list_refresh");
                        } else {
                            adapterRef.get().refreshData(true);
                        }
                    }
                    break;


                case 79:
                    if ((Boolean) msg.obj) { // 喜欢某条动态
                        // Only non-104000 hosts receive the 5001 result after a like.
                        if (adapterRef.get().pageType != 104000) {
                            adapterRef.get().activityRef.get().setResult(5001);
                        }

                        // Updates the bean in place. A count of 4 becomes 5 and isLike becomes 1,
                        // so a later bindItemView shows the liked icon and makes the count
                        // non-clickable.
                        DynamicBean bean = adapterRef.get().dataList.get(adapterRef.get().currentPosition);
                        bean.setLikesCount(bean.getLikesCount() + 1);
                        bean.setIsLike(1);

                        // 该项正在屏幕上显示时直接更新其点赞控件，否则刷新整个列表
                        int visiblePos = adapterRef.get().listView.getFirstVisiblePosition();
                        // Converts the adapter position to a child index of the list. For example,
                        // currentPosition 5 with first visible position 3 gives offset 3.
                        int offset = adapterRef.get().currentPosition - visiblePos + 1;
                        View view = adapterRef.get().listView.getChildAt(offset);
                        // getChildAt returns null when the offset is outside the attached
                        // children. In that case the whole list is rebound instead of the single
                        // like view being patched.
                        if (null != view) {
                            ViewHolder holder = (ViewHolder) view.getTag();
                            holder.likeCountText.setClickable(false);
                            Drawable drawableLike = adapterRef.get().context.getResources().getDrawable(R.drawable.icon_discovery_like);
                            holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(drawableLike, null, null, null);
                            holder.likeCountText.setCompoundDrawablePadding(CommonUtils2.dpToPx(adapterRef.get().context, 3.0F));
                            holder.likeCountText.setText(String.valueOf(bean.getLikesCount()));
                        } else {
                            adapterRef.get().notifyDataSetChanged();
                        }
                    }
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * 判断是否状态为1
     */
    private boolean parseStatusResult(String str) {
        // Returns true only when the JSON has "status" equal to 1. A missing key or a parse
        // failure is logged and gives false.
        boolean isSuccess = false;
        try {
            JSONObject dataObject = new JSONObject(str);
            if (dataObject.has("status") && dataObject.getInt("status") == 1) {
                isSuccess = true;
            }
        } catch (JSONException e) {
            logger.error("parse user info error : ", e);
        }
        return isSuccess;
    }

    /**
     * 解析发现列表
     */
    private DiscoveryListBean parseDiscoveryList(String str) {
        // Returns the bean even when parsing fails, holding whatever was set before the
        // JSONException. The handler checks for a null or empty dataList before using it.
        DiscoveryListBean discoveryListBean = new DiscoveryListBean();
        try {
            JSONObject jsonObject = new JSONObject(str);
            discoveryListBean.setStatus(JsonUtils.getInt(jsonObject, "status"));
            discoveryListBean.setPageNo(JsonUtils.getInt(jsonObject, "pageNo"));
            discoveryListBean.setTotalPage(JsonUtils.getInt(jsonObject, "totalPage"));

            JSONArray dataArray = JsonUtils.getJsonArray(jsonObject, "dataList");
            List<DynamicBean> discoveryDataList = new ArrayList<DynamicBean>();
            discoveryListBean.setDataList(discoveryDataList);
            // A reply without a data list, such as an error reply, gives an empty list.
            for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                DynamicBean dataBean = new DynamicBean();
                // Each item is added to the list before its fields are read. Any field still
                // unread when a JSONException stops parsing keeps its default.
                discoveryDataList.add(dataBean);
                JSONObject dataObject = dataArray.getJSONObject(i);

                dataBean.setTtype(JsonUtils.getInt(dataObject, "ttype"));
                dataBean.setTopicName(JsonUtils.getString(dataObject, "topicName"));

                if (dataBean.getTtype() == 1) {  // 普通内容
                    dataBean.setId(JsonUtils.getInt(dataObject, "id"));
                    dataBean.setContent(JsonUtils.getString(dataObject, "content"));
                    dataBean.setDistance(JsonUtils.getString(dataObject, "distance"));
                    dataBean.setSex(JsonUtils.getInt(dataObject, "sex"));
                    dataBean.setNickName(JsonUtils.getString(dataObject, "nickName"));
                    dataBean.setInsertTime(JsonUtils.getString(dataObject, "insertTime"));
                    dataBean.setLikesCount(JsonUtils.getInt(dataObject, "likesCount"));
                    dataBean.setVisitCount(JsonUtils.getInt(dataObject, "visitCount"));
                    dataBean.setAvatar(JsonUtils.getString(dataObject, "avatar"));
                    dataBean.setUid(JsonUtils.getString(dataObject, "uid"));
                    dataBean.setIsLike(JsonUtils.getInt(dataObject, "isLike"));
                    dataBean.setTopicIndicate(JsonUtils.getString(dataObject, "topicIndicate"));

                    JSONArray imgArray = JsonUtils.getJsonArray(dataObject, "imgs");
                    // imgs stays unset when the reply has no "imgs" array. bindItemView checks for
                    // null or empty before showing the big picture.
                    if (imgArray != null) {
                        List<DynamicImg> imgs = new ArrayList<DynamicImg>();
                        dataBean.setImgs(imgs);
                        for (int j = 0; j < imgArray.length(); j++) {
                            DynamicImg drawableImg = new DynamicImg();
                            imgs.add(drawableImg);
                            JSONObject imgObject = imgArray.getJSONObject(j);
                            drawableImg.setUrl(JsonUtils.getString(imgObject, "url"));
                        }
                    }
                } else {  // 话题图片
                    dataBean.setImageUrl(JsonUtils.getString(dataObject, "imageUrl"));

                    String target = JsonUtils.getString(dataObject, "target");
                    // The topic indicator is the value after "=" in the third "&"-separated part
                    // of target. For example, "a=1&b=2&topic=abc" gives "abc", so target needs at
                    // least three parts and the third must contain "=".
                    String[] targetStr = target.split("&");
                    String[] topic = targetStr[2].split("=");
                    String topicIndicate = topic[1];
                    dataBean.setTopicIndicate(topicIndicate);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return discoveryListBean;
    }

    /**
     * 显示对话框
     */
    private void showHideTipDialog() {
        // The custom layout is put into the dialog's window after show(), replacing the layout the
        // builder made. The box comes pre-checked, and both button listeners receive the dialog so
        // they can close it.
        View view = View.inflate(context, R.layout.dialog_single_tip_no_feel, null);
        Dialog ad = new AlertDialog.Builder(context).create();
        ad.show();

        Window window = ad.getWindow();
        window.setContentView(view);
        Button hideButton = (Button) view.findViewById(R.id.btn_tip_hide);
        Button cancelButton = (Button) view.findViewById(R.id.btn_tip_cancel);
        final CheckBox noTipCheckBox = (CheckBox) view.findViewById(R.id.cb_is_or_not_tip);
        noTipCheckBox.setChecked(true);
        hideButton.setOnClickListener(new FirstClickHintListener(this, noTipCheckBox, ad));
        cancelButton.setOnClickListener(new DismissDialogListener(this, ad));
    }

    /**
     * Shows the waiting UI that the handler closes when the reply arrives. pageType 104000 uses
     * the fragment's loading dialog, and other hosts use showWaitingDialog for each base type they
     * match.
     */
    private void checkLoginState() {
        if (pageType == 104000) {
            ((BaseFragment) fragmentRef.get()).showLoadingDialog(context);
        } else {
            if (activityRef.get() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activityRef.get()).showWaitingDialog(context);
            }

            if (activityRef.get() instanceof BaseActivity) {
                ((BaseActivity) activityRef.get()).showWaitingDialog(context);
            }
        }
    }

    /**
     * Holds one row's views so binding and the in-place like update skip findViewById.
     * createItemView stores it as the row's tag.
     */
    static class ViewHolder {
        LinearLayout normalInfoLayout;
        ImageView bigPicImage;
        ImageView topicImage;
        ImageView avatarImage;
        TopicTextView contentText;
        TextView timeText;
        TextView distanceText;
        TextView likeCountText;
        TextView viewCountText;
        TextView nicknameText;
        Button ownerMenuButton;
        Button moreMenuButton;
        RelativeLayout operationLayout;
    }

    /**
     * A flag of 1 opens the delete popup and 2 opens the more menu. Both popups have this adapter
     * as their listener, so their choices come back to doDelete or onChangeValue.
     */
    public void onDynamicAction(int locationFlag) {
        switch (locationFlag) {
            case 1:   // delete
                deleteWindow.show();
                break;
            case 2:   // others
                moreMenuWindow.show();
                break;
            default:
                break;
        }
    }

}
