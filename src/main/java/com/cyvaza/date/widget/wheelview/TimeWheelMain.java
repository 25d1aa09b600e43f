/*
 * Shows a popup anchored at the bottom of the screen with year, month, day, hour and minute
 * wheels, and reports the chosen value as a string. The constructor measures the screen, inflates
 * the layout and builds the wheels at the current date and time; the text_birth pick uses a
 * narrower year range and opens on its last year. Year and month change listeners rebuild the day
 * wheel so its length fits the month and the leap year. dateTimeType decides which wheels are
 * visible and which format the OK button sends to the listener with the pick id; dismissDisable
 * can keep the popup open after OK.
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
import android.widget.TextView;

import com.date.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 时间选择Main
 *
 */
public class TimeWheelMain {
    /**
     * Anchor view: show() attaches the popup to this view's window.
     */
    private View parent;
    PopupWindow popupWindow;
    private Context context;
    OnTimeChangedListener listener;
    /**
     * Passed back unchanged as the first argument of onTimeChanged; the text_birth id also
     * switches the year range.
     */
    int pick;
    
    /**
     * The default year range is static and shared by every instance. Each picker copies it when
     * created, and a birthday picker narrows only its own copy.
     */
    static int START_YEAR = 1890;
    private static int END_YEAR = 2100;
    /**
     * Per-instance range copied from the static defaults when the object is created; every year
     * index is offset by startYear.
     */
    private int startYear = START_YEAR;
    private int endYear = END_YEAR;
    /**
     * 年的wheel
     */
    WheelView wv_year;
    /**
     * 月的wheel
     */
    WheelView wv_month;
    /**
     * 日的wheel
     */
    WheelView wv_day;
    /**
     * 小时的wheel
     */
    private WheelView wv_hours;
    /**
     * 分钟的wheel
     */
    private WheelView wv_mins;
    /**
     * true时点击确定后不dismiss
     */
    boolean dismissDisable;
    
    /**
     * 0 同时显示时间和日期
     * 1显示日期 
     * 2显示时间
     */
    int dateTimeType = 0;
    /**
     * 当前页面屏幕宽度
     */
    private int screenWidth;
    
    /**
     * popuwindow布局
     */
    private View popLayout;
    /**
     * 标题
     */
    private String title;

    /**
     * @param context  当前最顶部的(并非父view)activity
     * @param parent   依附到哪一个view上
     * @param pick     需要选择的按钮
     * @param dateTimeType 是否要显示时间(时分)或日期(年月日)
     * @param listener 监听控件，当确定被点击时，就会触发这个控件的回调
     * @param title    标题
     */
    public TimeWheelMain(Context context, View parent, int pick, int dateTimeType, OnTimeChangedListener listener, String title) {
        this.context = context;
        this.parent = parent;
        this.listener = listener;
        this.pick = pick;
        this.dateTimeType =  dateTimeType;
        this.title = title;

        // Casting to Activity means any other Context type throws ClassCastException; the width in
        // pixels later picks the font size.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        initTimePopViews();
    }


    /**
     * 时间选择 滚动框
     */
    private void initTimePopViews() {

        popLayout = View.inflate(context, R.layout.wheel_time_layout, null);
        // The popup spans the full width and wraps the layout's height.
        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Builds the wheels before the title and OK button are set up, and needs popLayout and
        // popupWindow already assigned.
        showDateTimePicker();

        //设置标题
        ((TextView) popLayout.findViewById(R.id.text_time_title)).setText(title);
        Button button_ok = (Button) popLayout.findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 reports the full date and time, type 2 reports HH:mm, and any other type
                // reports getDate().
                if (dateTimeType == 0) {
                    listener.onTimeChanged(pick, getTime());
                } else if (dateTimeType == 2) {
                    listener.onTimeChanged(pick, getTimeStr(wv_hours.getCurrentItem()) + ":" + getTimeStr(wv_mins.getCurrentItem()));
                } else {
                    listener.onTimeChanged(pick, getDate());
                }
                // With setDismissDisable(true) the popup stays open after reporting, so the caller
                // can close it through dissmiss().
                if (!dismissDisable) {
                    popupWindow.dismiss();
                }
            }
        });
    }
    
    public void dissmiss(){
    	popupWindow.dismiss();
    }
    
    /**
     * Date only, as year-MM-DD: year index 5, month index 2 and day index 8 give startYear+5
     * followed by "-03-09".
     */
    public String getDate() {
        StringBuffer sb = new StringBuffer();
        sb.append((wv_year.getCurrentItem() + startYear)).append("-").append(getTimeStr(wv_month.getCurrentItem() + 1))
                .append("-").append(getTimeStr(wv_day.getCurrentItem() + 1));
        return sb.toString();
    }
    
    /**
     * Returns the shared static default, not this instance's endYear, which differs for the
     * text_birth picker.
     */
    public static int getEND_YEAR() {
        return END_YEAR;
    }

    public static int getSTART_YEAR() {
        return START_YEAR;
    }

    public PopupWindow getPopupWinddow() {
        return popupWindow;
    }

    /**
     * 获取完整时间字符串
     * 
     * @return
     */
    public String getTime() {
        // Same as getDate plus " HH:mm"; hour index 7 and minute index 5 add " 07:05".
        StringBuffer sb = new StringBuffer();
        sb.append((wv_year.getCurrentItem() + startYear)).append("-").append(getTimeStr(wv_month.getCurrentItem() + 1))
                .append("-").append(getTimeStr(wv_day.getCurrentItem() + 1)).append(" ")
                .append(getTimeStr(wv_hours.getCurrentItem())).append(":").append(getTimeStr(wv_mins.getCurrentItem()));
        return sb.toString();
    }
    
    /**
     * 个位补"0"
     * 
     * @param timeNum
     * @return
     */
    private String getTimeStr(int timeNum) {

        // Pads single digits only: 7 becomes "07", and 12 stays "12".
        String timeStr = String.valueOf(timeNum);
        if (timeNum < 10) {
            timeStr = "0" + timeStr;
        }
        return timeStr;
    }

    public View getView() {
        return parent;
    }

    public void setDismissDisable(boolean dismissDisable) {
        this.dismissDisable = dismissDisable;
    }

    public void setPopupWinddow(PopupWindow popupWinddow) {
        this.popupWindow = popupWinddow;
    }

    /**
     * Changes the shared default; only pickers constructed afterwards pick it up, and the
     * text_birth picker replaces both bounds anyway.
     */
    public static void setEND_YEAR(int nEND_YEAR) {
        END_YEAR = nEND_YEAR;
    }

    /**
     * Shared lower bound; like setEND_YEAR, it reaches only instances created later.
     */
    public static void setSTART_YEAR(int nSTART_YEAR) {
        START_YEAR = nSTART_YEAR;
    }
    
    public void setView(View view) {
        this.parent = view;
    }

    public void show() {

        popupWindow.update();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    

	public void showDateTimePicker() {
        // Every wheel starts at the moment of construction, as read from the default Calendar.
        Calendar calendar = Calendar.getInstance();
        int numYear = calendar.get(Calendar.YEAR);
        int numMonth = calendar.get(Calendar.MONTH);
        int numDay = calendar.get(Calendar.DAY_OF_MONTH);
        int numHour = calendar.get(Calendar.HOUR_OF_DAY);
        int numMinute = calendar.get(Calendar.MINUTE);

        if (pick == com.date.R.id.text_birth) {// 如果当前点击了生日日期，则菜单拉起时默认显示范围为14岁前
            // For the birthday field the range becomes 1910 through the current year minus 14, and
            // the wheel opens on the last year, endYear.
            startYear = 1910;
            endYear = numYear - 14;
        }

        // Months are compared as strings of the 1-based month number; February is in neither list
        // and falls through to the leap-year branch.
        final String[] bigmonth = "1_3_5_7_8_10_12".split("_");// 大月的下标值是确定的 1,3,5,7,8,10,12
        final String[] smallmonth = "4_6_9_11".split("_");// 小月的下标值是确定的4,6,9,11
        final List<String> bigList = Arrays.asList(bigmonth);
        final List<String> smallList = Arrays.asList(smallmonth);
        // 年
        wv_year = (WheelView) popLayout.findViewById(com.date.R.id.year);
        // Year index 0 is startYear, so an index converts back to a year by adding startYear, as
        // getDate and the listeners do.
        wv_year.setAdapter(new NumericWheelAdapter(startYear, endYear));// 设置"年"的显示数据
        // The year, month, day, hour and minute wheels all wrap around when scrolled past either
        // end.
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel(context.getString(com.date.R.string.text_year));// 添加文字
        if (pick == com.date.R.id.text_birth) {
            wv_year.setCurrentItem(endYear - startYear);
        } else {
            // With the default range the current year lands at index numYear - 1890, provided it
            // lies between START_YEAR and END_YEAR.
            wv_year.setCurrentItem(numYear - startYear);// 初始化时显示的数据
        }
        
        // 月
        wv_month = (WheelView) popLayout.findViewById(com.date.R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel(context.getString(com.date.R.string.text_month));
        // Calendar.MONTH is 0-based, which matches index 0 showing month 1.
        wv_month.setCurrentItem(numMonth);

        // 日
        wv_day = (WheelView) popLayout.findViewById(com.date.R.id.day);
        wv_day.setCyclic(true);

        // 判断大小月及是否闰年,用来确定"日"的数据
        if (bigList.contains(String.valueOf(numMonth + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        }
        else if (smallList.contains(String.valueOf(numMonth + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        }
        else {
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400, so 2000
            // gives 29 days and 1900 gives 28.
            if ((numYear % 4 == 0 && numYear % 100 != 0) || numYear % 400 == 0){
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            }
            else {
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }

        wv_day.setLabel(context.getString(com.date.R.string.text_day));
        // The day wheel shows 1 first, so day d sits at index d - 1.
        wv_day.setCurrentItem(numDay - 1);

        // 时
        wv_hours = (WheelView) popLayout.findViewById(com.date.R.id.hour);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        wv_hours.setLabel(context.getString(com.date.R.string.text_hour));
        wv_hours.setCurrentItem(numHour);

        // 分
        wv_mins = (WheelView) popLayout.findViewById(com.date.R.id.mins);
        // Only the minute wheel gets a "%02d" display format; reported hours and minutes are
        // padded by getTimeStr either way.
        wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wv_mins.setCyclic(true);
        wv_mins.setLabel(context.getString(com.date.R.string.text_minute));
        wv_mins.setCurrentItem(numMinute);

        // Type 1 hides hour and minute, type 2 shows only hour and minute, and type 0 leaves the
        // layout's visibility as it is.
        if (dateTimeType == 1) {
            wv_hours.setVisibility(View.GONE);
            wv_mins.setVisibility(View.GONE);
        }
        else if (dateTimeType == 2) {
            wv_year.setVisibility(View.GONE);
            wv_month.setVisibility(View.GONE);
            wv_day.setVisibility(View.GONE);
            wv_hours.setVisibility(View.VISIBLE);
            wv_mins.setVisibility(View.VISIBLE);
        }

        // 添加"年"监听
        OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The new year and the month currently shown decide the day count; for example,
                // moving to a leap year while February is shown gives days 1 to 29.
                int year_num = newValue + startYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (bigList.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                }
                else if (smallList.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                }
                else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }

            @Override
            public void onFinishScroll(boolean isScrolling) {

            }
        };
        wv_year.addChangingListener(wheelListenerYear);

        // 添加"月"监听
        OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Here the new month and the year currently shown decide the day count; April
                // gives days 1 to 30 whatever the year.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (bigList.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                }
                else if (smallList.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                }
                else {
                    if (((wv_year.getCurrentItem() + startYear) % 4 == 0 && (wv_year.getCurrentItem() + startYear) % 100 != 0)
                            || (wv_year.getCurrentItem() + startYear) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }

            @Override
            public void onFinishScroll(boolean isScrolling) {

            }
        };
        wv_month.addChangingListener(wheelListenerMonth);

        // 根据屏幕宽度来指定选择器字体的大小
        int TEXT_SIZE;
        // Screens up to 480 pixels wide get size 28 and wider ones 34, applied to all five wheels
        // below.
        if (screenWidth <= 480) {
        	TEXT_SIZE = 28;
        } else {
        	TEXT_SIZE = 34;
        }
        wv_day.TEXT_SIZE =TEXT_SIZE;
        wv_hours.TEXT_SIZE = TEXT_SIZE;
        wv_mins.TEXT_SIZE = TEXT_SIZE;
        wv_month.TEXT_SIZE = TEXT_SIZE;
        wv_year.TEXT_SIZE = TEXT_SIZE;

		// The popup is made focusable and touchable, also outside its bounds, with a background
		// drawable set; show() then places it at the bottom center of parent's window.
		popupWindow.setAnimationStyle(com.date.R.style.PopupAnimation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
    }
}
