/*
 * Builds a popup, shown at the bottom of a given view, with wheels for choosing a day and an hour
 * and minute, and reports the choice to an OnTimeChangedListener together with the pick value. The
 * constructor inflates the layout and wires the OK button. The first show() call fills the wheels
 * through showDateTimePicker, and later calls only redisplay the popup. The day wheel's index
 * selects from cellPublishDates, whose labels are copied into contentData in the same order. Call
 * setMeetingFinishTime before the first show(), because that is when the number of offered days is
 * computed.
 */
package com.cyvaza.date.widget.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TimeWheelPublishDate {
    
    /**
     * Static, so every instance shares these bounds, including the change showDateTimePicker makes
     * for the birth field.
     */
    private static int START_YEAR = 1890; 
    private static int END_YEAR = 2100; 
    
    PopupWindow popupWindow;    
    private Context context;
    private View parent;
    private View popLayout;
    /**
     * Guards show() so that the lists are filled only once; each extra run of showDateTimePicker
     * appends another set of cells.
     */
    private boolean isFirst = true;
    /**
     * When true, the OK click reports the value but leaves the popup open.
     */
    boolean dismissDisable;
    private int screenWidth;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    
    private String title;
    
    /**
     * Handed back unchanged as the first argument of onTimeChanged, and compared with
     * R.id.text_birth to pick the year bounds.
     */
    int pick;
    int dateTimeType = 0; // 0 means Date and time, 1 means just date, 2 means just time
    
    OnTimeChangedListener listener;
    
    /**
     * End date string passed to DateUtil.getDaysBetween with today to cap how many days are
     * offered.
     */
    protected String finishTime;
    
    /**
     * Labels for the day wheel, in the same order as cellPublishDates, so one wheel index
     * addresses both lists.
     */
    protected List<String> contentData = new ArrayList<String>();
    protected List<WheelCellPublishDate> cellPublishDates = new ArrayList<WheelCellPublishDate>();
    
    public TimeWheelPublishDate(Context context, View parent, int pick,
            int dateTimeType, OnTimeChangedListener listener, String title) {
        super();
        this.context = context;
        this.parent = parent;
        this.listener = listener;
        this.pick = pick;
        this.dateTimeType = dateTimeType;
        this.title = title;
        
        // The context must be an Activity, because the cast below throws a ClassCastException
        // otherwise; the screen width later chooses the wheel text size.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        initTimePopViews();
    }
    
    /**
     * Pads single digits with a leading zero, for example 7 gives "07" and 12 stays "12".
     */
    private String getTimeStr(int t) {
        String tStr = String.valueOf(t);
        return t < 10 ? "0" + t : tStr;
    }
    
    private void initDateTimePicker() {
        
    }
    
    public static int getEND_YEAR() {
        return END_YEAR;
    }
    
    public static int getSTART_YEAR() {
        return START_YEAR;
    }
    
    private void initTimePopViews() {
      
        // Only the title and the OK button are set up here; the wheels are filled later by
        // showDateTimePicker.
        popLayout = View.inflate(context, R.layout.wheel_publish_time_layout, null);
        popupWindow = new PopupWindow(popLayout, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        TextView textTitle = (TextView) popLayout.findViewById(R.id.text_time_title);
        textTitle.setText(title);
        Button btn_ok = (Button) popLayout.findViewById(R.id.button_ok);
        
        btn_ok.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Type 0 reports the full date and time, type 2 the hour and minute, type 1 getDate().
                if (dateTimeType == 0) {
                    listener.onTimeChanged(pick, getTime());
                } else if (dateTimeType == 2) {
                    listener.onTimeChanged(pick, getTimeStr(wv_hours.getCurrentItem()) + ":"
                            + getTimeStr(wv_mins.getCurrentItem()));
                } else {
                    listener.onTimeChanged(pick, getDate());
                }
                
                // Dismissal comes after the listener has been called, so the listener reads the
                // wheel state before the popup closes.
                if (!dismissDisable) {
                    popupWindow.dismiss();
                }
            }
        });
    }
    
    public static void setEND_YEAR(int end_year) {
        END_YEAR = end_year;
    }
    
    public static void setSTART_YEAR(int start_year) {
        START_YEAR = start_year;
    }
    
    public void dissmiss() {
        popupWindow.dismiss();
    }
    
    /**
     * Selected day as "yyyy-MM-dd", taken from the cell at the day wheel's index, or null if no
     * dates are available. The wheels are only assigned by showDateTimePicker.
     */
    public String getDate() {
        String date = null;
        if (cellPublishDates.size() > 0) {
            // The emptiness check above also keeps wv_day from being read before show() has
            // assigned it.
            WheelCellPublishDate publishDate = cellPublishDates.get(wv_day.getCurrentItem());
            StringBuffer sb = new StringBuffer();
            sb.append(publishDate.year).append("-").append(getTimeStr(publishDate.month))
                    .append("-").append(getTimeStr(publishDate.day));
            date = sb.toString();
        }
        return date;
    }

    public PopupWindow getPopupWinddow() {
        return popupWindow;
    }
    
    /**
     * Selected date and time as "yyyy-MM-dd HH:mm".
     * 
     * @return the time string, or null if no dates are available
     */
    public String getTime() {
        String time = null;
        if (cellPublishDates.size() > 0) {
            // Hour and minute come straight from the wheel indices, because those wheels run from
            // 0 to 23 and from 0 to 59.
            WheelCellPublishDate publishDate = cellPublishDates.get(wv_day.getCurrentItem());
            
            StringBuffer sb = new StringBuffer();
            
            sb.append(publishDate.year).append("-").append(getTimeStr(publishDate.month))
                    .append("-").append(getTimeStr(publishDate.day)).append(" ")
                    .append(getTimeStr(wv_hours.getCurrentItem())).append(":")
                    .append(getTimeStr(wv_mins.getCurrentItem()));
            time = sb.toString();
        }
        
        return time;
    }
    
    public View getView() {
        return parent;
    }
    
    public void setDismissDisable(boolean dismissDisable) {
        this.dismissDisable = dismissDisable;
    }
    
    public void setMeetingFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }
    
    public void setPopupWinddow(PopupWindow pw) {
        this.popupWindow = pw;
    }
    
    public void setView(View parent) {
        this.parent = parent;
    }
    
    public void show() {
        // showDateTimePicker appends to the lists, so it runs only on the first show.
        if (isFirst) {
            showDateTimePicker();
            isFirst = false;
        }
        popupWindow.update();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        
    }
    
    public void showDateTimePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        
        // Calendar.MONTH starts at 0, so 1 is added to get a month from 1 to 12.
        month = month + 1;
        // Maps DAY_OF_WEEK onto the weeks array, so Monday (2) becomes 0, and Sunday (1) becomes
        // -1, which the loops below wrap to 6.
        weekday = weekday - 2;
        
        // Builds today as "yyyy-MM-dd"; for example, month 3 and day 5 give "-03-05".
        String cDate = year + "-" + (month < 10 ? "0" + month : month) + "-"
                + (day < 10 ? "0" + day : day);
        
        // number of selectable days, at most 8
        int days = 8;
        try {
            // If finishTime is not after today, days drops to zero or below, the loops add no
            // cells and getDate returns null; if the call throws, days stays 8.
            days = (int) DateUtil.getDaysBetween(cDate, finishTime);
            if (days >= 8)
                days = 8;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // For the birth field the static bounds become 1910 up to the current year minus 18, which
        // changes them for every instance.
        if (pick == R.id.text_birth) {
            START_YEAR = 1910;
            END_YEAR = year - 18;
        }
        
        String[] months_big = {
                "1", "3", "5", "7", "8", "10", "12"
        };
        
        String[] months_little = {
                "4", "6", "9", "11"
        };
        // 判断大小月及是否闰年,用来确定"日"的数据
        List<String> list_big = Arrays.asList(months_big);
        List<String> list_little = Arrays.asList(months_little);
        wv_year = (WheelView) popLayout.findViewById(R.id.year);
        
        wv_month = (WheelView) popLayout.findViewById(R.id.month);
        
        wv_day = (WheelView) popLayout.findViewById(R.id.day);
        wv_day.setCyclic(false);
        // 判断大小月及是否闰年,用来确定"日"的数据
        int daysCount = 28;
        // daysCount is the length of the current month; a year divisible by 100 but not by 400
        // gets a 28-day February.
        if (list_big.contains(String.valueOf(month))) {
            daysCount = 31;
        } else if (list_little.contains(String.valueOf(month))) {
            daysCount = 30;
        } else {
            // 是否闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                daysCount = 29;
            else
                daysCount = 28;
        }
        
        String[] weeks = new String[] {
                context.getString(R.string.text_week_one),
                context.getString(R.string.text_week_two),
                context.getString(R.string.text_week_three),
                context.getString(R.string.text_week_four),
                context.getString(R.string.text_week_five),
                context.getString(R.string.text_week_six),
                context.getString(R.string.text_day)
        };
        
        // Takes this branch when the range runs past the end of the month, for example day 28 of a
        // 30-day month with days 8.
        if ((daysCount - day) < days) {
            for (int i = day; i <= daysCount; i++) {
                // Wraps the weekday index into 0 to 6 before it indexes the weeks array.
                int weekIndex = weekday;
                if (weekIndex < 0) {
                    weekIndex = 6;
                }
                if (weekIndex > 6) {
                    weekIndex = 0;
                }
                WheelCellPublishDate cell = new WheelCellPublishDate();
                cell.id = "" + i;
                cell.index = i;
                cell.name = context.getString(R.string.text_week) + weeks[weekIndex] + " "
                        + month + context.getString(R.string.text_month) + i
                        + context.getString(R.string.text_day);
                cell.year = year;
                cell.month = month;
                cell.day = i;
                cellPublishDates.add(cell);
                // Advances the weekday for the next cell; a value of 7 is wrapped to 0 on the next
                // pass.
                weekday = weekIndex + 1;
            }
            
            // the remaining days fall into the following month, which may be in the next year
            int nextMonth = month == 12 ? 1 : month + 1;
            int nextYear = month == 12 ? year + 1 : year;
            // Adds the rest of the range: in the example, the loop above adds days 28 to 30 (3
            // cells) and this one adds days 1 to 5, which makes 8.
            for (int i = 1; i < (days - (daysCount - day)); i++) {
                int weekIndex = weekday;
                if (weekIndex < 0) {
                    weekIndex = 6;
                }
                if (weekIndex > 6) {
                    weekIndex = 0;
                }
                WheelCellPublishDate cell = new WheelCellPublishDate();
                cell.id = "" + i;
                cell.index = i;
                cell.name = context.getString(R.string.text_week) + weeks[weekIndex] + " "
                        + nextMonth + context.getString(R.string.text_month) + i
                        + context.getString(R.string.text_day);
                cell.year = nextYear;
                cell.month = nextMonth;
                cell.day = i;
                cellPublishDates.add(cell);
                weekday = weekIndex + 1;
            }
            
        } else {
            // Here the whole range fits in the month, giving the days from day to day + days - 1.
            for (int i = day; i < (day + days); i++) {
                int weekIndex = weekday;
                if (weekIndex < 0) {
                    weekIndex = 6;
                }
                if (weekIndex > 6) {
                    weekIndex = 0;
                }
                WheelCellPublishDate cell = new WheelCellPublishDate();
                cell.id = "" + i;
                cell.index = i;
                cell.name = context.getString(R.string.text_week) + weeks[weekIndex] + "  "
                        + month + context.getString(R.string.text_month) + i
                        + context.getString(R.string.text_day);
                cell.year = year;
                cell.month = month;
                cell.day = i;
                cellPublishDates.add(cell);
                weekday = weekIndex + 1;
            }
        }
        
        // The first cell is always today, so its label is replaced with the today text.
        if (cellPublishDates.size() > 0) {
            WheelCellPublishDate date = cellPublishDates.get(0);
            date.name = context.getString(R.string.text_today);
        }
        
        for (WheelCellPublishDate cell2 : cellPublishDates) {
            contentData.add(cell2.name);
        }
        
        // The adapter gets the list size as its maximum length.
        wv_day.setAdapter(new WheelCellPublishDateAdapter<String>(contentData,contentData.size()));
        wv_day.setCurrentItem(0);
        
        wv_hours = (WheelView) popLayout.findViewById(R.id.hour);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        // Opens on the current hour and minute, while the day wheel opens on today.
        wv_hours.setCurrentItem(hour);
        
        wv_mins = (WheelView) popLayout.findViewById(R.id.mins);
        wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wv_mins.setCyclic(true);
        wv_mins.setCurrentItem(minute);
        
        // Type 1 hides the time wheels and type 2 hides the day wheel; type 0 keeps all of them
        // visible.
        if (dateTimeType == 1) {
            wv_hours.setVisibility(View.GONE);
            wv_mins.setVisibility(View.GONE);
        } else if (dateTimeType == 2) {
            wv_day.setVisibility(View.GONE);
            wv_hours.setVisibility(View.VISIBLE);
            wv_mins.setVisibility(View.VISIBLE);
        }
        
        // Screens 480 pixels wide or narrower get a smaller text size.
        wv_day.TEXT_SIZE = screenWidth <= 480 ? 28 : 34;
        wv_hours.TEXT_SIZE = screenWidth <= 480 ? 28 : 34;
        wv_mins.TEXT_SIZE = screenWidth <= 480 ? 28 : 34;
        
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 点击外边可消失
        popupWindow.setFocusable(true);// 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setTouchable(true);
        
    }
}
