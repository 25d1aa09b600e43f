/*
 * Emoji picker dialog showing a grid of images. The constructor inflates the layout, sizes the
 * window, fills the GridView from the given drawable ids and listens for taps. A tap hands the
 * tapped position to the EmojiItemClickListener and closes the dialog, and a touch outside also
 * closes it. The position equals the index in the list passed in, because the adapter keeps the
 * list order.
 */
package com.cyvaza.date.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.date.R;
import com.cyvaza.date.entity.chat.EmojiItemClickListener;
import com.cyvaza.date.utils.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情窗口类
 * 
 */
public class EmojiDialog extends Dialog implements AdapterView.OnItemClickListener {

    private Context context;

    private GridView emojiGrid;

    private EmojiItemClickListener emojiItemListener;

    public EmojiDialog(Context _context, List<Integer> imageList,
            EmojiItemClickListener emoji) {
        super(_context, R.style.dialog_fullscreen);
        setContentView(R.layout.dialog_layout_emoji);
        this.context = _context;
        this.emojiItemListener = emoji;
        setProperty();

        emojiGrid = (GridView) findViewById(R.id.emoji_grid);
        emojiGrid.setAdapter(getMenuAdapter(imageList));

        emojiGrid.setOnItemClickListener(this);
        this.setCanceledOnTouchOutside(true);
    }

    // 设置属性
    private void setProperty() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // The window height is the screen height minus the emoji_dialog_height dimension, both in
        // pixels. For example, a 1920 px screen and a 600 px dimension give 1320, and the int cast
        // drops any fraction.
        float height = CommonUtils2.getScreenHeight(this.context) - this.context.getResources().getDimension(R.dimen.emoji_dialog_height);
        params.height = (int) height;
        // An alpha of 1.0 draws the window fully opaque.
        params.alpha = 1.0f;
        window.setAttributes(params);
    }

    /**
     * 适配器
     * 
     * @return
     */
    public SimpleAdapter getMenuAdapter(List<Integer> imageList) {

        // Each drawable id becomes a one-entry map under the key "image", which SimpleAdapter
        // binds to image_smile in each single_expression_cell. An empty list gives an empty grid.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < imageList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", imageList.get(i));
            data.add(map);
        }
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(context, data, R.layout.single_expression_cell, new String[] {
                "image" }, new int[] { R.id.image_smile });
        return mSimpleAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener from the constructor is called without a null check, so a null listener
        // throws on the first tap.
        emojiItemListener.onEmojiItemClickListener(position);
        dismiss();
    }
}
