/*
 * Backs the paged friend list. requestList sends a GET for one page through the shared HTTP engine
 * and keeps the returned tag. onReponse parses the matching reply into FriendItem objects and
 * posts them to the supplied Handler as message 11, and getView binds rows from the friends list.
 * FriendListHandler appends each page into getFriends() and calls notifyDataSetChanged, while
 * refresh and loadMore only choose which page to ask for. setHandler must be called before any
 * reply arrives, and setActivity lets replies be dropped once the screen is finishing.
 */
package com.cyvaza.date.activity.center.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListAdapter extends BaseAdapter implements OnClickListener,
    ResponseListener {
  /**
   * Stored as each row's tag so a recycled row reuses its child views instead of looking them up
   * again.
   */
  class FriendViewHolder {
    ImageView avatar;
    TextView nickName;
    TextView distance;
    TextView time;
  }

  private LogSink logger = LoggerFactory.getLogger(FriendListAdapter.class);

  /**
   * Tag of the request in flight; onReponse parses only a reply carrying this tag and then clears
   * it.
   */
  private Object requestTag;

  private Context context;

  private ImageLoader imageLoader;

  private Handler handler;
  
  /**
   * Held weakly so a pending reply does not keep the activity alive; while unset, every reply is
   * delivered.
   */
  private WeakReference<Activity> ref;

  private UserManager userInfo;

  private List<FriendItem> friends = new ArrayList<FriendItem>();

  /**
   * pageSize is sent with each request; pageNo is 1-based and names the page to request.
   */
  private int pageSize = 30;
  private int pageNo = 1;
  /**
   * Makes the very first loadMore ask for page 1 instead of advancing past it.
   */
  private boolean firstPage = true;

  public FriendListAdapter(Context context) {
    this.context = context;

    this.imageLoader = new ImageLoader(context);
    this.imageLoader.setResources(context.getResources());

    this.userInfo = ServiceManager.getInstance(this.context).getAccountManager();
  }

  /**
   * Returns the parsed items, or an empty list in two cases: the status is not "1" (the server's
   * statusDetail is then toasted), or the JSON fails to parse.
   */
  private List<FriendItem> parseFriends(String response) {
    List<FriendItem> friends = new ArrayList<FriendItem>();
    try {
      JSONObject json = new JSONObject(response);
      if (json.has("status") && "1".equals(JsonUtils.getString(json, "status"))) {
        int totalCount = json.getInt("totalCount");
        // Puts totalPage in FriendList.pageNo and the page just requested in FriendList.pageSize;
        // FriendListHandler compares the two, so page 2 of 3 gives 2 >= 3 false and paging
        // continues.
        FriendList.pageNo = JsonUtils.getInt(json, "totalPage");
        FriendList.pageSize = this.pageNo;
        JSONArray list = JsonUtils.getArray(json, "list");

        for (int i = 0; i < list.length(); i++) {
          JSONObject js = JsonUtils.getObject(list, i);
          FriendItem item = new FriendItem();
          item.setUid(JsonUtils.getString(js, "uid"));
          item.setDistance(JsonUtils.getString(js, "distance"));
          item.setNickName(JsonUtils.getString(js, "nickName"));
          item.setFtime(JsonUtils.getString(js, "ftime"));
          item.setAvatar(JsonUtils.getString(js, "avatar"));
          friends.add(item);
        }
      } else {
        String statusDetail = JsonUtils.getString(json, "statusDetail");
        ToastUtils.showToast(context, statusDetail);
      }
    } catch (JSONException e) {
      logger.error("parse friends list error ", e);
    }

    return friends;
  }

  private void bindView(View view, int position) {
    FriendViewHolder holder = (FriendViewHolder) view.getTag();
    FriendItem fi = friends.get(position);

    // Puts a default avatar chosen by the current user's sex ("1" gives the male icon) before
    // displayImage is asked for the friend's avatar URL.
    if (this.userInfo != null && "1".equals(this.userInfo.getCurrentUser().sex)) {
      holder.avatar.setImageResource(R.drawable.icon_default_male);
    } else {
      holder.avatar.setImageResource(R.drawable.icon_default_female);
    }

    imageLoader.displayImage(holder.avatar, fi.getAvatar());
    holder.nickName.setText(fi.getNickName());
    holder.time.setText(fi.getFtime());
    
    // Always sets the text, so a recycled row never keeps another friend's distance when this one
    // is empty.
    if (StringUtils.isNotEmpty(fi.getDistance())) {
      holder.distance.setText(fi.getDistance());
    } else {
      holder.distance.setText("");
    }
 
    // The position tag is how onClick finds which friend's avatar was tapped.
    holder.avatar.setOnClickListener(this);
    holder.avatar.setTag(Integer.valueOf(position));
  }

  private View createView() {
    // Inflates the row without a parent; the holder is stored as the view's tag for bindView to
    // read.
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService("layout_inflater");
    View view = inflater.inflate(R.layout.item_friend_list, null);
    FriendViewHolder holder = new FriendViewHolder();
    holder.avatar = (ImageView) view.findViewById(R.id.iv_head);
    holder.nickName = (TextView) view.findViewById(R.id.tv_name_nick);
    holder.distance = (TextView) view.findViewById(R.id.tv_distance);
    holder.time = (TextView) view.findViewById(R.id.tv_time);
    view.setTag(holder);
    return view;
  }

  /**
   * Builds a query such as "&pageNo=2&pageSize=30" and sends it as a GET for "friendlist?"; the
   * returned tag is kept so onReponse can match the reply.
   */
  private void requestList() {
    StringBuilder params = new StringBuilder();
    params.append("&pageNo=").append(this.pageNo);
    params.append("&pageSize=").append(this.pageSize);

    this.requestTag = getRequestManager().uploadFile(this, new String[] {"friendlist?",
        params.toString()}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
  }

  private HttpEngine getRequestManager() {
    return ServiceManager.getInstance(this.context).getHttpRequester();
  }

  public List<FriendItem> getFriends() {
    return this.friends;
  }

  public void setActivity(Activity activity) {
    ref = new WeakReference<Activity>(activity);
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  /**
   * Goes back to page 1; firstPage is not reset, so after the first loadMore a following loadMore
   * asks for page 2.
   */
  public void refresh() {
    this.pageNo = 1;
    requestList();
  }

  /**
   * The first call requests page 1 without incrementing; each later call advances one page, giving
   * 1, 2, 3 and so on.
   */
  public void loadMore() {
    if (this.firstPage) {
      this.firstPage = false;
    } else {
      this.pageNo += 1;
    }
    requestList();
  }

  /**
   * Empties and drops the list and the loader; the adapter must not be asked for rows after this.
   */
  public void release() {
    if (friends != null) {
      friends.clear();
      friends = null;
    }
    this.imageLoader = null;
  }

  @Override
  public int getCount() {
    return this.friends.size();
  }

  @Override
  public Object getItem(int position) {
    return this.friends.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Reuses the recycled row when one is given, otherwise inflates a new one, then binds the item
   * at position.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = createView();
    }
    bindView(view, position);
    return view;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.iv_head:
      int position = ((Integer) view.getTag()).intValue();
      FriendItem item = this.friends.get(position);
      // Opens the friend's profile as a non-owner and passes the sex opposite to the current
      // user's: "1" becomes "0", anything else becomes "1".
      Intent intent = new Intent(this.context, OtherMain.class);
      intent.putExtra("isOwner", false);
      intent.putExtra("uid", item.getUid());
      intent.putExtra("sex", "1".equals(this.userInfo.getCurrentUser().sex) ? "0"
          : "1");
      intent.putExtra("nick", item.getNickName());
      this.context.startActivity(intent);
    }
  }

  @Override
  public void onReponse(Object tag, String response) {
    // Handles the reply only if no activity was set, or if the set activity is still alive and not
    // finishing.
    if (ref == null || 
        (ref.get() != null && !ref.get().isFinishing())) {
      Message msg = handler.obtainMessage();

      // A reply with a different tag is still sent, but with what left at 0 and no list attached.
      if (requestTag != null && requestTag.equals(tag)) {
        List<FriendItem> items = parseFriends(response);
        msg.what = 11;
        msg.obj = items;
        this.requestTag = null;
      }

      this.handler.sendMessage(msg);
    }
  }
}
