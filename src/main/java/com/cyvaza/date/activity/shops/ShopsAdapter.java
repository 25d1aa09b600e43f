/*
 * Pages shop activities from the server into a list adapter. requestData increments pageNo and
 * sends a query with the search type and a location. The reply comes to onReponse, which drops it
 * unless it matches pendingRequest. It then parses the reply and posts it to AdapterHandler as
 * message 11, or as -1 if the JSON fails to parse. Network events from the error reporter are
 * posted to the same handler. The handler keeps pageNo, refreshing, needRequest and pendingRequest
 * in step, then has the activity stop its list indicators.
 */
package com.cyvaza.date.activity.shops;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.date.R;
import com.cyvaza.date.activity.date.ActiveItem;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.FileManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.utils.image.DrawableLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsAdapter extends BaseAdapter implements View.OnClickListener, EventListener, ResponseListener {

    class AdapterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 101: network back, -1: network error, 11: page loaded
            switch (msg.what) {
            case 101:
                // After the connection returns, the failure flag is cleared and the image helper
                // reloads before the rows are redrawn.
                loadFailed = false;
                pullHelper.reload();
                notifyDataSetChanged();
                break;
            case -1:
                loadFailed = true;
                // This undoes the pre-increment in requestData, so the next load asks for the same
                // page again. It happens only when a request was in flight. For example, load-more
                // moves pageNo from 2 to 3; after a failure it goes back to 2.
                if (pendingRequest != null)
                    pageNo--;
                // Back at page 0 the next page 1 still replaces the rows kept from before the refresh.
                refreshing = pageNo == 0;
                // Clearing the handle makes onReponse ignore a late reply to the failed request.
                pendingRequest = null;
                notifyDataSetChanged();
                ToastUtils.showToast(activity, R.drawable.icon_tip_toast_net_error, activity.getString(R.string.tip_toast_net_error));
                activity.finishListLoading();
                updateEmptyView();
                break;
            case 11:
                List<ActiveItem> data = (List<ActiveItem>) msg.obj;
                // An empty page stops further loads. parseList also returns an empty list when
                // status is missing or not 1, so a rejected reply ends up here rather than in the
                // error case.
                if (data == null || data.size() == 0) {
                    needRequest = false;
                } else {
                    needRequest = true;
                    // pageNo here is the value parseList read from the reply. With totalPage 3 and
                    // pageNo 3, this is the last page, so no more requests are made.
                    if (pageNo == totalPage)
                        needRequest = false;
                    // During a refresh the old rows are cleared only once the new first page
                    // arrives, so the list is not blank while the refresh is in flight.
                    if (refreshing)
                        dataList.clear();
                    dataList.addAll(data);
                }
                activity.finishListLoading();
                updateEmptyView();
                refreshing = false;
                pendingRequest = null;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Holds the child views of one row. createView stores it as the row's tag, and bindView reads
     * it back when the row is reused.
     */
    class ViewHolder {
        ImageView shopImage;
        TextView nameText;
        TextView addressText;
        ImageView onlineIcon;
        TextView distanceText;
        TextView moneyText;
        Button bookButton;
    }

	protected Shops activity;
	protected LogSink logger = LoggerFactory.getLogger(getClass());

	protected int pageSize = 20;
	/**
	 * This is the last page requested or received. It is 0 before the first load and after
	 * refresh, so the next request asks for page 1.
	 */
	protected int pageNo = 0;
	protected int totalPage = 0;
	protected int totalCount = 0;
	protected boolean paused;
	protected int haveNew;
	protected boolean loadFailed;
	protected boolean refreshing;
	/**
	 * Becomes false after an empty page or the last page. updateEmptyView uses it to decide
	 * whether the empty view shows.
	 */
	protected boolean needRequest = true;
	protected List<ActiveItem> dataList = new ArrayList<ActiveItem>();
	/**
	 * This is the handle returned by httpService.uploadFile for the current request. A reply whose
	 * sender does not equal it is ignored.
	 */
	protected Object pendingRequest;
	protected View emptyView;
	protected Handler handler = new AdapterHandler();
	protected FileManager cacheService;
	protected HttpEngine httpService;
	protected ImageLoader pullHelper;
	protected EventBus eventBus;
	protected UserManager userService;
	protected LocationProvider locationService;
	protected Bitmap eatIcon;
	protected Bitmap movieIcon;
	protected Bitmap cinemaIcon;
	protected Bitmap coffeeIcon;
	protected DrawableLoader imageLoader;
	protected String searchType;

	/**
	 * Registers for both connection-error and connection-on events at construction, so onEvent can
	 * forward them to the handler.
	 */
	public ShopsAdapter(Shops activity) {
		this.activity = activity;
		httpService = ServiceManager.getInstance(activity).getHttpRequester();
		eventBus = ServiceManager.getInstance(activity).getErrorReporter();
		userService = ServiceManager.getInstance(activity).getAccountManager();
		cacheService = ServiceManager.getInstance(activity).getFileStore();
		locationService = ServiceManager.getInstance(activity).getDataStore();
		pullHelper = new ImageLoader(activity);
		pullHelper.init(activity.getResources());
		ServiceManager.getInstance(activity).getErrorReporter().addListener(this, "com.cyvaza.date.http.ConnectionError");
		ServiceManager.getInstance(activity).getErrorReporter().addListener(this, "NETWORK_CONNECTION_ON");
	}

    private void bindView(View view, int position) {
        ActiveItem item = dataList.get(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        Bitmap def = null;
        // Each type's default bitmap is decoded the first time it is needed and then kept in its
        // field. A type matching none of the four codes leaves def null.
        if (item.type.equals("202")) {
            if (eatIcon == null)
                eatIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_eat);
            def = eatIcon;
        } else if (item.type.equals("205")) {
            if (coffeeIcon == null)
                coffeeIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_coffee);
            def = coffeeIcon;
        } else if (item.type.equals("203")) {
            if (movieIcon == null)
                movieIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_movie);
            def = movieIcon;
        } else if (item.type.equals("204")) {
            if (cinemaIcon == null)
                cinemaIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_movie);
            def = cinemaIcon;
        }
        imageLoader = new DrawableLoader(activity);
        // When load returns null, the row shows the type's default bitmap, and the ImageCallback
        // passed here sets the loaded drawable on the same ImageView later.
        Drawable drawable = imageLoader.load(item.pic, holder.shopImage, new ImageCallback(this), 20);
        if (drawable == null)
            holder.shopImage.setImageBitmap(def);
        else
            holder.shopImage.setImageDrawable(drawable);
        holder.nameText.setText(item.activeName);
        holder.addressText.setText(item.address);
        holder.moneyText.setText(String.format(activity.getString(R.string.date_gift_money), item.money));
        // The distance string from the reply is shown as-is with "km" added; it is not converted.
        holder.distanceText.setText(item.distance + "km");
        holder.bookButton.setTag(item);
        // The button's tag carries the row's ActiveItem, and the click is handled by the
        // activity's onClick.
        holder.bookButton.setOnClickListener(activity);
    }

    /**
     * Returns null only when the JSON fails to parse, which onReponse turns into message -1.
     * Returns an empty list when status is not 1, and otherwise one ActiveItem per element of
     * activelist. It also overwrites the paging fields from the reply.
     */
    private List<ActiveItem> parseList(String json) {
        List<ActiveItem> items = new ArrayList<ActiveItem>();
        try {
            JSONObject data = new JSONObject(json);
            if (!data.has("status") || data.getInt("status") != 1)
                return items;

            totalPage = JsonUtils.parseInt(JsonUtils.getString(data, "totalPage"));
            totalCount = JsonUtils.parseInt(JsonUtils.getString(data, "totalCount"));
            // The server's page number replaces the local counter, so the last-page check in the
            // handler compares server values.
            pageNo = JsonUtils.parseInt(JsonUtils.getString(data, "pageNo"));
            haveNew = JsonUtils.parseInt(JsonUtils.getString(data, "havenew"));
            
            JSONArray array = data.getJSONArray("activelist");
            for (int i = 0; i < array.length(); i++) {
            	ActiveItem item = new ActiveItem();
                JSONObject obj = array.getJSONObject(i);
                item.activeId = JsonUtils.getString(obj, "activeid");
                item.activeName = JsonUtils.getString(obj, "activename");
                item.orderStatus = JsonUtils.getString(obj, "orderstatus");
                item.storeId = JsonUtils.getString(obj, "storeid");
                item.person = JsonUtils.getString(obj, "person");
                item.star = JsonUtils.getString(obj, "star");
                item.loc = JsonUtils.getString(obj, "loc");
                item.pic = JsonUtils.getString(obj, "pic");
                item.provinceId = JsonUtils.getString(obj, "provinceid");
                item.distance = JsonUtils.getString(obj, "distance");
                item.type = JsonUtils.getString(obj, "type");
                item.cityId = JsonUtils.getString(obj, "cityid");
                item.payMoney = JsonUtils.getString(obj, "paymoney");
                item.finishTime = JsonUtils.getString(obj, "finishtime");
                item.content = JsonUtils.getString(obj, "content");
                item.rate = JsonUtils.getString(obj, "rate");
                item.address = JsonUtils.getString(obj, "address");
                item.regionId = JsonUtils.getString(obj, "regionid");
                item.money = JsonUtils.getString(obj, "money");
                item.note = JsonUtils.getString(obj, "note");
                item.merchantName = JsonUtils.getString(obj, "merchantname");
                items.add(item);
            }
        } catch (JSONException e) {
            logger.error("parse date search", e);
            return null;
        }
        return items;
    }

    /**
     * The pre-increment means a refresh, which first sets pageNo to 0, sends pageNo=1. The
     * location is "longitude,latitude", taken from the location provider's fix when it has one and
     * otherwise from the current user's stored coordinates.
     */
    private void requestData() {
        StringBuilder content = new StringBuilder();
        content.append("searchType=").append(searchType);
        content.append("&pageSize=").append(pageSize);
        content.append("&pageNo=").append(++pageNo);
        if (locationService != null && locationService.getLocation() != null) {
            BDLocation location = locationService.getLocation();
            content.append("&location=").append(location.getLongitude()).append(",").append(location.getLatitude());
                    
        }
        else {
            content.append("&location=").append(userService.getCurrentUser().longitude).append(",").append(userService.getCurrentUser().latitude);
        }
        // A new request replaces pendingRequest, so a reply to any earlier request is ignored.
        pendingRequest = httpService.uploadFile(this, new String[] {"searchcanpulishmerchantactive?", content.toString()}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    protected View createView(ViewGroup parent) {
        View view = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_date_release_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.shopImage = (ImageView) view.findViewById(R.id.img_business);
        holder.nameText = (TextView) view.findViewById(R.id.text_bus_name);
        holder.addressText = (TextView) view.findViewById(R.id.text_bus_locatoin);
        holder.distanceText = (TextView) view.findViewById(R.id.text_distance);
        holder.moneyText = (TextView) view.findViewById(R.id.text_money);
        holder.onlineIcon = (ImageView) view.findViewById(R.id.img_online);
        holder.bookButton = (Button) view.findViewById(R.id.button_book);
        view.setTag(holder);
        return view;
    }

    
    /**
     * Called from the activity's onResume; clears the paused flag and resets the image helper's
     * pull state.
     */
    public void resume() {
        paused = false;
        pullHelper.resetPull();
    }
	
	@Override
	public void onEvent(Object sender, String type) {
		// A connection error is handled like a failed request, including the pageNo rollback.
		if(type.equals("com.cyvaza.date.http.ConnectionError"))
			handler.sendMessage(handler.obtainMessage(-1));
		if(type.equals("NETWORK_CONNECTION_ON"))
			handler.sendMessage(handler.obtainMessage(101));
	}

    public void setSearchType(String type) {
        this.searchType = type;
    }

    /**
     * refreshing is set before updateEmptyView so the empty view hides during the refresh. pageNo
     * is reset to 0 so requestData asks for page 1, while the existing rows stay until that page
     * arrives.
     */
    public void refresh() {
        refreshing = true;
        updateEmptyView();
        pageNo = 0;
        needRequest = true;
        loadFailed = false;
        requestData();
    }


    /**
     * The empty view shows only while more pages are expected and no refresh is running. Nothing
     * happens while emptyView is null.
     */
    public void updateEmptyView() {
        if (emptyView != null) {
            if (!needRequest || refreshing)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for page pageNo + 1 and clears any earlier failure flag.
     */
    public void loadMore() {
        needRequest = true;
        loadFailed = false;
        requestData();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row view is inflated only when the list has none to reuse; every row is then filled by
     * bindView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = createView(parent);
        bindView(convertView, position);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        loadFailed = false;
        notifyDataSetChanged();
    }

    @Override
    public void onReponse(Object sender, String data) {
        // Replies from superseded or failed requests fail this check and are dropped. A parse
        // failure becomes -1, so it takes the same rollback path as a network error.
        if (sender.equals(pendingRequest)) {
            List<ActiveItem> items = parseList(data);
            Message msg = handler.obtainMessage();
            msg.what = items == null ? -1 : 11;
            msg.obj = items;
            handler.sendMessage(msg);
        }
    }

}
