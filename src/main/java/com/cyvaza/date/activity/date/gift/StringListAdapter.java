/*
 * Shows each string in items as one row inflated from item_date_deliver_list. A ViewHolder is
 * stored as the row's tag, so recycled rows skip findViewById. items starts empty, so the list
 * shows nothing until subclasses or code in this package fill it.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.date.R;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends BaseAdapter {
    protected List<String> items = new ArrayList<String>();
    protected Context context;

    public StringListAdapter(Context context) {
        this.context = context;
    }

    private void bindView(View view, int position) {
        String itemText = items.get(position);

        // This depends on getView having set the tag. A recycled view that came from elsewhere
        // would have no holder and fail here.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.textView.setText(itemText);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with false takes the parent's layout params without attaching the
            // row, because the list attaches rows itself.
            v = inflater.inflate(R.layout.item_date_deliver_list, parent,
                    false);

            ViewHolder holder = new ViewHolder();
            holder.textView = (TextView) v.findViewById(R.id.text_content);

            v.setTag(holder);
        }

        // Rows are rebound on every call, so a reused view always shows the text for its current
        // position.
        bindView(v, position);

        return v;
    }

    class ViewHolder {
        TextView textView;
    }

}
