/*
 * Feeds the cinema selection list. requestCinemas posts one search request, and onReponse parses
 * the JSON reply into SeatDetail rows and posts them to CinemaListHandler. That handler merges the
 * rows into the cinemas list on its looper thread and then tells SelectCinema the load is
 * finished. Connection events from the error reporter also reach onEvent and become handler
 * messages. reload and loadFirstPage show progress dialog 201, which the handler dismisses on
 * codes -1 and 11. A parsed reply ends with a locked SeatDetail, which bindView renders as a retry
 * button wired back to reload.
 */
package com.cyvaza.date.activity.date.seat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.date.R;
import com.cyvaza.date.QDateApplication;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CinemaListAdapter extends BaseAdapter implements EventListener, ResponseListener {

    protected SelectCinema activity;
    protected HttpEngine requester;
    protected ImageLoader loadingHelper;
    protected EventBus eventBus;
    /**
     * It is built at field initialisation without a Looper, so it binds to the looper of the
     * thread that constructs the adapter. Response callbacks post here so that list changes happen
     * on that thread.
     */
    protected CinemaListHandler handler = new CinemaListHandler();

    protected String activeId;
    protected Object listRequest;
    protected UserManager locationManager;
    protected LocationProvider locationService;

    /**
     * CinemaListHandler reads this paging state. hasMore drops to false when a result is empty,
     * when pageNo equals totalPages, or when totalCount fits in one pageSize. This class never
     * changes pageNo, totalPages or totalCount from 0, so with 0 <= 30 any non-empty page leaves
     * hasMore false.
     */
    protected boolean hasMore = true;
    protected boolean refreshing = false;
    protected int pageNo = 0;
    protected int pageSize = 30;
    protected int totalPages = 0;
    protected int totalCount = 0;
    protected boolean loadingMore = false;
    protected List<SeatDetail> cinemas = new ArrayList<SeatDetail>();

    protected LogSink logger = LoggerFactory.getLogger(this.getClass());

    public CinemaListAdapter(SelectCinema activity) {
        this.activity = activity;
        requester = ServiceManager.getInstance(activity).getHttpRequester();
        eventBus = ServiceManager.getInstance(activity).getErrorReporter();
        loadingHelper = new ImageLoader(activity);
        loadingHelper.setResources(activity.getResources());
        // onEvent matches both event names again by exact string, so a rename here must be
        // repeated there.
        ServiceManager.getInstance(activity).getErrorReporter().addListener(this, "com.cyvaza.date.http.ConnectionError");
        ServiceManager.getInstance(activity).getErrorReporter().addListener(this, "NETWORK_CONNECTION_ON");
        locationService = ServiceManager.getInstance(activity).getDataStore();
        locationManager = ServiceManager.getInstance(activity).getAccountManager();
    }

    /**
     * Chooses between the two layouts of a recycled row. A locked item shows only the retry
     * button, and any other item shows the cinema details. Each branch hides what the other one
     * shows, so stale content from recycling cannot leak through.
     */
    private void bindView(CinemaViewHolder holder, int position) {
        SeatDetail cinema = cinemas.get(position);
        if (cinema.locked) {
            holder.obtainButton.setVisibility(View.VISIBLE);
            holder.selectItemLayout.setVisibility(View.GONE);
            holder.obtainButton.setOnClickListener(new CinemaRetryClickListener(this));
        } else {
            holder.obtainButton.setVisibility(View.GONE);
            holder.selectItemLayout.setVisibility(View.VISIBLE);
            // parseCinemas fills getRow from the JSON "name" field, getSeatCode from "distance"
            // and isSelected from "bookmark".
            holder.cinemaName.setText(cinema.getRow());

            String strPrice = cinema.getStatus();
            String price = "<font size='4' color='#cc0000'>¥</font><font size='7' color='#cc0000'>" + strPrice
                    + "</font>";
            String.format(activity.getString(R.string.seat_select_cinema_price), price);

            String strFilmCount = cinema.getColumn();
            String filmCount = String.format(activity.getString(R.string.seat_select_cinema_film_number), strFilmCount);
            // Price and film count stay hidden whatever their values, so only the name, distance
            // and bookmark icon are visible.
            holder.filmPrice.setVisibility(View.GONE);
            holder.overplusNumber.setText(filmCount);
            holder.overplusNumber.setVisibility(View.GONE);

            String distance = String.format(activity.getString(R.string.seat_select_cinema_distance), cinema.getSeatCode());
            holder.distanceView.setText(distance);

            if(cinema.isSelected()){
                //收藏过
                holder.favoriteIcon.setVisibility(View.VISIBLE);
            }else{
                //未收藏过
                holder.favoriteIcon.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Inflates one row and caches its child views in a CinemaViewHolder stored as the view's tag;
     * getView reads that tag back when the row is recycled.
     */
    protected View newView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.item_select_cinema_list, parent, false);
        CinemaViewHolder holder = new CinemaViewHolder();
        holder.cinemaName = (TextView) item.findViewById(R.id.cinema_name);
        holder.filmPrice = (TextView) item.findViewById(R.id.film_price);
        holder.overplusNumber = (TextView) item.findViewById(R.id.overplus_number);
        holder.selectItemLayout = (RelativeLayout) item.findViewById(R.id.select_cinema_item);
        holder.obtainButton = (Button) item.findViewById(R.id.obtain_position);
        holder.distanceView = (TextView) item.findViewById(R.id.distance);
        holder.favoriteIcon = (ImageView) item.findViewById(R.id.iv_film_favorites);
        item.setTag(holder);
        return item;
    }

    /**
     * Builds a form-encoded POST body with page number and size fixed at 0 and 30, and keeps the
     * returned token in listRequest so that onReponse can recognise this reply. Location comes
     * from the live BDLocation first, then from the current user's stored coordinates, and is left
     * out when neither exists. Longitude comes first: 116.4 and 39.9 give location=116.4,39.9.
     */
    public void requestCinemas() {
        StringBuilder content = new StringBuilder();
        content.append("active_id=").append(activeId);
        content.append("&city_id=").append(QDateApplication.getInstance().mode + "");
        content.append("&page_no=").append("0");
        content.append("&page_size=").append("30");
        if (locationService != null && locationService.getLocation() != null) {
            BDLocation location = locationService.getLocation();
            content.append("&location=").append(location.getLongitude()).append(",").append(location.getLatitude());
        }else if(locationManager != null && locationManager.getCurrentUser() != null){
            content.append("&location=").append(locationManager.getCurrentUser().longitude).append(",").append(locationManager.getCurrentUser().latitude);
        }
        String[] params = new String[]{"SearchMerchantStore?", content.toString()};//列表接口
        
        listRequest = requester.uploadFile(this, params, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
    }

    @Override
    public void onEvent(Object sender, String eventName) {
        if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
            handler.sendMessage(handler.obtainMessage(-1));
        }
        if (eventName.equals("NETWORK_CONNECTION_ON")) {
            handler.sendMessage(handler.obtainMessage(101));
        }
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    /**
     * Turning loading off also redraws the list; turning it on only updates the image loader.
     */
    public void setLoading(boolean loading) {
        loadingHelper.setLoading(loading);
        if (!loading) {
            notifyDataSetChanged();
        }
    }

    public List<SeatDetail> getCinemas() {
        return cinemas;
    }

    /**
     * Rows are copied from data.list only when the reply has status 1; any other status yields
     * just the trailing retry item. Malformed JSON is logged, and the method returns whatever was
     * added before the failure, possibly an empty list without the retry item.
     */
    public List<SeatDetail> parseCinemas(String data) {
        List<SeatDetail> cinemas = new ArrayList<SeatDetail>();
        JSONObject response;
        try {
            response = new JSONObject(data);
            if (response.has("status") && response.getInt("status") == 1) {
                JSONArray detailTicketListArray = response.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < detailTicketListArray.length(); i++) {
                    SeatDetail ticket = new SeatDetail();
                    JSONObject detailTicketObject = detailTicketListArray.getJSONObject(i);
                    // JSON keys go into SeatDetail setters by a fixed mapping: distance to seat
                    // code, id to ticket type, city to order id, lng and lat to user name and
                    // phone. bindView reads the values back through the matching getters.
                    ticket.setSeatCode(JsonUtils.getString(detailTicketObject, "distance"));
                    ticket.setRow(JsonUtils.getString(detailTicketObject, "name"));
                    ticket.setPrice(JsonUtils.getString(detailTicketObject, "province"));
                    ticket.setTicketType(JsonUtils.getString(detailTicketObject, "id"));
                    ticket.setOrderId(JsonUtils.getString(detailTicketObject, "city"));
                    ticket.setSelected(JsonUtils.getBoolean(detailTicketObject,"bookmark"));
                    ticket.setUserName(JsonUtils.getString(detailTicketObject, "lng"));
                    ticket.setPhone(JsonUtils.getString(detailTicketObject, "lat"));
                    cinemas.add(ticket);
                }
            }

            // Trailing item rendered as the retry button
            SeatDetail retrySeat = new SeatDetail();
            retrySeat.locked = true;
            cinemas.add(retrySeat);
        } catch (JSONException e) {
            logger.error("parse cinema list", e);
        }
        return cinemas;
    }

    public void onLoadFinished() {
        loadingHelper.stopLoading();
        notifyDataSetChanged();
    }

    public void hideLoading() {
        loadingHelper.hide();
    }

    /**
     * Shows dialog 201 and sends a fresh request, then empties the list and sets loadingMore, so
     * the redraw shows no rows until the handler appends the reply.
     */
    public void reload() {
        activity.showDialog(201);
        requestCinemas();
        cinemas.clear();
        loadingMore = true;
        notifyDataSetChanged();
    }

    /**
     * Setting refreshing makes the handler clear the current rows before adding the reply, so the
     * reply replaces the list instead of extending it.
     */
    public void refresh() {
        refreshing = true;
        loadFirstPage();
    }

    /**
     * With refreshing unset, the reply is appended to any rows already present.
     */
    public void loadFirstPage() {
        activity.showDialog(201);
        requestCinemas();
    }

    @Override
    public int getCount() {
        return cinemas.size();
    }

    @Override
    public Object getItem(int location) {
        return cinemas.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = newView(parent);
        bindView((CinemaViewHolder) view.getTag(), position);
        return view;
    }

    class CinemaViewHolder {
        TextView cinemaName;
        TextView filmPrice;
        TextView overplusNumber;
        RelativeLayout selectItemLayout;
        Button obtainButton;
        TextView distanceView;
        ImageView favoriteIcon;
    }

    /**
     * Code -1 only closes dialog 201. Code 11 carries the parsed list in msg.obj.
     */
    class CinemaListHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    CommonUtils.dismissDialog(activity, 201);
                    break;
                case 11:
                    CommonUtils.dismissDialog(activity, 201);
                    @SuppressWarnings("unchecked") List<SeatDetail> cinemas = (List<SeatDetail>) msg.obj;
                    // An empty list arises only from a parse failure before any row was added; in
                    // that case the existing rows are kept.
                    if (cinemas.size() == 0) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        if (pageNo == totalPages || totalCount <= pageSize) {
                            hasMore = false;
                        }
                        if (refreshing) {
                            CinemaListAdapter.this.cinemas.clear();
                            refreshing = false;
                        }
                        if (loadingMore) {
                            loadingMore = false;
                        }
                        CinemaListAdapter.this.cinemas.addAll(cinemas);
                        notifyDataSetChanged();
                    }
                    // Reached for empty and non-empty lists alike, so the screen leaves its
                    // loading state and hides its error view after every code-11 reply.
                    activity.onLoadFinished();
                    activity.updateLoadMore();
                    activity.setErrorVisible(false);
                    break;
            }
        }
    }

    @Override
    public void onReponse(Object sender, String data) {
        if (activity == null || !activity.isFinishing()) {
            if (sender.equals(listRequest)) {
                List<SeatDetail> cinemas = parseCinemas(data);
                Message msg = this.handler.obtainMessage();
                msg.what = 11;
                msg.obj = cinemas;
                this.handler.sendMessage(msg);
            }
        }
    }
}
