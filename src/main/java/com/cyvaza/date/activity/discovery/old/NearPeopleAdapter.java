/*
 * Feeds a three-column grid of nearby people, where each cell shows a head image, nickname,
 * distance and like icon. Callers set the list, screen width, grid view and owner fragment before
 * the grid draws. getView inflates a cell or reuses one, and bindView fills it and attaches a
 * LikeClickListener that sends like taps back to the owner. The image loader made in the
 * constructor is shared by every cell: the scroll listener pauses it during flings, clearItems
 * empties its memory cache and release tears it down.
 */
package com.cyvaza.date.activity.discovery.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.entity.discovery.NearPeopleBean;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class NearPeopleAdapter extends BaseAdapter {
    protected Context context;
    /**
     * Held by reference, not copied. getCount and getItem read it directly, so setItems must run
     * before the grid asks for items, or size() hits a null list.
     */
    protected List<NearPeopleBean> nearPeople;
    protected ImageLoader imageHelper;
    protected int screenWidth;
    /**
     * Side length in pixels of each square head image. It stays 0 until setScreenWidth runs, and a
     * cell gets the value current when it is inflated.
     */
    protected int itemSize;
    protected UserManager userService;
    protected GridView gridView;

    /**
     * Owner fragment set by setOwner; LikeClickListener calls likeUser and cancelLike on it.
     */
    NearPeopleGridFragment likeService;

    public NearPeopleAdapter(Context context) {
        this.context = context;
        userService = ServiceManager.getInstance(context).getAccountManager();
        imageHelper = new ImageLoader(context);
        imageHelper.setResources(context.getResources());
        imageHelper.init();
    }

    public List<NearPeopleBean> getItems() {
        return this.nearPeople;
    }

    /**
     * Integer division drops the remainder. For example, a width of 1080 px with 46dp equal to 138
     * px gives (1080 - 138) / 3 = 314 px per cell.
     */
    public void setScreenWidth(int width) {
        screenWidth = width;
        // three columns, 46dp of horizontal spacing in total
        itemSize = (screenWidth - CommonUtils2.dpToPx(context, 46.0F)) / 3;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
        // With pauseOnScroll false and pauseOnFling true, image loading stops only while the grid
        // flings. Any scroll listener set on the grid before is replaced.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageHelper
                .getImageLoader(), false, true);
        this.gridView.setOnScrollListener(listener);
    }

    public void setOwner(NearPeopleGridFragment likeService) {
        this.likeService = likeService;
    }

    public void setItems(List<NearPeopleBean> nearPeople) {
        this.nearPeople = nearPeople;
    }

    /**
     * Clears the caller's own list in place, since it is the same object passed to setItems. It
     * also drops cached bitmaps from memory before the grid redraws.
     */
    public void clearItems() {
        nearPeople.clear();
        imageHelper.getImageLoader().clearMemoryCache();
        notifyDataSetChanged();
    }

    /**
     * Leaves imageHelper null, so getView, setGridView and clearItems cannot run after it; this
     * must be the adapter's last call.
     */
    public void release() {
        imageHelper.stop();
        imageHelper.destroy();
        imageHelper = null;
    }

    @Override
    public int getCount() {
        return nearPeople.size();
    }

    @Override
    public Object getItem(int position) {
        return nearPeople.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a person when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.item_search_gridview, parent,
                    false);
            ViewHolder resultViewHolder = new ViewHolder();
            resultViewHolder.image = (ImageView) convertView
                    .findViewById(R.id.img_head);
            // Image size is fixed once, at inflation; recycled cells keep that size.
            resultViewHolder.image.setLayoutParams(new LinearLayout.LayoutParams(
                    itemSize, itemSize));
            resultViewHolder.nickName = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            resultViewHolder.distance = (TextView) convertView
                    .findViewById(R.id.text_distance);
            resultViewHolder.likeIcon = (ImageView) convertView
                    .findViewById(R.id.img_like);
            convertView.setTag(resultViewHolder);
        } else {
            ViewHolder resultViewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(convertView, position, parent);
        return convertView;
    }

    /**
     * A null entry returns early, so a recycled cell keeps showing whatever it held before.
     */
    private void bindView(View convertView, int position, ViewGroup parent) {
        NearPeopleBean person = getItems().get(position);
        if (person == null) {
            return;
        }
        ViewHolder resultViewHolder = (ViewHolder) convertView.getTag();
        if (resultViewHolder.image != null) {
            // The placeholder goes in first, so a recycled cell does not show the previous
            // person's head while the new image loads.
            resultViewHolder.image.setImageResource(R.drawable.icon_loading_img);
            imageHelper.setMode(4);
            imageHelper.displayImage(resultViewHolder.image, person.headUrl);

            // Longer names get smaller text: more than 10 characters gives 10sp, 7 to 10 gives
            // 12sp, and anything else, null included, gives 14sp. For example, an 8-character name
            // gets 12sp.
            if (person.nickName != null && person.nickName.length() > 10) {
                resultViewHolder.nickName.setTextSize(10.0f);
            } else if (person.nickName != null && person.nickName.length() > 6) {
                resultViewHolder.nickName.setTextSize(12.0f);
            } else {
                resultViewHolder.nickName.setTextSize(14.0f);
            }
            resultViewHolder.nickName.setText(person.nickName);
            resultViewHolder.distance.setText(person.distance);
            if (person.isLike) {
                resultViewHolder.likeIcon
                        .setImageResource(R.drawable.boy_girl_more_like);
            } else {
                resultViewHolder.likeIcon
                        .setImageResource(R.drawable.boy_girl_more_no_like);
            }

            // A fresh listener is made on every bind, holding this person and position. A recycled
            // cell's icon therefore always acts on the person bound to it now.
            resultViewHolder.likeIcon.setOnClickListener(new LikeClickListener(
                    this, person, position));
        }
    }

    /**
     * Kept in the cell's tag so reused cells skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView image;
        TextView nickName;
        TextView distance;
        ImageView likeIcon;
    }
}
