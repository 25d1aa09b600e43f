/*
 * Feeds a grid of nearby people. getView inflates a cell only when no recycled view is given,
 * stores its views in a ViewHolder tag, and bindView refills them for each position. The caller
 * has to call setPeople before the grid asks for a count and setContainerWidth before cells are
 * inflated, because the square head size comes from that width. attachGridView adds scroll
 * handling for image loading, and release shuts the image loader down.
 */
package com.cyvaza.date.discovery;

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
import com.cyvaza.date.activity.discovery.NearPeopleActivity;
import com.cyvaza.date.entity.discovery.NearPeopleBean;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class NearPeopleAdapter extends BaseAdapter {
    protected GridView         gridView;
    protected Context          context;
    protected ImageLoader imageLoader;
    protected UserManager   userService;
    /**
     * Side in pixels of each square head image, derived by setContainerWidth; it stays 0 until
     * that call.
     */
    protected int              itemSize;
    protected List<NearPeopleBean> peopleList;
    protected int              containerWidth;
    NearPeopleActivity activity;

    public NearPeopleAdapter(Context paramContext) {
        this.context = paramContext;
        this.userService = ServiceManager.getInstance(paramContext)
                .getAccountManager();
        this.imageLoader = new ImageLoader(paramContext);
        this.imageLoader.setResources(paramContext.getResources());
        this.imageLoader.init();
    }

    private void bindView(View convertView, final int presspos, ViewGroup parent) {
        final NearPeopleBean pb = this.peopleList.get(presspos);
        // A null entry returns early, leaving the recycled cell's previous contents on screen.
        if (pb == null)
            return;

        ViewHolder h = (ViewHolder) convertView.getTag();
        if (h.headImage != null) {
            h.headImage
                    .setImageResource(R.drawable.icon_loading_img);
            this.imageLoader.setDisplayType(4);
            this.imageLoader.displayImage(h.headImage, pb.headUrl);
            // Longer nicknames get smaller text: over 10 characters 10 sp, 7 to 10 characters 12
            // sp, otherwise (including null) 14 sp. "Alexandria" has 10 characters and gets 12.
            if ((pb.nickName != null) && (pb.nickName.length() > 10)) {
                h.nickNameText.setTextSize(10.0F);
            } else if ((pb.nickName != null)
                    && (pb.nickName.length() > 6)) {
                h.nickNameText.setTextSize(12.0F);
            } else {
                h.nickNameText.setTextSize(14.0F);
            }

            h.nickNameText.setText(pb.nickName);
            h.distanceText.setText(pb.distance);
            if (pb.isLike) {
                h.likeImage.setImageResource(R.drawable.boy_girl_more_like);
            } else {
                h.likeImage.setImageResource(R.drawable.boy_girl_more_no_like);
            }

            // A new listener is attached on every bind, so it always holds the bean and position
            // shown in this cell right now.
            h.likeImage.setOnClickListener(new MoreLikeClickListener(this, pb,
                    presspos));
        }
    }

    public List<NearPeopleBean> getPeople() {
        return this.peopleList;
    }

    public void setContainerWidth(int paramInt) {
        this.containerWidth = paramInt;
        // Three columns share the width left after 46 dp. Example: width 1080 px at density 3 is
        // 46 dp = 138 px, and (1080 − 138) / 3 = 314 px per image.
        this.itemSize = ((this.containerWidth - CommonUtils2
                .dpToPx(this.context, 46.0F)) / 3);
    }

    public void attachGridView(GridView gv) {
        this.gridView = gv;
        // With pauseOnScroll false and pauseOnFling true, image loading pauses only during flings.
        PauseOnScrollListener localPauseOnScrollListener = new PauseOnScrollListener(
                this.imageLoader.getImageLoader(), false, true);
        this.gridView.setOnScrollListener(localPauseOnScrollListener);
    }

    public void setActivity(NearPeopleActivity nearPeopleActivity) {
        this.activity = nearPeopleActivity;
    }

    public void setPeople(List<NearPeopleBean> people) {
        this.peopleList = people;
    }

    public void clearData() {
        // setPeople stores the caller's list itself, so this also empties that list; the image
        // memory cache is dropped before the grid is told to redraw.
        this.peopleList.clear();
        this.imageLoader.getImageLoader().clearMemoryCache();
        notifyDataSetChanged();
    }

    public void release() {
        // After this the loader is null, so the adapter must not bind any more cells.
        this.imageLoader.stop();
        this.imageLoader.destroy();
        this.imageLoader = null;
    }

    @Override
    public int getCount() {
        return this.peopleList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.peopleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            ViewHolder holder = null;
            v = ((LayoutInflater) this.context
                    .getSystemService("layout_inflater")).inflate(
                    R.layout.item_search_gridview, parent, false);
            holder = new ViewHolder();
            holder.headImage = ((ImageView) v
                    .findViewById(R.id.img_head));
            // Cells take the itemSize that is current when they are inflated; recycled cells keep
            // that size.
            holder.headImage.setLayoutParams(new LinearLayout.LayoutParams(
                    this.itemSize, this.itemSize));
            holder.nickNameText = ((TextView) v
                    .findViewById(R.id.tv_nickname));
            holder.distanceText = ((TextView) v
                    .findViewById(R.id.text_distance));
            holder.likeImage = ((ImageView) v
                    .findViewById(R.id.img_like));
            v.setTag(holder);
        }

        bindView(v, position, parent);
        return v;
    }

    class ViewHolder {
        TextView  nickNameText;
        ImageView headImage;
        TextView  distanceText;
        ImageView likeImage;
        ViewHolder() {}
    }
}
