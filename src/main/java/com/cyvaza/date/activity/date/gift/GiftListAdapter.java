/*
 * Backs a paged list of gift activities for GiftShops. requestPage builds a GET query with page
 * size, page number and location and sends it through the HTTP engine, keeping the returned token.
 * onReponse accepts only the response carrying that token, parses it and posts the resulting list
 * to DataHandler, which appends the rows or replaces them after a refresh and decides whether more
 * pages exist. Connection-error and connection-restored events from the error reporter reach the
 * same handler, where they set or clear the error flag and the footer. Rows use a view holder, and
 * the Book button opens the gift booking screen for its item.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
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
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.FileManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.activity.date.ActiveItem;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.image.DrawableLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListAdapter extends BaseAdapter implements View.OnClickListener, EventListener, ResponseListener {

    /**
     * Caches each row's subviews in the view's tag, so that bindItem does not search the layout
     * again on every bind.
     */
    class GiftViewHolder {
        ImageView businessImage;
        TextView businessName;
        TextView location;
        ImageView onlineIcon;
        TextView distance;
        TextView money;
        Button bookButton;

    }

    /**
     * Created by the no-argument Handler constructor in a field initializer, so it runs on the
     * looper of the thread that builds the adapter; inside this class, items is changed only here.
     */
    class DataHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Dropping requestToken makes onReponse ignore any late reply to the failed
                // request, because no token equals null.
                case -1:
                    netError = true;
                    requestToken = null;
                    notifyDataSetChanged();
                    break;
                case MESSAGE_LOAD_DATA:
                    // A page shorter than pageSize (e.g. 7 of 20) ends the list, and so does an
                    // empty page. parseActivities returns null for a malformed or failed
                    // response, which is shown as a network error and keeps the current rows.
                    List<ActiveItem> activitis = (List<ActiveItem>) msg.obj;

                    if (activitis == null) {
                        netError = true;
                    } else {
                        hasMore = true;
                        if (activitis.size() < pageSize) {
                            hasMore = false;
                        }

                        if (refreshing) {
                            items.clear();
                        }
                        items.addAll(activitis);
                    }

                    // refreshing is cleared even when parsing failed, so after a failed refresh
                    // the next successful page is appended to the old rows rather than replacing
                    // them.
                    refreshing = false;
                    shops.showLoadResult();
                    notifyDataSetChanged();

                    break;

                // Clears the error state and hides the footer but fetches nothing; reload or
                // refresh must be called to get data.
                case MESSAGE_CONNECTION_ON:
                    netError = false;
                    footer.hideFooter();
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    protected DrawableLoader imageLoader;
    protected boolean netError;
    protected HttpEngine httpClient;
    protected UserManager userManager;
    protected LocationProvider locationManager;
    protected FileManager fileManager;
    /**
     * Token of the latest request; each requestPage replaces it, so replies to earlier requests no
     * longer match and are dropped.
     */
    protected Object requestToken;
    protected LogSink logger = LoggerFactory.getLogger(getClass());
    protected GiftShops shops;
    protected EventBus eventBus;
    protected List<ActiveItem> items = new ArrayList<ActiveItem>();
    protected Handler uiHandler = new DataHandler();
    protected ImageLoader footer;

    protected Bitmap defaultBitmap;
    protected boolean hasMore = true;
    /**
     * Last page number asked for or reported: requestPage pre-increments it and a successful parse
     * overwrites it with the server's pageNo.
     */
    protected int pageNo = 0;
    protected int pageSize = 20;
    protected int totalPage = 0;
    protected int totalCount = 0;
    protected int haveNew;
    /**
     * Set by refresh and consumed by the next MESSAGE_LOAD_DATA, which clears items before adding
     * the new page.
     */
    protected boolean refreshing;
    protected boolean reloading;

    private static final int MESSAGE_LOAD_DATA = 11;

    private static final int MESSAGE_CONNECTION_ON = 101;

    /**
     * Registers this adapter for two error-reporter events; pair each construction with one
     * unregisterListeners call, which removes the same two.
     */
    public GiftListAdapter(GiftShops shops) {
        this.shops = shops;
        this.httpClient = ServiceManager.getInstance(shops).getHttpRequester();
        this.eventBus = ServiceManager.getInstance(shops).getErrorReporter();
        this.userManager = ServiceManager.getInstance(shops).getAccountManager();
        this.fileManager = ServiceManager.getInstance(shops).getFileStore();
        this.locationManager = ServiceManager.getInstance(shops).getDataStore();

        footer = new ImageLoader(shops);
        footer.setResources(shops.getResources());
        // 监听网络超时
        ServiceManager.getInstance(shops).getErrorReporter()
                .addListener(this, "com.cyvaza.date.http.ConnectionError");
        ServiceManager.getInstance(shops).getErrorReporter()
                .addListener(this, "NETWORK_CONNECTION_ON");
    }

    /**
     * Returns null on any JSON error or when status is not 1. Paging fields are set only
     * on status 1, and those read before a missing key are already overwritten when it throws.
     */
    private List<ActiveItem> parseActivities(String value) {
        // This local list shadows the adapter's items field, which only DataHandler fills once the
        // result is posted.
        List<ActiveItem> items = new ArrayList<ActiveItem>();
        try {
            JSONObject obj = new JSONObject(value);

            if (obj.has("status") && obj.getInt("status") == 1) {
                totalPage = obj.getInt("totalPage");
                totalCount = obj.getInt("totalCount");
                pageNo = obj.getInt("pageNo");
                haveNew = obj.getInt("havenew");
                JSONArray array = obj.getJSONArray("activelist");
                ActiveItem item = null;
                JSONObject iterator = null;
                for (int i = 0; i < array.length(); i++) {
                    item = new ActiveItem();
                    iterator = array.getJSONObject(i);
                    item.activeId = JsonUtils.getString(iterator, "activeid");
                    item.activeName = JsonUtils.getString(iterator, "activename");
                    item.orderStatus = JsonUtils.getString(iterator, "orderstatus");
                    item.storeId = JsonUtils.getString(iterator, "storeid");
                    item.person = JsonUtils.getString(iterator, "person");
                    item.star = JsonUtils.getString(iterator, "star");
                    item.loc = JsonUtils.getString(iterator, "loc");
                    item.pic = JsonUtils.getString(iterator, "pic");
                    item.provinceId = JsonUtils.getString(iterator, "provinceid");
                    item.distance = JsonUtils.getString(iterator, "distance");
                    item.type = JsonUtils.getString(iterator, "type");
                    item.cityId = JsonUtils.getString(iterator, "cityid");
                    item.payMoney = JsonUtils.getString(iterator, "paymoney");
                    item.finishTime = JsonUtils.getString(iterator, "finishtime");
                    item.content = JsonUtils.getString(iterator, "content");
                    item.rate = JsonUtils.getString(iterator, "rate");
                    item.address = JsonUtils.getString(iterator, "address");
                    item.regionId = JsonUtils.getString(iterator, "regionid");
                    item.money = JsonUtils.getString(iterator, "money");
                    item.note = JsonUtils.getString(iterator, "note");
                    item.merchantName = JsonUtils.getString(iterator, "merchantname");
                    items.add(item);
                }
            } else {
                return null;
            }

        } catch (JSONException e) {
            logger.error("parse date search", e);
            return null;
        }

        return items;
    }

    /**
     * The view must come from createItemView so that its tag is a GiftViewHolder.
     */
    private void bindItem(View view, int position) {

        ActiveItem item = items.get(position);
        GiftViewHolder holder = (GiftViewHolder) view.getTag();

        Bitmap defaultPic = null;

        // check type
        if (item.type.equals("207")) {
            // Decoded once and kept for the adapter's lifetime, shared by every row of type 207;
            // other types get null as fallback, so their image is cleared while loading.
            if (defaultBitmap == null) {
                defaultBitmap = BitmapFactory.decodeResource(shops.getResources(),
                        R.drawable.icon_date_gift);
            }
            defaultPic = defaultBitmap;
        }

        int tagId = 20;
        // A new DrawableLoader is made for each bind; when load returns null the fallback bitmap
        // is shown, and ImageCallback sets the drawable once it arrives.
        imageLoader = new DrawableLoader(shops);
        Drawable image = imageLoader.load(item.pic, holder.businessImage, new ImageCallback(this),
                tagId);
        if (image == null) {
            holder.businessImage.setImageBitmap(defaultPic);
        } else {
            holder.businessImage.setImageDrawable(image);
        }

        holder.businessName.setText(item.activeName);
        holder.location.setText(item.content);
        // The date_gift_money string is used as a format pattern with item.money as its argument.
        holder.money.setText(String.format(shops.getString(R.string.date_gift_money), item.money));
        holder.distance.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // The button is re-tagged on each bind so that a recycled row books the item it now shows.
        holder.bookButton.setTag(item);
        holder.bookButton.setOnClickListener(this);
    }

    /**
     * Because pageNo is pre-incremented, refresh (pageNo 0) asks for page 1, and a following
     * reload asks for page 2 unless the server's reply set pageNo to another value.
     */
    private void requestPage() {

        StringBuilder uri = new StringBuilder();
        uri.append("searchType=").append("207");
        uri.append("&pageSize=").append(pageSize);
        uri.append("&pageNo=").append(++pageNo);
        // Prefers the provider's current fix; with no provider or no fix it falls back to the
        // coordinates stored on the current user. Both give longitude first, then latitude.
        if ((locationManager != null) && (locationManager.getLocation() != null)) {
            BDLocation local = locationManager.getLocation();
            uri.append("&location=").append(local.getLongitude()).append(",")
                    .append(local.getLatitude());
        } else {
            uri.append("&location=").append(userManager.getCurrentUser().longitude).append(",")
                    .append(userManager.getCurrentUser().latitude);
        }

        // The endpoint and the query string are passed as two parts, with the request type, server
        // type and GET method; the token returned is what onReponse compares against.
        requestToken = httpClient.uploadFile(this, new String[] {
                "searchcanpulishmerchantactive?", uri.toString()
        }, "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL", "GET");
    }

    protected View createItemView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) shops
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_date_gift_list, parent, false);
        GiftViewHolder holder = new GiftViewHolder();

        holder.businessImage = (ImageView) view.findViewById(R.id.img_business);
        holder.businessName = (TextView) view.findViewById(R.id.text_bus_name);
        holder.location = (TextView) view.findViewById(R.id.text_bus_locatoin);
        holder.distance = (TextView) view.findViewById(R.id.text_distance);
        holder.money = (TextView) view.findViewById(R.id.text_money);
        holder.onlineIcon = (ImageView) view.findViewById(R.id.img_online);
        holder.bookButton = (Button) view.findViewById(R.id.button_book);
        view.setTag(holder);
        return view;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        if (view == null) {
            view = createItemView(arg2);
        }

        bindItem(view, position);
        return view;
    }

    public List<ActiveItem> getItems() {
        return items;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_book:
                ActiveItem item = (ActiveItem) view.getTag();
                shops.openGiftBook(item);
                break;
            // Only clears the error flag and redraws; no page is requested here.
            case R.id.get_more:
                netError = false;
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(Object source, String action) {
        if (action.equals("com.cyvaza.date.http.ConnectionError")) {
            uiHandler.sendMessage(uiHandler.obtainMessage(-1));
        }
        if (action.equals("NETWORK_CONNECTION_ON")) {
            uiHandler.sendMessage(uiHandler.obtainMessage(MESSAGE_CONNECTION_ON));
        }
    }

    @Override
    public void onReponse(Object token, String response) {
        if (token.equals(requestToken)) {
            List<ActiveItem> activities = parseActivities(response);
            Message message = uiHandler.obtainMessage();
            message.what = MESSAGE_LOAD_DATA;
            message.obj = activities;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Sets reloading and shows the footer; no request is made here.
     */
    public void showLoading() {
        reloading = true;
        footer.showFooter();
    }

    /**
     * Removes the two registrations made in the constructor, then redraws.
     */
    public void unregisterListeners() {
        ServiceManager.getInstance(shops).getErrorReporter()
                .removeListener(this, "com.cyvaza.date.http.ConnectionError");
        ServiceManager.getInstance(shops).getErrorReporter()
                .removeListener(this, "NETWORK_CONNECTION_ON");
        notifyDataSetChanged();
    }

    /**
     * Existing rows stay on screen until the first page arrives and replaces them.
     */
    public void refresh() {
        refreshing = true;
        pageNo = 0;
        requestPage();
    }

    /**
     * Continues paging from pageNo rather than restarting; the footer is hidden only if an error
     * had been shown.
     */
    public void reload() {
        hasMore = true;
        if (netError) {
            footer.hideFooter();
        }
        netError = false;
        requestPage();

    }
}
