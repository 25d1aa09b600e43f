/*
 * Shows a popup anchored at the bottom of the screen with two linked string wheels, and reports
 * the WheelCell items that match the two chosen names. The constructor measures the screen,
 * inflates the layout, builds both wheels and wires the OK button. setLeftWcDate and
 * setRightWcDate then fill the name lists the wheels display, and show() puts the popup on screen.
 * When the left wheel stops scrolling, the right wheel is refilled with only those right cells
 * whose index passes a threshold derived from the left position.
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
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class StringDoubleWheelMain {


    /*
    * 通过这个类创建一个双列字符串的NumberPicker
    * */
    private Context context;
    private View parent;
    PopupWindow popupWindow;
    OnWheelDoubleChangedListener listener;
    /**
     * Passed back unchanged as the first argument of onDoubleChanged, so the caller can tell which
     * request the result answers.
     */
    int pick;
    private String selectedStr;
    private List<WheelCell> leftWcDate;//数据源左列
    List<WheelCell> rightWcDate;//数据源右列
    /**
     * These name lists are the very objects given to the adapters; the setters and the left scroll
     * handler clear and refill them in place instead of swapping in new lists.
     */
    private List<String> leftData = new ArrayList<String>();//wheel使用左列数据源
    List<String> rightData = new ArrayList<String>();//使用右列列数据源

    /*
    *当前页面屏幕宽度
    * */
    private int screenWidth;

    /**
     * popuwindow布局
     */
    private View popLayout;

    /**
     * 左列wheel布局
     */
    private WheelView wv_left;
    /**
     * 右列wheel布局
     */
    WheelView wv_right;
    /*
    * 左列使用的适配器
    * */
    private WheelCellArrayWheelAdapter leftWheelAdapter;
    /*
    * 右列使用的适配器
    **/
    WheelCellArrayWheelAdapter rightWheelAdapter;


    private LogSink log = LoggerFactory.getLogger(getClass());


    /**
     * @param context    以组件的身份添加到该activity中
     * @param parent     将该popupwindow设置在parent中的位置
     * @param pick       发出此请求的view的id
     * @param listener   回调接口
     */
    public StringDoubleWheelMain(Context context, View parent, int pick, OnWheelDoubleChangedListener listener) {

        this.context = context;
        this.parent = parent;
        this.listener = listener;
        this.pick = pick;
        this.selectedStr = "";

        // The context is cast to Activity to read the display size, so any other Context type
        // throws ClassCastException here; the width is in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        initNumberPopViews();

    }


    /**
     * 定义popupwindow上面的view
     */
    private void initNumberPopViews() {


        popLayout = View.inflate(context, R.layout.wheel_string_double_layout, null);
        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        showNumberPicker();

        //确定数字的clicklistener
        Button button_ok = (Button) popLayout.findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDoubleChanged(pick, getStringDoubleValue());
                popupWindow.dismiss();
            }
        });

    }


    public void dismissPopupWindow() {
        popupWindow.dismiss();
    }


    public PopupWindow getPopupWinddow() {
        return popupWindow;
    }

    /*
       * 在返回的数组中，左列（low）数据占第一位，右（high）的数据占第二位
       *
       * 当弹出String框时，用户做出了选择，他应该从wv_left和wv_right中分别选出来他使用的数据
        * */
    public ArrayList<WheelCell> getStringDoubleValue() {
        // Left matches go in first and right matches second, so index 0 is the left cell and index
        // 1 the right cell only when each name matches exactly one cell.
        ArrayList<WheelCell> temp = new ArrayList<WheelCell>();

        int lNum = wv_left.getCurrentItem();
        int rNum = wv_right.getCurrentItem();

        String lName = leftWheelAdapter.getItem(lNum);
        String rName = rightWheelAdapter.getItem(rNum);

        // Names are compared with equals against every cell, so duplicate names add each matching
        // cell and a missing name adds none; for example, left names A, B, C with the wheel on
        // item 1 yield the cell named B.
        for (WheelCell lWc : leftWcDate) {
            if (lWc.name.equals(lName)) {
                temp.add(lWc);
            }
        }
        for (WheelCell rWc : rightWcDate) {
            if (rWc.name.equals(rName)) {
                temp.add(rWc);
            }
        }
        return temp;
    }

    public View getView() {
        return parent;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Copies each cell's name in order into leftData, so wheel position n corresponds to
     * leftWcDate entry n; a null list throws NullPointerException.
     */
    public void setLeftWcDate(List<WheelCell> leftWcDate) {
        this.leftWcDate = leftWcDate;
        leftData.clear();
        for (WheelCell leftWc : leftWcDate) {
            leftData.add(leftWc.name);
        }
    }

    public void setPopupWinddow(PopupWindow popupWinddow) {
        this.popupWindow = popupWinddow;
    }

    /**
     * The full right list is kept because the left scroll handler filters from it every time, so
     * it must be set before the left wheel is scrolled.
     */
    public void setRightWcDate(List<WheelCell> rightWcDate) {
        this.rightWcDate = rightWcDate;
        rightData.clear();
        for (WheelCell rightWc : rightWcDate) {
            rightData.add(rightWc.name);
        }
    }

    public void setView(View view) {
        this.parent = view;
    }

    public void show() {

        popupWindow.update();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    public void showNumberPicker() {

        leftWheelAdapter = new WheelCellArrayWheelAdapter(leftData, leftData.size());
        rightWheelAdapter = new WheelCellArrayWheelAdapter(rightData, rightData.size());

        wv_left = (WheelView) popLayout.findViewById(R.id.num_1);
        wv_left.setAdapter(leftWheelAdapter);//设置"数字"的adapter
        // Both wheels start on the second entry, index 1, not on the first.
        wv_left.setCurrentItem(1);

        wv_right = (WheelView) popLayout.findViewById(R.id.num_2);
        wv_right.setAdapter(rightWheelAdapter);//设置"数字"的adapter
        wv_right.setCurrentItem(1);

        wv_left.addChangingListener(new OnWheelChangedListener() {
            // Holds the last index reported by onChanged and is read when scrolling stops; it
            // stays 0 if the wheel stops without any change.
            int newValueTemp;//左列滚动后的新值
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                newValueTemp = newValue;
            }

            @Override
            public void onFinishScroll(boolean isScrolling) {
                // Example: the left wheel stopping on position 3 gives i = 17, so right cells with
                // index 0, 17, 18 and up stay, while index 5 or 16 are dropped.
                int i = newValueTemp+14;//右列只保留index不小于该值的项
                rightData.clear();
                for (WheelCell rightWc : rightWcDate) {
                    if (rightWc.index==0||rightWc.index>=i){//保留不受级别限制的选项，如无限制，有待定
                        rightData.add(rightWc.name);
                    }
                }
                // The refilled list goes to the adapter, and the adapter is set again so the right
                // wheel redraws with the new names; the wheel then jumps to the first kept entry.
                rightWheelAdapter.setItems(rightData);
                wv_right.setAdapter(rightWheelAdapter);
                wv_right.setCurrentItem(0);
                wv_right.invalidate();
            }
        });

        wv_right.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
            @Override
            public void onFinishScroll(boolean isScrolling) {

            }
        });

        if (screenWidth <= 480) {
        } else {
        }
        // Both wheels use text size 32, whatever the measured screen width.
        wv_left.TEXT_SIZE = 32;
        wv_right.TEXT_SIZE = 32;
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

}
