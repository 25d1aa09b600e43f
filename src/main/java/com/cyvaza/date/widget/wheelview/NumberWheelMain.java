/*
 * Builds a bottom popup with two wheels that pick a number of the form whole.fraction. The ranges
 * come from a four-element bound list, and the starting value is parsed from numstr. The popup is
 * built only when bound has exactly four entries, and show() needs that popup. Pressing OK sends
 * the pick id and the text from getNumber() to the listener, then dismisses the popup.
 */
package com.cyvaza.date.widget.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.date.R;

import java.util.List;

/**
 * wheelview数字选择器
 */
public class NumberWheelMain {

    /**
     * These bounds are static, so values written by one constructor are shared by all instances
     * and stay in effect for later ones.
     */
    private static int START_NUM_1 = 1;
    private static int END_NUM_1 = 100;
    private static int START_NUM_2 = 0;
    private static int END_NUM_2 = 100;
    private Context context;
    private String numstr;
    private View popLayout;
    private View parent;
    PopupWindow popupWindow;
    private int screenWidth;

    /**
     * 这里选择一个标识，来控制弹出框的控制
     */
    int pick;

    OnNumberChangedListener listener;
    private WheelView wv_num_1;
    private WheelView wv_num_2;

    /**
     * bound is read as the start and end of the first wheel, then the start and end of the second.
     * Any other size leaves popupWindow null and skips reading the screen width.
     */
    public NumberWheelMain(Context context, View parent, int pick, List<Integer> bound, String numstr, OnNumberChangedListener listener) {
        this.context = context;
        this.parent = parent;
        this.listener = listener;
        this.pick = pick;
        this.numstr = numstr;
        if (bound.size() == 4) {
            START_NUM_1 = bound.get(0);
            END_NUM_1 = bound.get(1);
            START_NUM_2 = bound.get(2);
            END_NUM_2 = bound.get(3);
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            initNumberPopViews();
        }

    }

    /**
     * @init popupwindowLayout's View.
     */
    private void initNumberPopViews() {
        popLayout = View.inflate(context, R.layout.wheel_number_layout, null);
        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The wheels are created here, before the OK handler can read them through getNumber.
        showNumberPicker();
        Button btn_ok = (Button) popLayout.findViewById(R.id.button_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNumberChanged(pick, getNumber());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * @return 返回选择的数字
     */
    public String getNumber() {
        StringBuffer sb = new StringBuffer();
        // The first wheel index is offset by START_NUM_1, e.g. index 5 with start 1 gives 6. The
        // second index is offset by START_NUM_2 in the same way, giving
        // e.g. "6.3".
        sb.append((wv_num_1.getCurrentItem() + START_NUM_1)).append(".").append(wv_num_2.getCurrentItem() + START_NUM_2);
        return sb.toString();
    }

    /**
     * Returns null when the constructor got a bound list without four entries.
     */
    public PopupWindow getPopupWinddow() {
        return popupWindow;
    }

    public View getView() {
        return parent;
    }

    /**
     * @param popupWindow
     * @set popupWindow
     */
    public void setPopupWinddow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * @set view
     */
    public void setView(View view) {
        this.parent = view;
    }

    /**
     * @show the select number. //显示弹出窗口
     */
    public void show() {
        popupWindow.update();
        // Anchored at the bottom of the parent's window, centred horizontally, with no offset.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * @showNumberPicker
     */
    public void showNumberPicker() {
        // The defaults put the first wheel at half of END_NUM_1 and the second at 0. For example,
        // END_NUM_1 of 100 gives 50.
        int curr_num_1 = END_NUM_1 / 2;
        int curr_num_2 = 0;
        String[] num_str = null;
        if (numstr != null && !numstr.equals("")) {
            // Splits on a literal dot. "12.34" gives ["12","34"], and the fraction is cut to its
            // first digit, so curr_num_2 becomes 3.
            num_str = numstr.split("\\.");
            // A non-numeric part stops parsing without error, and values set before it stay. For
            // example, "7.x" keeps curr_num_1 at 7 and curr_num_2 at 0.
            try {
                if (num_str.length > 1) {
                    curr_num_1 = Integer.valueOf(num_str[0]);
                    if (num_str[1] != null && num_str[1].length() > 1) {
                        num_str[1] = num_str[1].substring(0, 1);
                    }
                    curr_num_2 = Integer.valueOf(num_str[1]);
                } else if (num_str.length == 1) {
                    curr_num_1 = Integer.valueOf(num_str[0]);
                }
            } catch (Exception e) {

            }
        }

        wv_num_1 = (WheelView) popLayout.findViewById(R.id.num_1);
        wv_num_1.setAdapter(new NumericWheelAdapter(START_NUM_1, END_NUM_1));
        wv_num_1.setCyclic(true);
        // The index is the value minus the start. Value 12 with start 1 gives index 11.
        wv_num_1.setCurrentItem(curr_num_1 - START_NUM_1);

        wv_num_2 = (WheelView) popLayout.findViewById(R.id.num_2);
        wv_num_2.setAdapter(new NumericWheelAdapter(START_NUM_2, END_NUM_2));
        wv_num_2.setCyclic(true);
        // The index is curr_num_2 minus the start value.
        wv_num_2.setCurrentItem(curr_num_2 - START_NUM_2);

        /**
         * 监听wheelview的值，可以处理第二个wheelview的值
         */
        OnWheelChangedListener wheelListener_num_1 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }

            @Override
            public void onFinishScroll(boolean finish) {
            }
        };

        OnWheelChangedListener wheelListener_num_2 = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int oldValue1 = newValue + 1;
            }

            @Override
            public void onFinishScroll(boolean finish) {

            }
        };
        wv_num_1.addChangingListener(wheelListener_num_1);
        wv_num_2.addChangingListener(wheelListener_num_2);

        if (screenWidth <= 480) {

        }
        // Both wheels get text size 32 whatever the screen width.
        wv_num_1.TEXT_SIZE = 32;
        wv_num_2.TEXT_SIZE = 32;
        // set popwindow anim 动画
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // set background 背景设置
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // set focusable 设置成点击PopupWindow外部可点击、获取焦点
        popupWindow.setFocusable(true);
        // set outside touch able
        popupWindow.setOutsideTouchable(true);
        // set touch able
        popupWindow.setTouchable(true);

    }

}
