/*
 * Feeds a list view with one user's paged posts, each showing text, a grid of up to four images
 * and a posting time. refresh() and loadNextPage() send a GET through HttpEngine and keep the
 * returned tag. onReponse matches that tag and posts the text to DynamicHandler, which calls
 * parseResponse, merges the rows into dynamicList and redraws. getView then inflates one of two
 * layouts, depending on whether a post has images. The paging fields pageNo, currentPage,
 * totalPage, hasMore and refreshing are package-private because the handler reads and writes them
 * too. setActivity, setListView and setUserId must be called before the first request or response.
 */
package com.cyvaza.date.ownerupdate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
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
import com.cyvaza.date.widget.XListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class PersonDynamicAdapter extends BaseAdapter implements ResponseListener {

    /**
     * Used to inflate rows, show toasts, convert dp to pixels and build the preview Intent.
     */
    Context context;
    /**
     * Set by setListView; the handler stops its indicators and toggles load-more on it, so it must
     * be set before a reply arrives.
     */
    XListView listView;
    /**
     * The page number reported by the server in the last parsed reply, compared with totalPage to
     * decide hasMore.
     */
    int currentPage;
    /**
     * Held weakly so the adapter does not keep a finished activity alive; null until setActivity
     * is called.
     */
    WeakReference<Activity> activityRef;
    private LogSink logger = LoggerFactory.getLogger(PersonDynamicAdapter.class);
    List<PersonDynamicBean> dynamicList = new ArrayList<PersonDynamicBean>();
    private ImageLoader imageLoaderHelper;
    /**
     * Sent with every request and used to derive totalPage when the server reports -1.
     */
    private int pageSize = 30;
    /**
     * The next page to request; it is sent first and incremented afterwards.
     */
    private int pageNo = 1;
    boolean hasMore = true;
    /**
     * -1 means unknown; parseResponse overwrites it from each reply.
     */
    int totalPage = -1;
    boolean refreshing = false;
    private String userId;
    /**
     * The handle returned for the outstanding request; a new request overwrites it, so only the
     * latest reply is accepted.
     */
    private Object requestTag;
    private HttpEngine httpRequester;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the adapter must be
     * built on the UI thread for the handler's view updates to run there.
     */
    private Handler handler = new DynamicHandler(this);

    public PersonDynamicAdapter(Context context) {
        this(context, null);
    }

    public PersonDynamicAdapter(Context context, PullToRefreshLayout mPullToRefreshLayout) {
        this.context = context;
        this.httpRequester = ServiceManager.getInstance(context).getHttpRequester();
        imageLoaderHelper = new ImageLoader(context);
        imageLoaderHelper.setResources(context.getResources());
    }

    public List<PersonDynamicBean> getDynamicList() {
        return dynamicList;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public void setListView(XListView listView) {
        this.listView = listView;
        // Images keep loading during a normal scroll but pause during a fling. This replaces any
        // scroll listener already on the list.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoaderHelper.getImageLoader(),
                false, true);
        this.listView.setOnScrollListener(listener);
    }

    /**
     * With suid "42" and pageNo 2 the query is "uid=42&pageNo=2&pageSize=30".
     */
    public void requestData(String suid) {
        StringBuilder sb = new StringBuilder();
        sb.append("uid=").append(suid);
        sb.append("&pageNo=").append(pageNo);
        sb.append("&pageSize=").append(pageSize);

        requestTag = httpRequester.uploadFile(this,
                new String[] { "getusertrends?", sb.toString() },
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "GET");
    }

    /**
     * 空实现
     */
    public void setRefreshing(boolean refreshing) {

    }

    /**
     * Returns null on a JSON error, a missing or non-1 status (after a toast of statusDetail), or
     * an empty "list". totalPage and currentPage are written before the status check, so they
     * change even for a failed reply. When the server sends totalPage -1 it is rounded up from
     * totalCount: 61 posts at 30 per page gives 61/30+1 = 3, and 60 gives 2.
     */
    public List<PersonDynamicBean> parseResponse(String responseString) {
        List<PersonDynamicBean> newList = null;
        try {
            JSONObject outJson = new JSONObject(responseString);
            int totalCount = outJson.getInt("totalCount");
            totalPage = outJson.getInt("totalPage");
            if (totalPage == -1) {
                if (totalCount % pageSize == 0) {
                    totalPage = totalCount / pageSize;
                } else {
                    totalPage = totalCount / pageSize + 1;
                }
            }
            currentPage = outJson.getInt("pageNo");
            String msg = JsonUtils.getString(outJson, "statusDetail");
            if (!outJson.has("status") || JsonUtils.getInt(outJson, "status")!=1) {
                ToastUtils.show(context, msg);
                return null;
            }

            JSONArray array = JsonUtils.getJSONArray(outJson, "list");
            if (null != array && array.length() > 0) {
                newList = new ArrayList<PersonDynamicBean>();
                for (int i = 0 ; i < array.length() ; i ++) {
                    JSONObject obj = array.getJSONObject(i);
                    // 根据图片和文字判断这条数据是否需要展示
                    JSONArray imgArray = JsonUtils.getJSONArray(obj, "imgs");
                    String content = JsonUtils.getString(obj, "content");

                    // A post is skipped only when the imgs lookup gives null and it has no text; a
                    // post with an empty imgs array is kept.
                    if(imgArray == null && StringUtils.isEmpty(content)){
                        continue;
                    }
                    
                    PersonDynamicBean bean = new PersonDynamicBean();
                    bean.setId(JsonUtils.getString(obj , "id"));
                    // The raw time is kept alongside the formatted one that the row displays.
                    bean.setUntreatedTime(JsonUtils.getString(obj , "insertTime"));
                    bean.setInsertTime(DateUtil.formatTime(JsonUtils.getString(obj , "insertTime"), context));
                    bean.setType(JsonUtils.getInt(obj , "type"));

                    List<OwnerUpdateImgBean> imageSituationList = null;
                    if (null != imgArray && imgArray.length() > 0) {
                        imageSituationList = new ArrayList<OwnerUpdateImgBean>();
                        for (int j = 0 ; j < imgArray.length() ; j ++) {
                            OwnerUpdateImgBean bean2 = new OwnerUpdateImgBean();
                            JSONObject obj2 = JsonUtils.getJSONObject(imgArray , j);
                            bean2.setId(JsonUtils.getString(obj2, "id"));
                            bean2.setMtId(JsonUtils.getString(obj2 , "mtId"));
                            bean2.setPid(JsonUtils.getString(obj2 , "pid"));
                            bean2.setUrl(JsonUtils.getString(obj2 , "url"));
                            imageSituationList.add(bean2);
                        }
                    }
                    bean.setImgs(imageSituationList);
                    if(!TextUtils.isEmpty(content)){
                        // Text containing "[e" is cut at the last "[", so "hi [e1]" becomes "hi ".
                        if (content.contains("[e")) {
                            content = content.substring(0, content.lastIndexOf("["));
                        }
                    }
                    bean.setContent(content);
                    newList.add(bean);
                }
            }
        } catch (JSONException e) {
            logger.error("parse owner update situation json ", e);
        }
        return newList;
    }

    /**
     * Clears refreshing so that the handler appends this page instead of replacing the list.
     */
    public void loadNextPage() {
        refreshing = false;
        if (!hasMore) {
            ToastUtils.show(context, context.getString(R.string.toast_have_no_more_date));
            listView.stopLoadMore();
        } else {
            // The request uses the current pageNo, then pageNo advances for the next call.
            requestData(userId);
            pageNo++;
        }
    }

    /**
     * Restarts at page 1: the request carries pageNo=1 and pageNo becomes 2 for the next
     * loadNextPage.
     */
    public void refresh() {
        pageNo = 1;
        hasMore = true;
        refreshing = true;
        requestData(userId);
        pageNo++;
    }

    public void setUserId(String uid) {
        userId = uid;
    }

    /**
     * dynamicList is null afterwards, so the adapter must no longer be attached to a list that
     * asks it for rows.
     */
    public void release() {
        if (dynamicList != null) {
            dynamicList.clear();
            dynamicList = null;
        }
        imageLoaderHelper = null;
    }

    @Override
    public int getCount() {
        return dynamicList.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when its root type matches the layout the row needs.
        // Image rows are expected to have a RelativeLayout root and text-only rows a LinearLayout
        // root; any other view is replaced by a fresh inflation.
        View target = convertView;
        if (target == null) {
            target = createItemView(position);
        } else {
            if (dynamicList.get(position).getImgs() != null && dynamicList.get(position).getImgs().size() > 0) {
                if (!(target instanceof RelativeLayout)) {
                    target = createItemView(position);
                }
            } else {
                if (!(target instanceof LinearLayout)) {
                    target = createItemView(position);
                }
            }
        }
        bindItemView(target, position);
        return target;
    }

    private View createItemView(int position) {
        View itemView = null;
        ViewHolder holder = new ViewHolder();
        // The image layout is used only for a non-empty image list. The text-only holder gets just
        // contentView and timeView, so its image fields stay null.
        if (dynamicList != null && dynamicList.get(position).getImgs() != null && dynamicList.get(position).getImgs().size() > 0) {
            itemView = View.inflate(context, R.layout.item_listview_person_dynamic, null);
            holder.imageFirst = (ImageView)itemView.findViewById(R.id.iv_img_first);
            holder.imageSecond = (ImageView) itemView.findViewById(R.id.iv_img_second);
            holder.imageThird = (ImageView) itemView.findViewById(R.id.iv_img_third);
            holder.imageFourth = (ImageView) itemView.findViewById(R.id.iv_img_four);
            holder.layoutFirst = (LinearLayout)itemView.findViewById(R.id.ll1);
            holder.layoutMain = (LinearLayout)itemView.findViewById(R.id.ll);
            holder.layoutSecond = (LinearLayout) itemView.findViewById(R.id.ll2);
            holder.photoCountView = (TextView)itemView.findViewById(R.id.tv_photo_count);
            holder.contentView = (EmojiconTextView) itemView.findViewById(R.id.tv_content);
            holder.contentView.setSingleLine(false);
            holder.contentView.setMaxLines(4);
        } else {
            itemView = View.inflate(context, R.layout.item_listview_person_dynamic_no_img, null);
            holder.contentView = (EmojiconTextView) itemView.findViewById(R.id.tv_content);
            holder.contentView.setSingleLine(true);
            holder.contentView.setMaxLines(1);
        }
        holder.timeView = (TextView)itemView.findViewById(R.id.tv_insert_time);

        // The holder travels in the view's tag so bindItemView can reach its child views without
        // looking them up again.
        itemView.setTag(holder);
        return itemView;
    }

    private void bindItemView(View target, int position) {
        final PersonDynamicBean bean = dynamicList.get(position);
        ViewHolder holder = (ViewHolder) target.getTag();
        // Any non-null image list gets up to four lines of text, even an empty list bound into the
        // text-only layout; only a null list limits the text to one line.
        if(bean.getImgs() != null){
            if(bean.getImgs().size() > 0){
                // The placeholder is set first so a recycled row does not show the previous post's
                // pictures while the new ones load.
                holder.imageFirst.setImageResource(R.drawable.icon_loading_img);
                holder.imageSecond.setImageResource(R.drawable.icon_loading_img);
                holder.imageThird.setImageResource(R.drawable.icon_loading_img);
                holder.imageFourth.setImageResource(R.drawable.icon_loading_img);

                // Restores the base state, with only imageFirst visible, before the switch turns
                // on the views that this image count needs.
                holder.resetLayout();
                // A single image gets a fixed 100dp square and no count label. Two images go to
                // imageFirst and imageThird with equal weight at 100dp height, three fill first,
                // third and fourth, and four or more fill all four. For example, six images show
                // four pictures while the label still counts six.
                switch (bean.getImgs().size()) {
                    case 1:
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                CommonUtils2.dpToPx(context, 100), CommonUtils2.dpToPx(
                                context, 100));
                        holder.photoCountView.setVisibility(View.INVISIBLE);
                        holder.imageFirst.setLayoutParams(param);
                        imageLoaderHelper.displayImage(holder.imageFirst, bean.getImgs()
                                .get(0).getUrl());
                        break;
                    case 2:
                        holder.photoCountView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                CommonUtils2.dpToPx(context, 100));
                        param2.weight = 1;
                        holder.imageFirst.setLayoutParams(param2);
                        holder.imageThird.setLayoutParams(param2);
                        holder.layoutSecond.setVisibility(View.VISIBLE);
                        holder.imageThird.setVisibility(View.VISIBLE);
                        imageLoaderHelper.displayImage(holder.imageFirst, bean.getImgs()
                                .get(0).getUrl());
                        imageLoaderHelper.displayImage(holder.imageThird, bean.getImgs()
                                .get(1).getUrl());
                        break;
                    case 3:
                        holder.photoCountView.setVisibility(View.VISIBLE);
                        holder.layoutSecond.setVisibility(View.VISIBLE);
                        holder.imageThird.setVisibility(View.VISIBLE);
                        holder.imageFourth.setVisibility(View.VISIBLE);
                        imageLoaderHelper.displayImage(holder.imageFirst, bean.getImgs()
                                .get(0).getUrl());
                        imageLoaderHelper.displayImage(holder.imageThird, bean.getImgs()
                                .get(1).getUrl());
                        imageLoaderHelper.displayImage(holder.imageFourth, bean.getImgs()
                                .get(2).getUrl());
                        break;
                    case 4:
                    default:
                        holder.photoCountView.setVisibility(View.VISIBLE);
                        holder.layoutSecond.setVisibility(View.VISIBLE);
                        holder.imageSecond.setVisibility(View.VISIBLE);
                        holder.imageThird.setVisibility(View.VISIBLE);
                        holder.imageFourth.setVisibility(View.VISIBLE);
                        imageLoaderHelper.displayImage(holder.imageFirst, bean.getImgs()
                                .get(0).getUrl());
                        imageLoaderHelper.displayImage(holder.imageSecond, bean.getImgs()
                                .get(1).getUrl());
                        imageLoaderHelper.displayImage(holder.imageThird, bean.getImgs()
                                .get(2).getUrl());
                        imageLoaderHelper.displayImage(holder.imageFourth, bean.getImgs()
                                .get(3).getUrl());
                        break;
                }
                // A new listener is attached on each bind so that the tap opens the first image of
                // the post bound now, not of the row's earlier post.
                holder.layoutMain.setOnClickListener(new ImageClickListener(this, bean));
                // The image count is placed between the two fixed characters of the label.
                holder.photoCountView.setText("共"+String.valueOf(bean.getImgs().size())+"张") ;
            }
            holder.contentView.setMaxLines(4);
        }else{
            holder.contentView.setMaxLines(1);
        }
        if(bean.getContent() != null ){
            holder.contentView.setText(bean.getContent());
        }else{
            holder.contentView.setText("");
        }
        // A time of more than 5 characters that contains "-" is trimmed through its first "-", and
        // the result is stored back. For example, "ab-cd-ef" becomes "cd-ef", then shows as
        // "cd/ef" with "cd/" at 18dp and "ef" at 14dp. On a later bind "cd-ef" has only 5
        // characters, so it is not trimmed again. The span ranges require at least 5 characters.
        if(bean.getInsertTime().contains("-")){
            if(bean.getInsertTime().length() > 5){
                bean.setInsertTime(bean.getInsertTime().substring(bean.getInsertTime().indexOf("-") + 1));
            }
            String time = bean.getInsertTime().replace("-", "/");
            Spannable span = new SpannableString(time);
            span.setSpan(new AbsoluteSizeSpan(CommonUtils2.dpToPx(context, 18)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(CommonUtils2.dpToPx(context, 14)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.timeView.setText(span);
        }else{
            // Times without "-" are shown unstyled at 15sp, the default unit of setTextSize.
            holder.timeView.setTextSize(15);
            holder.timeView.setText(bean.getInsertTime());
        }
        target.setBackgroundDrawable(null);

    }

    @Override
    public void onReponse(Object tag, String text) {
        // When an activity was set but has been collected or is finishing, the reply is dropped.
        // When setActivity was never called, the reply is still processed.
        if(activityRef != null && (activityRef.get() == null || activityRef.get().isFinishing())) {
            return;
        }
        // The message is sent even when the tag does not match; its what then stays 0, which
        // DynamicHandler ignores.
        Message msg = handler.obtainMessage();
        if (requestTag != null && requestTag.equals(tag)) {
            msg.what = 53;
            msg.obj = text;
            // Clearing the tag makes a repeated reply with the same tag fall through as an ignored
            // message.
            requestTag = null;
        }
        handler.sendMessage(msg);
    }

    /**
     * Filled once by createItemView and reused on every bind; the image and layout fields are null
     * for text-only rows.
     */
    class ViewHolder{
        EmojiconTextView contentView;
        TextView timeView;
        ImageView imageFirst;
        ImageView imageSecond;
        ImageView imageThird;
        ImageView imageFourth;
        LinearLayout layoutFirst;
        LinearLayout layoutMain;
        LinearLayout layoutSecond;
        TextView photoCountView;

        /**
         * Gives imageFirst and imageThird equal-weight full-size params, which undoes the fixed
         * sizes set for one or two images on an earlier bind. It also hides the second container
         * and every image view except imageFirst.
         */
        public void resetLayout(){
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1;
            imageFirst.setLayoutParams(param);
            imageThird.setLayoutParams(param);
            layoutFirst.setVisibility(View.VISIBLE);
            layoutSecond.setVisibility(View.GONE);
            imageFirst.setVisibility(View.VISIBLE);
            imageSecond.setVisibility(View.GONE);
            imageThird.setVisibility(View.GONE);
            imageFourth.setVisibility(View.GONE);
        }
    }
}
