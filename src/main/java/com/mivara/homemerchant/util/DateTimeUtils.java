/*
 * Converts between Date objects, epoch milliseconds and text in a fixed set of patterns, and
 * builds "how long ago" labels for display. Most parsing goes through the "yyyy-MM-dd HH:mm:ss"
 * pattern, which parseDateTime, compareDateStrings, the validity checks and the reformatting
 * helpers share. A parse failure comes back as null, as true or as the unchanged input, depending
 * on the method. formatRelative and formatRelativeTime both lead into formatRelativeTimeString,
 * which picks an Android string resource by elapsed seconds. formatSocialTime instead compares
 * calendar fields and builds Chinese labels itself. Each call builds its own SimpleDateFormat, so
 * no formatter instance is shared between threads and the class keeps no state.
 */
package com.mivara.homemerchant.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.mivara.homemerchant.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    /**
     * Orders two "yyyy-MM-dd HH:mm:ss" strings by their millisecond values and returns 1, -1 or 0.
     * A string that does not parse makes parseDateTime return null, and the getTime call then
     * throws NullPointerException.
     */
    public static int compareDateStrings(String s1, String s2) {
        long t1 = parseDateTime(s1).getTime();
        long t2 = parseDateTime(s2).getTime();
        if (t1 > t2) {
            return 1;
        }
        if (t1 < t2) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns null after printing the exception when the text does not match the year, month and
     * day pattern with its Chinese unit characters.
     */
    public static Date parseChineseDate(String s) {
        try {
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).parse(s);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String formatDateTime(Date d) {
        return formatDate(d, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Locale.CHINA fixes the language of any month or weekday names in fmt. The time zone is still
     * the device default.
     */
    public static String formatDate(Date d, String fmt) {
        return new SimpleDateFormat(fmt, Locale.CHINA).format(d);
    }

    /**
     * Tries an ISO form first, where Z expects a numeric offset such as +0800. It then tries the
     * mail/HTTP style form, whose English day and month names need Locale.US. It returns null when
     * neither form matches.
     */
    public static Date parseIsoDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA).parse(date);
        } catch (ParseException ex) {
            try {
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(date);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * Counts three cases as invalid: empty text, text that fails to parse, and a moment at or
     * before the Unix epoch. parse reads from the start of the string and ignores trailing
     * characters. Any other Throwable falls through to the final return true.
     */
    public static boolean isInvalidDateTime(String s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date dd = simpleDateFormat.parse(s);
            Timestamp now = new Timestamp(dd.getTime());
            // Parsing uses the device time zone, so in a zone east of UTC a local midnight on the
            // epoch day gives a negative value and counts as invalid.
            return now.getTime() <= 0;

        } catch (ParseException ex) {
            ex.printStackTrace();
            return true;
        } catch (Throwable ignored) {

        }
        return true;
    }
    /**
     * Same rules as isInvalidDateTime with the date-only pattern. A full date-time string also
     * passes, because parsing stops after the day and ignores the rest.
     */
    public static boolean isInvalidDate(String s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date dd = simpleDateFormat.parse(s);
            Timestamp now = new Timestamp(dd.getTime());
            return now.getTime() <= 0;

        } catch (ParseException ex) {
            ex.printStackTrace();
            return true;
        } catch (Throwable ignored) {

        }
        return true;
    }

    /**
     * Uses the pattern that parseDateTime reads, so its output can go straight back into
     * compareDateStrings.
     */
    public static String nowDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String nowShortDateTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    public static String formatChineseDate(Date d) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(d);
    }

    /**
     * Reformats a full date-time string to the 年月日 form and drops the time. Text that does not
     * parse is returned as given.
     */
    public static String toChineseDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return s;
        }
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
    }

    public static String nowFormatted(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static String todayMonthDay() {
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date());
    }

    /**
     * Keeps only the yyyy-MM-dd part of a full date-time string by parsing it and formatting it
     * again. Text that does not parse is returned unchanged.
     */
    public static String toDateOnly(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return s;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * refStamp must come from SystemClock.elapsedRealtime, which counts from boot and ignores
     * wall-clock changes, so a currentTimeMillis stamp would not compare. The 60L literal makes
     * the product a long: refLen 2 gives 7,200,000 ms.
     */
    public static boolean isTimeoutHours(long refStamp, int refLen) {
        long current = SystemClock.elapsedRealtime();
        return current - refStamp >= refLen * 60L * 60 * 1000;
    }

    /**
     * Passes through a string only because formatRelativeTimeString takes one; the value is parsed
     * straight back.
     */
    public static String formatRelativeTime(long date, Context ctx) {
        return formatRelativeTimeString(String.valueOf(date), ctx);
    }

    /**
     * datesrt must be epoch milliseconds as decimal text, or Long.parseLong throws
     * NumberFormatException. Elapsed seconds pick the label: 45 gives the moment string, 150 gives
     * minutes with 2, and 5400 gives hours with 1. From one day to under 365 days the time_date
     * pattern is used, and beyond that time_date_year. A future time gives a negative count and
     * the moment string.
     */
    public static String formatRelativeTimeString(String datesrt, Context ctx) {
        long then = Long.parseLong(datesrt);
        long sec = (System.currentTimeMillis() - then) / 1000;

        if (sec < 60) {
            return ctx.getString(R.string.time_moment);
        }
        if (sec >= 60 && sec < 60 * 60) {
            return String.format(ctx.getString(R.string.time_minute), sec / 60);
        }

        if (sec >= 3600 && sec < (24 * 60 * 60)) {
            return String.format(ctx.getString(R.string.time_hours), sec / 3600);
        }
        if (sec >= 86400 && sec < (365 * 24 * 60 * 60)) {
            // This is Android's DateFormat.format; it applies the resource pattern to the epoch
            // value in the device time zone.
            return DateFormat.format(ctx.getString(R.string.time_date), then).toString();
        }
        return DateFormat.format(ctx.getString(R.string.time_date_year), then).toString();
    }

    public static String formatSocialTime(Date date) {
        String result = "";
        // Whole minutes from date to now. Only the same-day, later-hour branch uses this value.
        long then = (System.currentTimeMillis() - date.getTime()) / 1000 / 60;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(System.currentTimeMillis());
        int c2Month = c2.get(Calendar.MONTH) + 1;
        int c2day = c2.get(Calendar.DAY_OF_MONTH);
        int c1month = c1.get(Calendar.MONTH) + 1;
        int c1day = c1.get(Calendar.DAY_OF_MONTH);
        int ye = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
        // Counts as yesterday only when both dates share a month and a year and today's day number
        // is one higher. Day 5 then day 6 matches, but a month's last day then the 1st falls
        // through to the month-day format.
        if (c1month == c2Month && c2day == c1day + 1 && ye - 0 == 0) {
            return "昨天" + getDayPeriod(c1.get(Calendar.HOUR_OF_DAY));
        }
        if (c1month == c2Month && c2day == c1day && ye - 0 == 0) {
            // On the same calendar day with no hour difference, clock minutes are counted, and
            // less than one gives the just-now label. A later hour uses elapsed minutes: 10:50 to
            // 11:20 gives "30分钟前", and 125 minutes gives 125/60 = 2, "2小时前". A negative hour
            // difference leaves the result empty.
            int hour = (c2.get(Calendar.HOUR_OF_DAY) - c1.get(Calendar.HOUR_OF_DAY));
            if (hour == 0) {
                int minus = c2.get(Calendar.MINUTE) - c1.get(Calendar.MINUTE);
                if (minus < 1) {
                    result = "刚刚";
                } else {
                    result = minus + "分钟前";
                }
            } else if (hour > 0) {
                if (then > 60) {
                    result = then / 60 % 60 + "小时前";

                } else {
                    result = then + "分钟前";
                }

            }

        } else if (ye - 0 == 0) {
            result = formatDate(date, "MM-dd");
        } else if (ye - 1 >= 0) {
            result = formatDate(date, "yyyy-MM-dd");
        }
        return result;
    }

    public static String formatRelative(Date date, Context ctx) {
        long then = date.getTime();
        return formatRelativeTime(then, ctx);
    }

    /**
     * The shared parser for "yyyy-MM-dd HH:mm:ss". It returns null after printing the exception
     * when the text does not match.
     */
    public static Date parseDateTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(s);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Splits a 0–23 hour into three labels: before 12 the first, 12 through 15 the second, 16 and
     * later the third. formatSocialTime appends this label to its yesterday label.
     */
    public static String getDayPeriod(int clock) {
        if (clock < 12) {
            return "早上";
        }
        if (clock >= 12 && clock < 16) {
            return "下午";
        }
        return "晚上";
    }
}
