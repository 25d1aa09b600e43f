/*
 * Backs a list of date postings for the MerchantForDates screen. It requests pages of search
 * results over HTTP, parses each JSON reply into DateCell rows and binds them into recycled item
 * views. A reply arrives through onReponse, is parsed there, and is handed to ListHandler as
 * message 11, which appends or replaces the rows and tells the activity that loading finished.
 * Paging state (curPage, totalPages, totalRecords) is written by parseDates and read by
 * requestDates to pick the next page. Connection events from the event bus reach the same handler
 * as messages -1 and 101, which mark the avatar cache for clearing and drop or rewind pending
 * requests.
 */
package com.cyvaza.date.activity.date;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateListAdapter extends BaseAdapter implements EventListener, ResponseListener {
    private LogSink logger = LoggerFactory.getLogger(getClass());
    private Activity activity;
    private HttpEngine httpClient;
    private EventBus eventBus;
    private UserManager dateStore;
    /**
     * Tag returned by the last request. onReponse ignores replies whose tag differs, and a
     * connection error sets it to null so that late replies are dropped.
     */
    private Object requestTag;
    private List<DateCell> dateCells = new ArrayList<DateCell>();
    private ImageLoader avatarLoader;
    /**
     * Set after a connection error so that the next loadData clears the avatar cache before
     * requesting again.
     */
    private boolean needRefresh;
    private boolean refreshing;
    private Handler handler = new ListHandler();

    private MediaPlayer mediaPlayer;
    /**
     * Index of the row whose playing flag stopPlaying clears; it is checked against the list size
     * before use.
     */
    private int playingIndex;

    /**
     * Tells callers whether another page can be loaded. loadData sets it true before a request,
     * and ListHandler settles it from the reply.
     */
    public boolean hasMore = true;
    private String activeId;
    private String keyword;

    private String showType;
    private String location;

    /**
     * Page last reported by the server as curpage. requestDates asks for curPage + 1, so 0 means
     * page 1 is next.
     */
    private int curPage = 0;
    /**
     * Only used in the hasMore check: when totalRecords is at most 20, one page holds every
     * record.
     */
    private int pageSize = 20;
    private int totalPages = 0;
    private int totalRecords = 0;

    /**
     * When true, the next non-empty result replaces the rows instead of being appended. refresh
     * sets it, and ListHandler clears it after any result.
     */
    private boolean resetOnLoad = false;

    public DateListAdapter(Activity activity) {
        this.activity = activity;
        httpClient = ServiceManager.getInstance(activity).getHttpRequester();
        eventBus = ServiceManager.getInstance(activity).getErrorReporter();
        dateStore = ServiceManager.getInstance(activity).getAccountManager();
        avatarLoader = new ImageLoader(activity);
        avatarLoader.setResources(activity.getResources());

        // The error reporter serves as the event bus; these registrations route connection-lost
        // and connection-restored events to onEvent.
        ServiceManager.getInstance(activity).getErrorReporter().addListener(this, "com.cyvaza.date.http.ConnectionError");
        ServiceManager.getInstance(activity).getErrorReporter().addListener(this, "NETWORK_CONNECTION_ON");
    }

    /**
     * Relies on the ViewHolder tag set by createView. The join count text is always blanked rather
     * than filled from responseCount.
     */
    private void bindView(View anchor, int index) {
        DateCell work = dateCells.get(index);
        ViewHolder convertView = (ViewHolder) anchor.getTag();
        avatarLoader.display(convertView.headerImage, work.avatar);
        convertView.declView.setText(work.text);
        convertView.finishTimeView.setText(work.finishTime);
        convertView.joinCountView.setText("");
    }

    /**
     * Returns rows only when the reply has status 1; any other status gives an empty list, which
     * ListHandler takes to mean there are no more pages. As a side effect it overwrites
     * totalPages, totalRecords and curPage with the server's paging data.
     */
    private List<DateCell> parseDates(String json) {
        List<DateCell> response = new ArrayList<DateCell>();
        try {
            JSONObject temp = new JSONObject(json);
            if (temp.has("status")) {
                int status = temp.getInt("status");
                if (status == 1) {
                    JSONObject obj = JsonUtils.getJsonObject(temp, "data");
                    totalPages = JsonUtils.toInt(JsonUtils.getString(obj, "pages"));
                    totalRecords = JsonUtils.toInt(JsonUtils.getString(obj, "records"));
                    curPage = JsonUtils.toInt(JsonUtils.getString(obj, "curpage"));
                    JSONArray array = JsonUtils.getJsonArray(obj, "detail");
                    for (int i = 0; i < array.length(); i++) {
                        DateCell a = new DateCell();
                        JSONObject entry = array.getJSONObject(i);
                        a.uid = JsonUtils.getString(entry, "publishUid");
                        a.nickname = JsonUtils.getString(entry, "pubilshNickName");
                        a.avatar = JsonUtils.getString(entry, "publishUserAvatar");
                        a.sex = JsonUtils.getString(entry, "publishUserSex");
                        a.dateType = JsonUtils.toInt(JsonUtils.getString(entry, "dateMainType"));
                        a.dateId = JsonUtils.getString(entry, "dateId");
                        a.finishTime = JsonUtils.getString(entry, "dateFinishTime");
                        a.dist = JsonUtils.getString(entry, "dateDist");
                        a.online = JsonUtils.toInt(JsonUtils.getString(entry, "publishIsOnline"));
                        a.goodsType = JsonUtils.getString(entry, "goodsType");
                        a.goodsName = JsonUtils.getString(entry, "goodsName");
                        a.dateSubType = JsonUtils.toInt(JsonUtils.getString(entry, "dateSubType"));
                        a.price = JsonUtils.getString(entry, "datePrice");
                        a.declType = JsonUtils.getString(entry, "declType");
                        JSONObject decl = JsonUtils.getJsonObject(entry, "decl_a");
                        // declType 0 carries a text declaration and 1 a voice one; any other type
                        // leaves both the text and the voice fields unset.
                        if ("0".equals(a.declType)) {
                            a.text = JsonUtils.getString(decl, "text");
                        } else if ("1".equals(a.declType)) {
                            a.voiceId = JsonUtils.getString(decl, "voiceId");
                            a.voiceUrl = JsonUtils.getString(decl, "voiceUrl");
                        }
                        JSONArray resp = JsonUtils.getJsonArray(entry, "dateResponse");
                        List<DateCell> dateResponses = new ArrayList<DateCell>();
                        // Each responder becomes a DateCell with only uid, sex and avatar set.
                        for (int j = 0; j < resp.length(); j++) {
                            JSONObject item = JsonUtils.getJsonObjectAt(resp, j);
                            DateCell b = new DateCell();
                            b.uid = JsonUtils.getString(item, "uid");
                            b.sex = JsonUtils.getString(item, "sex");
                            b.avatar = JsonUtils.getString(item, "avatar");
                            dateResponses.add(b);
                        }
                        a.responseCount = resp.length();
                        a.responses = dateResponses;
                        response.add(a);
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSON error, the rows parsed before the failure are still returned.
            logger.error("parse date search", e);
        }
        return response;
    }

    private void requestDates() {
        StringBuilder url = new StringBuilder();
        url.append("active_id=").append(activeId);
        url.append("&showType=").append(showType);
        url.append("&location=").append(location);
        // pageNo is one-based. With curPage 0 the request asks for page 1, and after the server
        // reports curpage 2 it asks for page 3.
        url.append("&pageNo=").append(curPage + 1);
        // The returned tag is kept so that onReponse can match the reply to this request; a newer
        // request replaces it.
        requestTag = httpClient.uploadFile(this,
                new String[] { "search_searchmerchantpublishactives?", url.toString() }, "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * The holder stored as the view's tag lets bindView fill a recycled view without looking its
     * children up again.
     */
    protected View createView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_goods_date_public, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.headerImage = (ImageView) view.findViewById(R.id.iv_header);
        holder.declView = (TextView) view.findViewById(R.id.tv_decl);
        holder.finishTimeView = (TextView) view.findViewById(R.id.tv_finish_time);
        holder.joinCountView = (TextView) view.findViewById(R.id.tv_join_count);
        view.setTag(holder);
        return view;
    }

    public DateCell getDate(int position) {
        return dateCells.get(position);
    }

    public List<DateCell> getDates() {
        return dateCells;
    }

    @Override
    public void onEvent(Object sender, String eventId) {
        // Events may come from any thread, so they are forwarded as messages and handled on the
        // Looper thread the handler was created on.
        if (eventId.equals("com.cyvaza.date.http.ConnectionError")) {
            handler.sendMessage(handler.obtainMessage(-1));
        }
        if (eventId.equals("NETWORK_CONNECTION_ON")) {
            handler.sendMessage(handler.obtainMessage(101));
        }
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    class ViewHolder {
        ImageView headerImage;
        TextView declView;
        TextView finishTimeView;
        TextView joinCountView;
    }

    /**
     * Toggles the image loader's placeholder; hiding it also rebinds the visible rows.
     */
    public void setLoadingVisible(boolean visible) {
        avatarLoader.setShowPlaceholder(visible);
        if (visible == false) {
            notifyDataSetChanged();
        }
    }

    /**
     * Pauses avatar loading and marks refreshing; resumeAvatars undoes both and rebinds the rows.
     */
    public void pauseAvatars() {
        refreshing = true;
        avatarLoader.pause();
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void resumeAvatars() {
        refreshing = false;
        avatarLoader.resume();
        notifyDataSetChanged();
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void refresh() {
        // Unlike reload, this keeps the current rows visible until the reply arrives, and
        // resetOnLoad makes that reply replace them.
        resetOnLoad = true;
        curPage = 0;
        loadData();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void reload() {
        // Empties the rows at once before requesting page 1. Because the list is already empty,
        // the stopPlaying call below only releases the media player.
        dateCells.clear();
        notifyDataSetChanged();
        curPage = 0;
        loadData();
        stopPlaying();
    }

    public void loadData() {
        // hasMore stays true until ListHandler settles it from the reply.
        hasMore = true;
        if (needRefresh) {
            avatarLoader.clear();
            needRefresh = false;
        }
        requestDates();
    }

    public void stopPlaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The size check keeps the lookup in range when the list is shorter than playingIndex,
        // such as after reload has cleared it.
        if (dateCells.size() > playingIndex && dateCells.get(playingIndex).playing) {
            dateCells.get(playingIndex).playing = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dateCells.size();
    }

    @Override
    public Object getItem(int position) {
        return getDate(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means the list has no recycled view to offer; otherwise its holder is
        // reused.
        if (convertView == null) {
            convertView = createView(parent);
        }
        bindView(convertView, position);
        return convertView;
    }

    @Override
    public void onReponse(Object tag, String response) {
        // Replies to an older or cancelled request carry a different tag and are ignored. Parsing
        // runs on the thread that delivers the reply, and only the resulting list is posted as
        // message 11, so the rows are changed on the handler's thread.
        if (tag.equals(requestTag)) {
            List<DateCell> dateCells = parseDates(response);
            Message message = handler.obtainMessage();
            message.what = 11;
            message.obj = dateCells;
            handler.sendMessage(message);
        }
    }

    // 11: parsed search results, -1: connection error, 101: network is back
    class ListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 11: {
                List<DateCell> dateCells;
                // An empty page means there are no more results, and the current rows are kept as
                // they are.
                if ((dateCells = (List<DateCell>) msg.obj).size() == 0) {
                    hasMore = false;
                } else {
                    hasMore = true;
                    // Example: 45 records at 20 per page give 3 pages, so hasMore turns false once
                    // the server reports curpage 3. With 15 records it is false after the first
                    // page.
                    if (curPage == totalPages || totalRecords <= pageSize) {
                        hasMore = false;
                    }
                    if (resetOnLoad) {
                        DateListAdapter.this.dateCells.clear();
                    }
                    DateListAdapter.this.dateCells.addAll(dateCells);
                }
                // resetOnLoad is cleared even on an empty reply, so a refresh that returns nothing
                // leaves the old rows in place.
                resetOnLoad = false;
                ((MerchantForDates) activity).onLoadFinished();
                ((MerchantForDates) activity).updateLoadMoreState();
                notifyDataSetChanged();
            }
                break;
            case -1: {
                needRefresh = true;
                // Clearing requestTag makes any late reply to the failed request fail the tag
                // check in onReponse.
                requestTag = null;
                notifyDataSetChanged();
            }
                break;
            case 101: {
                needRefresh = false;
                // Clears the avatar cache right away instead of waiting for loadData.
                avatarLoader.clear();
                notifyDataSetChanged();
                // Rewinds the page count so the next request repeats the last page: curPage 2
                // becomes 1, and requestDates then asks for pageNo 2. This case has no break and
                // falls through to default, which only breaks.
                --curPage;
            }
            default:
                break;
            }
        }
    }
}
