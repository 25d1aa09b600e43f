/*
 * Shows a popup anchored at the bottom of the screen with one string wheel, and reports the chosen
 * position. The constructor builds everything only for a non-empty list: it measures the screen,
 * inflates the layout, builds the wheel at a default position and wires the OK button. The OK
 * button passes the pick id and getNumber() to the listener, then closes the popup.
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

public class StringSingleWheelMain {


    private Context context;
    private View parent;
    PopupWindow popupWindow;
    OnNumberChangedListener listener;
    /**
     * Passed back unchanged as the first argument of onNumberChanged.
     */
    int pick;
    private String numstr;
    private List<String> data;

    /*
    *当前页面屏幕宽度
    * */
    private int screenWidth;

    /**
     * popuwindow布局
     */
    private View popLayout;

    private WheelView wv_num_1;


    /**
     * @param context  当前最顶部的(并非父view)activity
     * @param parent   依附到哪一个view上
     * @param pick     需要选择的按钮
     * @param data      数据源
     * @param numstr   默认选择项的值
     * @param listener 监听控件，当确定被点击时，就会触发这个控件的回调
     */
    public StringSingleWheelMain(Context context, View parent, int pick,List<String> data ,String numstr, OnNumberChangedListener listener) {

        this.context = context;
        this.parent = parent;
        this.listener = listener;
        this.pick = pick;
        this.numstr = numstr;
        this.data = data;

        // With an empty list nothing is built and popupWindow and the wheel stay null, so show,
        // getPopupWinddow and the OK flow need non-empty data.
        if (data.size()!=0){
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            initNumberPopViews();
        }
    }


    //滚动框
    private void initNumberPopViews() {

        popLayout = View.inflate(context, R.layout.wheel_string_layout, null);
        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The wheel is built before the OK button is wired, and both are found in the popLayout
        // inflated just above.
        showNumberPicker();

        Button button_ok = (Button) popLayout.findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNumberChanged(pick, getNumber());
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Returns the selected position as text, not the item itself: the third entry gives "2".
     */
    public String getNumber() {

        return wv_num_1.getCurrentItem()+"";
    }

    public PopupWindow getPopupWinddow() {
        return popupWindow;
    }

    public View getView() {
        return parent;
    }

    public void setPopupWinddow(PopupWindow popupWinddow) {
        this.popupWindow = popupWinddow;
    }


    public void setView(View view) {
        this.parent = view;
    }

    public void show() {

        popupWindow.update();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }




    public void showNumberPicker(){

        // The default is the middle position by integer division: both 5 items and 4 items give 2.
        int curNum = data.size() / 2;//默认选中中间一项
        WheelCellArrayWheelAdapter<String> wheelCellArrayWheelAdapter=new WheelCellArrayWheelAdapter<String>(data,data.size());

        if(numstr!=null&&!numstr.equals("")){
            //有默认值时，取小数点前的整数部分作为当前项
            String[] temparray = numstr.split("\\.");
            if(temparray.length>1){
                curNum = Integer.valueOf(temparray[0]);
                Integer.valueOf(temparray[1]).intValue();
            }
            else if(temparray.length==1){
                curNum = Integer.valueOf(temparray[0]);
            }

        }

        wv_num_1 = (WheelView) popLayout.findViewById(R.id.num_1);
        wv_num_1.setAdapter(wheelCellArrayWheelAdapter);//设置"数字"的adapter

        wv_num_1.setCurrentItem(curNum);

        wv_num_1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
            @Override
            public void onFinishScroll(boolean scrolling) {

            }
        });

        if (screenWidth <= 480) {
        } else {
        }
        // Text size is fixed at 32, whatever the measured width.
        wv_num_1.TEXT_SIZE=32;

        // The popup is made focusable and touchable, also outside its bounds, with a background
        // drawable set.
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

    }

}
