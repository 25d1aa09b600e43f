/*
 * Renders OptionCell rows for the category picker's left list, one item_pop_list_left row per
 * cell. getView inflates a row only when no recycled view is given and caches its child views in a
 * ViewHolder tag. bindViews then sets each visual state of the row from the cell. The list is held
 * by reference, so the popup toggles checked directly on the cells and calls notifyDataSetChanged
 * to redraw.
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Left column of the category picker. Each row shows the icon from iconResId and the text from
 * name. It shows an arrow when showArrow is true, and a mark on a white background when checked is
 * true.
 */
public class ListLeftAdapter extends BaseAdapter {
    
    Context context;
    
    private List<OptionCell> data = new ArrayList<OptionCell>();
    
    /**
     * When true, new rows get zero padding and horizontally centred text; it is fixed at
     * construction and only takes effect when a row is inflated.
     */
    private boolean isContentCenter = false;
    
    private LayoutInflater inflater;
    
    public ListLeftAdapter(Context context) {
        this(context, false);
    }
    
    public ListLeftAdapter(Context context, boolean isAlignCenter) {
        this.context = context;
        this.isContentCenter = isAlignCenter;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    private void bindViews(View view, int position) {
        OptionCell cell = data.get(position);
        ViewHolder viewholder = (ViewHolder) view.getTag();
        // Each check sets the view in both branches because a recycled row may still show the
        // previous cell's state; for example, a row that last showed a checked cell would keep its
        // white background and mark unless the else branch resets them.
        if (cell.checked) {
            viewholder.imageMark.setVisibility(View.VISIBLE);
            viewholder.layout.setBackgroundColor(context.getResources()
                    .getColor(R.color.white));
        }
        else {
            viewholder.imageMark.setVisibility(View.INVISIBLE);
            viewholder.layout.setBackgroundColor(context.getResources()
                    .getColor(R.color.yangchen));
        }

        if (cell.showArrow) {
            viewholder.imageArrow.setVisibility(View.VISIBLE);
        }
        else {
            viewholder.imageArrow.setVisibility(View.INVISIBLE);
        }
        // iconResId is passed as a drawable resource id.
        viewholder.imageType.setBackgroundResource(cell.iconResId);
        viewholder.context.setText(cell.name);
    }
    
    public void clear() {
        data.clear();
        data = null;
    }
    
    @Override
    public int getCount() {
        return data.size();
    }
    
    /**
     * Returns the live list; CategoryPopWindow changes checked on these cells directly.
     */
    public List<OptionCell> getData() {
        return data;
    }
    
    @Override
    public OptionCell getItem(int position) {
        return data.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the list's layout params while
            // leaving the attaching to the ListView.
            convertView = inflater.inflate(R.layout.item_pop_list_left, parent,
                    false);
            holder = new ViewHolder();
            holder.imageMark = (ImageView) convertView
                    .findViewById(R.id.mark_selected);
            holder.imageType = (ImageView) convertView
                    .findViewById(R.id.icon_type);
            holder.context = (TextView) convertView
                    .findViewById(R.id.text_content);
            // Applied once per inflated row; recycled rows keep the padding and gravity they were
            // created with, which is the same for the whole adapter.
            if (isContentCenter) {
                holder.context.setPadding(0, 0, 0, 0);
                holder.context.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            holder.imageArrow = (ImageView) convertView
                    .findViewById(R.id.icon_arrow);
            holder.layout = (LinearLayout) convertView
                    .findViewById(R.id.layout_list_left);
            convertView.setTag(holder);
        }
        
        bindViews(convertView, position);
        return convertView;
    }
    
    /**
     * Replaces the list reference without notifying; CategoryPopWindow calls notifyDataSetChanged
     * right after.
     */
    public void setData(List<OptionCell> data) {
        this.data = data;
    }
    
    class ViewHolder {
        TextView context;
        ImageView imageArrow;
        ImageView imageMark;
        ImageView imageType;
        LinearLayout layout;
    }
    
}
