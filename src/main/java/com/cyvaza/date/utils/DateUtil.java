/*
 * Converts between dates, epoch milliseconds and text, mostly in the "yyyy-MM-dd HH:mm:ss" and
 * "yyyy-MM-dd" layouts, and builds display labels from Android string resources. Parsing goes
 * through parseDate, which yields null on failure, or parseMillis, which throws ParseException;
 * the label methods catch that and return an empty string. Every call builds its own
 * SimpleDateFormat and uses the device clock and default time zone. Several helpers slice fixed
 * character positions, so they need zero-padded input in these layouts.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.provider.Settings;

import com.date.R;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: DateUtil
 * @Description: 日期时间转换工具
 */
public class DateUtil {
    private static LogSink log = LoggerFactory.getLogger(DateUtil.class);

    /**
     * Works through text: today's date is shifted by addDaysToDate, split on '-', and written back
     * into a Calendar (month minus 1 because Calendar months start at 0). Only year, month, date
     * and hour are set, so minutes, seconds and milliseconds keep the current clock's values; at
     * 09:15:30 an offset of 1 gives tomorrow at 12:15:30.
     */
    public static long getMillisAtDayOffset(int offset) {
        String nowDate = getTodayDate();
        nowDate = DateUtil.addDaysToDate(nowDate, offset);
        String[] datePart = nowDate.split("-");

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, new Integer(datePart[0]));
        cal.set(Calendar.MONTH, new Integer(datePart[1]) - 1);
        cal.set(Calendar.DATE, new Integer(datePart[2]));
        cal.set(Calendar.HOUR_OF_DAY, 12);
        return cal.getTimeInMillis();
    }

    /**
     * Parses in the default time zone and throws ParseException for text not in the full date-time
     * layout.
     */
    public static long parseMillis(String dateTime) throws ParseException {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = format.parse(dateTime);
        return date.getTime();
    }

    public static String getNowDateTime() {
        return formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 根据传入的时间，计算星座
     *
     * @param month
     * @param day
     * @return String       星座
     */
    public static String getZodiacSign(int month, int day) {
        // The table lookup below needs month in 1 to 12, or the edge-day array index is out of
        // range.
        String sign;
        String[] zodiacArr = {"魔羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};
        // zodiacArr has 13 entries, with index 0 and 12 holding the same sign, so the year wraps
        // at both ends; each edge day is the last day of a month that still belongs to the
        // previous sign.
        int[] constellationEdgeDay = {20, 18, 20, 20, 20, 21, 22, 22, 22, 22, 21, 21};

        // These four month/day pairs are answered directly and take precedence over the table;
        // month 10, day 23 would otherwise pass edge day 22 and resolve to index 10.
        if (month == 10 && day == 23) {
            sign = "天秤座";
        } else if (month == 2 && day == 19) {
            sign = "水瓶座";
        } else if (month == 5 && day == 21) {
            sign = "金牛座";
        } else if (month == 11 && day == 22) {
            sign = "天蝎座";
        } else {
            // A day on or before the edge moves back one index. Example: month 1, day 15 is not
            // past edge 20, so month becomes 0 and index 0 is used; month 1, day 25 stays at index
            // 1; month 12, day 25 passes edge 21 and uses index 12.
            if (day <= constellationEdgeDay[month - 1]) {
                month = month - 1;
            }
            if (month >= 0) {
                sign = zodiacArr[month];
            } else {
                sign = zodiacArr[11];
            }
        }
        return sign;
    }

    public static String formatDateOffset(int dayOffset, String pattern) {
        // Adds fixed 24-hour steps to the current instant rather than calendar days; the 1000L
        // literal makes the product long, so large offsets do not overflow int.
        long dayToTime = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * dayOffset;// 获得目标日期的毫秒数

        Date dayToDate = new Date(dayToTime);
        return new SimpleDateFormat(pattern).format(dayToDate);
    }

    public static String formatDateTime(long milis) {
        Date date = new Date(milis);

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String getTimeFormatSetting(Context context) {
        // 系统的12/24小时制设置
        String checkTimeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // The system setting lookup returns null when the value has never been set.
        return checkTimeFormat;
    }

    public static String getRelativeTime(Context context, long mills) {
        // Round-trips through text, so milliseconds are dropped before the relative label is
        // computed.
        return getRelativeTimeText(formatDateTime(mills), context);
    }

    /**
     * @param datetime
     * @param context
     * @return String
     * @Description: 计算剩余时间
     */
    public static String getRemainingTime(Context context, String datetime) {
        String outStr = "";
        try {
            long retu = parseMillis(datetime);
            // Whole minutes until the given time, truncated toward zero; a time already past gives
            // a negative count, which falls into the minutes branch. Example: 90 minutes ahead
            // gives 1 plus the hour label, 3000 minutes gives 2 plus the day label.
            long diff = (retu - System.currentTimeMillis()) / 1000 / 60;
            if (diff < 60) {
                outStr = diff + context.getString(R.string.owner_date_time_minute);
            } else {
                if (diff / 60 < 24) {
                    outStr = (diff / 60) + context.getString(R.string.owner_date_time_hour);
                } else {
                    outStr = (diff / 60 / 24) + context.getString(R.string.owner_date_time_day);
                }
            }

        } catch (ParseException e) {
            log.error("DateUtil.DateConvertMills error ", e);
        }
        return outStr;
    }

    /**
     * @param beforeTime
     * @param afterTime
     * @param context
     * @return String
     * @Description: 计算时间差
     */
    public static String getTimeDifference(Context context, String beforeTime, String afterTime) {
        String outStr = "";
        try {
            // A null or empty end time means the current time.
            if (afterTime == null || afterTime.length() == 0) {
                afterTime = getNowDateTime();
            }
            Date afterDate = parseDate(afterTime, "yyyy-MM-dd HH:mm:ss");
            Date beforeDate = parseDate(beforeTime, "yyyy-MM-dd HH:mm:ss");
            // Any unparsable input leaves a null Date here, and the resulting exception is caught
            // below, giving an empty string.
            long sub = afterDate.getTime() - beforeDate.getTime();
            StringBuffer sb = new StringBuffer();

            // Long division truncates before Math.floor sees the value. Example: 26 h 30 min gives
            // day 1, the remainder gives hour 2, and the text is "1" plus the day label and "2"
            // plus the hour label.
            int day = (int) Math.floor(sub / (24 * 3600 * 1000));
            if (day >= 0) {
                sb.append(day).append(context.getString(R.string.text_day_1));
            }

            sub = sub % (24 * 3600 * 1000);
            int hour = (int) Math.floor(sub / (3600 * 1000));
            if (hour >= 0) {
                sb.append(hour).append(context.getString(R.string.text_hour_1));
            }

            sub = sub % (3600 * 1000);
            int min = (int) Math.ceil(sub / (60 * 1000));
            outStr = sb.toString();

        } catch (Exception e) {
            log.error("DateUtil.getTimeDifference error ", e);
        }
        return outStr;
    }

    public static String addDaysToDate(String datestr, int dayOffset) {
        Date nowDate = parseDate(datestr, "yyyy-MM-dd");

        Calendar dayTo = Calendar.getInstance();// 获取目标日期
        dayTo.setTime(nowDate);
        // Calendar arithmetic rolls over month and year ends, so day 31 of month 1 plus 1 becomes
        // day 1 of month 2; the input must parse as "yyyy-MM-dd".
        dayTo.add(Calendar.DAY_OF_MONTH, dayOffset);
        return formatDate(dayTo.getTime(), "yyyy-MM-dd");
    }

    public static String getFriendlyTime(String time, Context context) {
        String outStr = "";
        try {
            int nowTime = 0;

            // The year is read from the first four characters and used only for the
            // older-than-a-week case; only ParseException is caught, so input shorter than the
            // layout throws from substring or parseInt to the caller.
            nowTime = Integer.parseInt(time.substring(0, 4));

            long retu = parseMillis(time);
            // Elapsed whole minutes; future times give a negative count and so get the "right now"
            // label. Example: 3 days ago is 4320 minutes, which reaches the day branch and gives
            // "3" plus the days-before label.
            long diff = (System.currentTimeMillis() - retu) / 1000 / 60;
            if (diff < 30) {
                outStr = context.getString(R.string.text_rightnow);
            } else {
                if (diff < 60) {
                    outStr = diff + context.getString(R.string.text_minuteBefore);
                } else {
                    if (diff / 60 < 24) {
                        outStr = (diff / 60) + context.getString(R.string.text_hourBefore);
                    } else {
                        if ((diff / 60 / 24) < 7) {
                            outStr = (diff / 60 / 24) + context.getString(R.string.text_dayBefore);
                        } else {
                            Calendar calendar = Calendar.getInstance();

                            int year = calendar.get(Calendar.YEAR);

                            // Entries older than a week keep the year only when it differs from
                            // the current year: full "yyyy-MM-dd" for earlier years, "MM-dd"
                            // otherwise.
                            if (nowTime < year) {
                                outStr = time.substring(0, 10);
                            } else {
                                outStr = time.substring(5, 10);
                            }
                        }
                    }
                }
            }
        } catch (ParseException e) {
            log.error("DateUtil.DateConvertMills error ", e);
        }
        return outStr;
    }

    public static String formatCalendarDate(Calendar c) {
        return formatDate(c.getTime(), "yyyy-MM-dd");
    }

    public static String formatDate(Date date, String formatStr) {
        return new SimpleDateFormat(formatStr).format(date);
    }

    public static boolean isSameDay(String t1, String t2) {
        Date d1 = parseDate(t1, "yyyy-MM-dd HH:mm:ss");
        Date d2 = parseDate(t2, "yyyy-MM-dd HH:mm:ss");
        // Both times must parse in the full layout; only their local calendar day parts are
        // compared, so the clock times do not matter.
        return formatDate(d1, "yyyy-MM-dd").equals(formatDate(d2, "yyyy-MM-dd"));
    }

    public static String getTodayDate() {
        return formatCalendarDate(Calendar.getInstance());
    }

    public static String getMonthDay(String time) {
        int month = 0;
        int day = 0;
        // Month and day are parsed as numbers and padded back to two digits, so well-formed input
        // returns its own "MM-dd" slice; non-digits throw NumberFormatException.
        month = Integer.parseInt(time.substring(5, 7));
        day = Integer.parseInt(time.substring(8, 10));
        String tempMonth = String.valueOf(month);
        String tempDay = String.valueOf(day);
        if (month < 10) {
            tempMonth = "0" + month;
        }
        if (day < 10) {
            tempDay = "0" + day;
        }
        return tempMonth + "-" + tempDay;
    }

    /**
     * Same thresholds as getFriendlyTime, but anything a week or older gets one fixed resource
     * label instead of a date.
     */
    public static String getRelativeTimeText(String timeStr, Context context) {
        String outStr = "";
        try {
            long retu = parseMillis(timeStr);
            long diff = (System.currentTimeMillis() - retu) / 1000 / 60;
            if (diff < 30) {
                outStr = context.getString(R.string.text_rightnow);
            } else {
                if (diff < 60) {
                    outStr = diff + context.getString(R.string.text_minuteBefore);
                } else {
                    if (diff / 60 < 24) {
                        outStr = (diff / 60) + context.getString(R.string.text_hourBefore);
                    } else {
                        if ((diff / 60 / 24) < 7) {
                            outStr = (diff / 60 / 24) + context.getString(R.string.text_dayBefore);
                        } else {
                            outStr = context.getString(R.string.text_dayAfter);
                        }
                    }
                }
            }

        } catch (ParseException e) {
            log.error("DateUtil.DateConvertMills error ", e);
        }
        return outStr;
    }

    /**
     * 按给定格式解析日期，失败时返回null
     */
    public static Date parseDate(String datetime, String format) {
        Date date = null;
        try {
            DateFormat formatter = new SimpleDateFormat(format);
            // DateFormat.parse reads from the start of the text and may ignore trailing
            // characters; any failure, including null input, is swallowed and returns null.
            date = formatter.parse(datetime);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * This method is to get days
     *
     * @param fDate
     * @param oDate
     * @return
     */
    public static double getDaysBetween(String fDate, String oDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate = sdf.parse(fDate);
        Date endDate = sdf.parse(oDate);
        // The long division happens before conversion to double, so the result is always a whole
        // number of days, with any partial day dropped.
        return (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);
    }

    public static String getOneYearAgo() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR) - 1;
        // Calendar is lenient by default, so on day 29 of month 2 the year before becomes day 1 of
        // month 3.
        c.set(Calendar.YEAR, year);
        return formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String getMonthDayTime(String time) {
        int month = 0, day = 0;
        String hour, minute;
        month = Integer.parseInt(time.substring(5, 7));
        day = Integer.parseInt(time.substring(8, 10));
        // Characters 11 to 16 are the "HH:mm" part, so the seconds are dropped.
        hour = time.substring(11, 16);

        String tempMonth = String.valueOf(month);
        String tempDay = String.valueOf(day);
        if (month < 10) {
            tempMonth = "0" + month;
        }
        if (day < 10) {
            tempDay = "0" + day;
        }
        return tempMonth + "-" + tempDay + " " + hour;
    }

    public static String getDayLabel(String time, Context context) {
        String outStr = "";

        int nowYear = 0, nowMonth = 0, nowDay = 0, year = 0, month = 0, day = 0;
        year = Integer.parseInt(time.substring(0, 4));
        month = Integer.parseInt(time.substring(5, 7));
        day = Integer.parseInt(time.substring(8, 10));
        String nowTime = getNowDateTime();
        nowYear = Integer.parseInt(nowTime.substring(0, 4));
        nowMonth = Integer.parseInt(nowTime.substring(5, 7));
        nowDay = Integer.parseInt(nowTime.substring(8, 10));
        // Fields are compared as numbers from the text. Yesterday is only recognized within the
        // same month, so the last day of the previous month shows as a date; future days in the
        // same month also show as a date.
        if (year == nowYear) {
            if (nowMonth == month) {
                if ((nowDay - day) == 0) {
                    outStr = "今天";
                } else {
                    if ((nowDay - day) == 1) {
                        outStr = "昨天";
                    } else {
                        outStr = time.substring(0, 10);
                    }
                }
            } else {
                outStr = time.substring(0, 10);
            }
        } else {
            outStr = time.substring(0, 10);
        }

        return outStr;
    }

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    public static String getZodiacOfDate(String dateStr) {
        String constellationStr;
        // Only the part before the first space is used, split on '-', with the second and third
        // fields taken as month and day; a single space is returned when the check fails.
        if (StringUtils.isValid(dateStr)) {
            String[] datas = dateStr.split(" ");
            dateStr = datas[0];
            String[] subDatas = dateStr.split("-");
            constellationStr = DateUtil.getZodiacSign(Integer.valueOf(subDatas[1]), Integer.valueOf(subDatas[2])); // 把时间日期传入方法中计算星座

        } else {
            constellationStr = " ";
        }
        return constellationStr;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 显示到分钟，无法解析时原样返回
     */
    public static String formatTime(String time) {
        Date date = parseDate(time, "yyyy-MM-dd HH:mm:ss");
        return date == null ? time : formatDate(date, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(String time, Context context) {
        // Forwards to getFriendlyTime and getNowDateTime, so these overloads behave exactly like
        // them.
        return getFriendlyTime(time, context);
    }

    public static String getCurrentTime() {
        return getNowDateTime();
    }
}
