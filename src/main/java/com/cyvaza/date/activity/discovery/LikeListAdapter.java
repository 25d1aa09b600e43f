/*
 * Supplies avatar cells for the like grid from an in-memory list of UserLikeListItemBean. Callers
 * fill it through clear and addItems and must then call notifyDataSetChanged themselves, since
 * neither method notifies. getView inflates a cell once, caches its ImageView in a ViewHolder tag,
 * and bindView fills that cell for each position.
 */
package com.cyvaza.date.activity.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.date.R;
import com.cyvaza.date.entity.center.UserLikeListItemBean;
import com.cyvaza.date.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LikeListAdapter extends BaseAdapter {

    private Context context;
    private List<UserLikeListItemBean> items;
    private ImageLoader imageLoader;

    public LikeListAdapter(Context context) {
        items = new ArrayList<UserLikeListItemBean>();
        this.context = context;
        imageLoader = new ImageLoader(context);

    }

    /**
     * A sex-based placeholder is set first, so a recycled cell drops the previous person's picture
     * before imageLoader.display runs.
     */
    private void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        UserLikeListItemBean bean = items.get(position);
        // Only sex 1 gets the female icon; every other value, including unknown ones, gets the
        // male icon.
        if ("1".equals(String.valueOf(bean.getSex()))) {
            holder.avatar.setImageResource(R.drawable.icon_default_female);
        } else {
            holder.avatar.setImageResource(R.drawable.icon_default_male);
        }

        imageLoader.display(holder.avatar, bean.getAvatar());
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Appends after the existing items, so duplicates are kept; the list must not be null.
     */
    public void addItems(List<UserLikeListItemBean> items) {
        this.items.addAll(items);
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
        // Row ids are positions, so they are not stable across clear and addItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new cell is inflated and tagged; a recycled convertView already carries its
        // ViewHolder, which bindView reads back.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_dynamic_detail_gird, null);
            ViewHolder holder = new ViewHolder();
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.item_dynamic_detail_iv_head);
            convertView.setTag(holder);
        }
        bindView(convertView, position);
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
    }

}
