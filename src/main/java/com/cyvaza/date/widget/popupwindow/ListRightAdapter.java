/*
 * Adapter for the category picker's right list, which shows the children of the chosen left cell.
 * It inflates the same row layout as the left list, caches the row's views in a public static
 * ViewHolder, and bindViews colours each row from the cell's checked flag. The popup reads the
 * live list through getData, flips checked on its cells and calls notifyDataSetChanged to redraw.
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.graphics.Color;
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
 * Right column of the category picker. It reuses the left row layout but hides its mark and type
 * icon. A checked cell gets a dark brown row with white text.
 */
public class ListRightAdapter extends BaseAdapter {
    Context context;
    
    private List<OptionCell> data = new ArrayList<OptionCell>();
    private LayoutInflater inflater;
    
    public ListRightAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    private void bindViews(View view, int position) {
        OptionCell cell = data.get(position);
        ViewHolder viewholder = (ViewHolder) view.getTag();
        // Both states set background and text colour so that a recycled row never keeps the
        // colours of the cell it showed before.
        if (cell.checked) {
            viewholder.layout.setBackgroundColor(context.getResources()
                    .getColor(R.color.text_brown_dark));
            viewholder.context.setTextColor(Color.WHITE);
        }
        else {
            viewholder.layout.setBackgroundColor(Color.WHITE);
            viewholder.context.setTextColor(Color.BLACK);
        }
        // These are hidden on every bind rather than once at inflation; the arrow view of the
        // shared layout is never looked up here, so it keeps whatever visibility the layout gives
        // it.
        viewholder.imageMark.setVisibility(View.GONE);
        viewholder.imageType.setVisibility(View.GONE);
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
    
    public List<OptionCell> getData() {
        return data;
    }
    
    @Override
    public Object getItem(int position) {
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
            convertView = inflater.inflate(R.layout.item_pop_list_left, parent,
                    false);
            holder = new ViewHolder();
            holder.imageMark = (ImageView) convertView
                    .findViewById(R.id.mark_selected);
            holder.imageType = (ImageView) convertView
                    .findViewById(R.id.icon_type);
            holder.context = (TextView) convertView
                    .findViewById(R.id.text_content);
            holder.layout = (LinearLayout) convertView
                    .findViewById(R.id.layout_list_left);
            convertView.setTag(holder);
        }
        else {
            // The holder is fetched here, but bindViews reads the tag again itself and does not
            // use this local.
            holder = (ViewHolder) convertView.getTag();
        }
        bindViews(convertView, position);
        return convertView;
    }
    
    public void setData(List<OptionCell> data) {
        this.data = data;
    }
    
    public static class ViewHolder {
        public TextView context;
        public ImageView imageMark;
        public ImageView imageType;
        public LinearLayout layout;
    }
    
}
