/*
 * Adapter for the menu list in MoreMenuPopWindow. It keeps a list of OptionCell rows, inflates
 * item_pop_list_right_for_self_center for new rows and reuses recycled rows through the ViewHolder
 * stored as the view tag. setData replaces the list reference without notifying, so callers call
 * notifyDataSetChanged afterwards.
 */
package com.cyvaza.date.widget.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Text-only list: each row shows just the cell's name.
 */
public class ListAdapterForSelfCenter extends BaseAdapter {
    Context context;
    
    private List<OptionCell> data = new ArrayList<OptionCell>();
    private LayoutInflater inflater;
    
    public ListAdapterForSelfCenter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    private void bindViews(View view, int position) {
        OptionCell cell = data.get(position);
        // The holder comes from the view tag set in getView, so this works for both freshly
        // inflated and recycled rows.
        ViewHolder viewholder = (ViewHolder) view.getTag();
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
    public OptionCell getItem(int position) {
        return data.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a cell's id changes if the list is reordered.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // Only new rows are inflated and tagged; a recycled convertView already carries its
        // holder.
        if (convertView == null) {
        	convertView = inflater.inflate(
                    R.layout.item_pop_list_right_for_self_center, parent, false);
            holder = new ViewHolder();
            holder.context = (TextView) convertView
                    .findViewById(R.id.text_content);
            holder.layout = (LinearLayout) convertView
                    .findViewById(R.id.layout_list_left);
            
            convertView.setTag(holder);
        }
        
        bindViews(convertView, position);
        return convertView;
    }
    
    /**
     * Keeps the caller's list itself, so later changes to that list show up after the next
     * notifyDataSetChanged.
     */
    public void setData(List<OptionCell> data) {
        this.data = data;
    }

    class ViewHolder {
        LinearLayout layout;
        TextView context;
    }
}
