/*
 * Shows and hides an emoji picker in the activity's panel container, wired to the text_message
 * input. toggle switches on currentPanel: the value 2 means shown, so it hides and reports false;
 * any other value reports true, then rebuilds the whole picker as three grid pages in a ViewPager
 * with one indicator dot per page. hide only resets the state and visibility and does not notify
 * the listener. EmojiClickListener reads this class's input and parser fields to insert the chosen
 * emoji.
 */
package com.cyvaza.date.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.chat.adapter.EmojiAdapter;
import com.cyvaza.date.chat.adapter.EmojiPagerAdapter;
import com.cyvaza.date.entity.chat.ChatEmojiInfo;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.utils.SmileyParser;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanel {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * 当前页面
     */
    private int currentPanel = -1;
    /**
     * 内容区域父视图
     */
    private LinearLayout panelContainer;

    /**
     * Shared by all three grids; it reaches emojiParser and messageInput through this panel, which
     * is why those two fields stay package-visible.
     */
    private AdapterView.OnItemClickListener itemClickListener = new EmojiClickListener(this);
    SmileyParser emojiParser;
    EditText messageInput;

    private BaseActivity activity;

    /**
     * Optional; toggle checks it for null before each notification.
     */
    private VisibilityListener listener;


    /**
     * 表情面板控制
     *
     * @param activity
     */
    public EmojiPanel(BaseActivity activity) {
        // Views are looked up once here, so the activity's content view must already be set.
        this.activity = activity;

        panelContainer = (LinearLayout) activity.findViewById(R.id.l_layout_2);
        messageInput = (EditText) activity.findViewById(R.id.text_message);

        emojiParser = new SmileyParser(activity);
    }

    /**
     * 自动切换状态
     */
    public void toggle() {
        if(currentPanel == 2) {
            hide();

            if(listener != null) {
                //hide->false
                listener.onVisibilityChanged(false);
            }
        }
        else {
            // The listener hears true before the views are built.
            if(listener != null) {
                //show->true
                listener.onVisibilityChanged(true);
            }

            currentPanel = 2;

            // 设置显示状态
            panelContainer.setVisibility(View.VISIBLE);
            // Old pages are removed so that repeated toggles do not stack pickers; every show
            // builds fresh grids and adapters.
            panelContainer.removeAllViews();

            // Pages hold items 0 to 20, 21 to 41, and 42 to the end, so the emoji list needs at
            // least 42 entries or subList throws IndexOutOfBoundsException. Example: a 52-item
            // list gives pages of 21, 21 and 10.
            List<ChatEmojiInfo> emojis1 = ServiceManager.getInstance(activity.getApplicationContext()).getChatManager().getEmojiList().subList(0, 21);
            List<ChatEmojiInfo> emojis2 = ServiceManager.getInstance(activity.getApplicationContext()).getChatManager().getEmojiList().subList(21, 42);
            List<ChatEmojiInfo> emojis3 = ServiceManager.getInstance(activity.getApplicationContext()).getChatManager().getEmojiList().subList(42,
                    ServiceManager.getInstance(activity.getApplicationContext()).getChatManager().getEmojiList().size());

            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.emoji_page_layout, null);
            ViewPager vp = (ViewPager) layout.findViewById(R.id.chat_viewPager);
            GridView gv1 = (GridView) LayoutInflater.from(activity).inflate(R.layout.emoji_item_pager, null);
            GridView gv2 = (GridView) LayoutInflater.from(activity).inflate(R.layout.emoji_item_pager, null);
            GridView gv3 = (GridView) LayoutInflater.from(activity).inflate(R.layout.emoji_item_pager, null);
            EmojiAdapter ea1 = new EmojiAdapter(activity, emojis1);
            EmojiAdapter ea2 = new EmojiAdapter(activity, emojis2);
            EmojiAdapter ea3 = new EmojiAdapter(activity, emojis3);
            gv1.setAdapter(ea1);
            gv2.setAdapter(ea2);
            gv3.setAdapter(ea3);
            gv1.setOnItemClickListener(itemClickListener);
            gv2.setOnItemClickListener(itemClickListener);
            gv3.setOnItemClickListener(itemClickListener);
            final ArrayList<GridView> pageViews = new ArrayList<GridView>();
            pageViews.add(gv1);
            pageViews.add(gv2);
            pageViews.add(gv3);
            ImageView[] imageViews = new ImageView[pageViews.size()];
            ViewGroup l = (ViewGroup) layout.findViewById(R.id.l_layout_1);
            l.removeAllViews();
            // Indicator dots are 10 by 10 px, with a 5px-wide spacer view between neighbours but
            // none after the last.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(10, 10);
            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(5, 10);
            for (int i = 0; i < pageViews.size(); i++) {
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(params);
                imageViews[i] = imageView;
                // 默认第一张选中
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.radio_selected);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.radio_normal);
                }
                l.addView(imageView);
                if (i != pageViews.size() - 1) {
                    View view = new View(activity);
                    view.setLayoutParams(params1);
                    l.addView(view);
                }
            }
            PagerAdapter pagerAdapter = new EmojiPagerAdapter(pageViews);
            vp.setAdapter(pagerAdapter);
            // The page listener keeps the dot for the selected page highlighted; the first dot
            // starts selected.
            vp.setOnPageChangeListener(new PageChangeListener(pageViews, imageViews));
            vp.setCurrentItem(300);
            panelContainer.addView(layout);

            // 清除Tag值
            panelContainer.setTag("");
        }
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * 隐藏
     */
    public void hide() {
        currentPanel = -1;
        panelContainer.setVisibility(View.GONE);
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private ArrayList<GridView> pages;
        private ImageView[] indicators;

        public PageChangeListener(ArrayList<GridView> pages, ImageView[] indicators) {
            this.pages = pages;
            this.indicators = indicators;
        }

        @Override
        public void onPageSelected(int arg0) {
            // Positions above 2 are folded modulo the page count, so 300 becomes 0 and 301 becomes
            // 1; positions 0 to 2 are used as they are.
            if (arg0 > 2) {
                arg0 = (arg0) % pages.size();
            }
            // Net effect: only the dot at arg0 ends up selected and every other dot is normal.
            for (int i = 0; i < indicators.length; i++) {
                indicators[arg0].setBackgroundResource(R.drawable.radio_selected);
                if (arg0 != i) {
                    indicators[i].setBackgroundResource(R.drawable.radio_normal);
                }
            }
        }
    }

}
