/*
 * Grid adapter of the people who responded to a date. Each cell shows an avatar and, for the
 * date's owner, an action button whose label and visibility depend on the responder's
 * respondState. Items, the owner id and the click listener are supplied from outside. Clicks on
 * the avatar or the button come back through RespondedGridListener with the DateDetailInfo stored
 * as the view's tag. Cell size is computed once from the screen width.
 */
package com.cyvaza.date.activity.date.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.date.R;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RespondedGridAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * When true, declined responders (state 1 or 3) show no refuse overlay; the button space is
     * still kept.
     */
    public boolean hideRefuse = false;

    /**
     * Caches the three child views of a grid cell, so recycled cells avoid repeated findViewById
     * calls.
     */
    protected static final class ViewHolder {

        ImageView header;
        Button operateButton;
        View refuseView;
    }

    private Context context;

    private UserManager accountManager;

    private RespondedGridListener listener;

    private List<DateDetailInfo> items;

    /**
     * Id of the date's creator. Matching it against the logged-in user selects the owner layout in
     * bindItem.
     */
    private String currentUserId;

    private ImageLoader imageLoader;

    private int screenWidth;

    private int itemSize;

    private LogSink log = LoggerFactory.getLogger(getClass());

    /**
     * Decoded once on first use and shared by every join cell.
     */
    protected Bitmap joinBitmap;

    /**
     * When true, entries whose actionType is -1 show the join image instead of an avatar and
     * button.
     */
    private boolean joinMode;

    public RespondedGridAdapter(Context context) {
        this.context = context;
        accountManager = ServiceManager.getInstance(context).getAccountManager();
        imageLoader = new ImageLoader(context);
        imageLoader.setResources(context.getResources());
        imageLoader.init();

        screenWidth = CommonUtils2.getScreenWidth(context);
        // Six columns share the screen after 80 px of margins, with integer division. A 1080 px
        // screen gives (1080 - 80) / 6 = 166 px per cell.
        itemSize = (screenWidth - 80) / 6;

        // Starts empty so getCount works before setItems is called.
        items = new ArrayList<DateDetailInfo>();

    }

    private View createItemView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater
                .inflate(R.layout.item_responded_gridview, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.header = (ImageView) convertView.findViewById(R.id.img_header);
        holder.operateButton = (Button) convertView
                .findViewById(R.id.button_operate);
        holder.refuseView = convertView.findViewById(R.id.view_refuse);

        convertView.setTag(holder);
        return convertView;
    }

    private void bindItem(ViewHolder holder, DateDetailInfo dateDetailInfo) {
        try {
            // The avatar and the refuse overlay get the same square size, so the overlay covers
            // the avatar exactly.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize,
                    itemSize);
            holder.header.setLayoutParams(params);
            holder.refuseView.setLayoutParams(params);
            // sex "0" uses the male placeholder; any other value, including null, uses the female
            // one.
            int imageId = "0".equals(dateDetailInfo.sex) ? R.drawable.icon_default_male
                    : R.drawable.icon_default_female;
            // 赴约按钮
            holder.operateButton.setWidth(itemSize - 6);

            holder.header.setTag(dateDetailInfo);
            holder.header.setOnClickListener(this);
            // The overlay is reset on every bind because recycled cells may still show it from an
            // earlier item.
            holder.refuseView.setVisibility(View.GONE);
            if (joinMode && dateDetailInfo.actionType == -1) {
                if (joinBitmap == null) {
                    joinBitmap = BitmapFactory.decodeResource(
                            this.context.getResources(),
                            R.drawable.bg_date_join_selected);
                }
                holder.header.setImageBitmap(joinBitmap);
            } else {
                // The background is cleared and a placeholder shown before the asynchronous load,
                // so a recycled cell never flashes the previous avatar.
                holder.header.setBackgroundDrawable(null);
                holder.header.setImageResource(imageId);
                imageLoader.displayImage(holder.header,
                        dateDetailInfo.avatarUrl);
                // A non-numeric respondState throws here. The catch below logs it and leaves the
                // cell partly bound.
                int responseStatus = Integer.parseInt(dateDetailInfo.respondState);
                // 用户自己
                if (accountManager.getCurrentUser().userId.equals(currentUserId)) {
                    // The button is made visible and enabled first, so that each branch below only
                    // has to hide or label it.
                    holder.operateButton.setVisibility(View.VISIBLE);
                    holder.operateButton.setEnabled(true);
                    // actionType 0 hides the button whatever the response state.
                    if (dateDetailInfo.actionType == 0) {
                        holder.operateButton.setVisibility(View.GONE);
                    } else if (responseStatus == 1 || responseStatus == 3) {
                        if (!hideRefuse) {
                            holder.refuseView.setVisibility(View.VISIBLE);
                        }
                        holder.operateButton.setVisibility(View.INVISIBLE);
                    } else if (responseStatus == 0) {
                        holder.operateButton.setText(R.string.date_ta);
                        // The tag is set so onClick can read the responder. Which listener method
                        // runs depends on actionType, not on this state.
                        holder.operateButton.setTag(dateDetailInfo);
                        holder.operateButton.setOnClickListener(this);
                    } else if (responseStatus == 2) {
                        holder.operateButton.setText(R.string.date_chat);
                        holder.operateButton.setTag(dateDetailInfo);
                        holder.operateButton.setOnClickListener(this);
                    } else if (responseStatus == 5) {
                        holder.operateButton.setVisibility(View.GONE);
                    } else {
                        // responseStatus == 4 || other status
                        holder.operateButton.setVisibility(View.GONE);
                    }
                } else {
                    // 其他人
                    if (responseStatus == 1 || responseStatus == 3) {
                        if (!hideRefuse) {
                            holder.refuseView.setVisibility(View.VISIBLE);
                        }
                        holder.operateButton.setVisibility(View.INVISIBLE);
                    } else {
                        // responseStatus == 0 || responseStatus == 2
                        // responseStatus == 5
                        holder.operateButton.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            log.error("update grid view ", e);
        }

    }

    /**
     * Returns the live list, so changes made by the caller show after notifyDataSetChanged.
     */
    public List<DateDetailInfo> getItems() {
        return items;
    }

    public void setListener(RespondedGridListener listener) {
        this.listener = listener;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    /**
     * The reference is replaced, not copied. The caller still has to call notifyDataSetChanged.
     */
    public void setItems(List<DateDetailInfo> items) {
        this.items = items;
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
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when no recycled view is given.
        if (convertView == null) {
            convertView = createItemView(parent);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindItem(holder, items.get(position));
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Both the avatar and the button carry their DateDetailInfo as the tag, set in bindItem.
        DateDetailInfo info = (DateDetailInfo) v.getTag();
        if (listener != null) {
            // An avatar tap always goes to onHeaderClick. A button tap goes to onOperateClick for
            // actionType 1 and to onRefuseClick for actionType 2. Any other actionType does
            // nothing, and so does a missing listener.
            if (v.getId() == R.id.img_header) {
                listener.onHeaderClick(info);
            } else if (info.actionType == 1) {
                // 赴约
                listener.onOperateClick(info);
            } else if (info.actionType == 2) {
                listener.onRefuseClick(info);
            }
        }
    }

    /**
     * Implemented by the owning screen to react to taps on a responder's avatar, accept button or
     * refuse button.
     */
    public interface RespondedGridListener {

        void onHeaderClick(DateDetailInfo info);

        void onOperateClick(DateDetailInfo info);

        void onRefuseClick(DateDetailInfo info);

    }

}
