/*
 * Date and duration helpers for diaries and calendars. They parse and format dates in the default
 * locale and build readable durations from unit string resources. formatDurationBetween parses a
 * diary's start and end times, formatMillis splits the difference into days, hours and minutes,
 * and formatDuration joins the non-zero parts. isWithinRange and clampToRange share a lower bound
 * of the year 2018 and a month index picked by AppUtils.isDebuggable.
 */
package app.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.model.Diary;
import jp.quameto.anitrip.R;

public class DateUtils {
    public static boolean isBeforeMonth(Calendar lhs, Calendar rhs) {
        // Combines the year and the zero-based month into one sortable number, so month 11 of 2018
        // is 201811 and month 0 of 2019 is 201900; the day is ignored.
        int rhsMonth = rhs.get(Calendar.YEAR) * 100 + rhs.get(Calendar.MONTH);
        int lsbMonth = lhs.get(Calendar.YEAR) * 100 + lhs.get(Calendar.MONTH);

        return lsbMonth < rhsMonth;
    }

    public static boolean isWithinRange(@NonNull Context context, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        int LAST_MONTH = AppUtils.isDebuggable(context) ? 7 : 9;

        // Returns false before 2018, and for 2018 months up to and including the bound, which is
        // index 7 in debuggable builds and 9 otherwise. With the bound at 9, month 10 of 2018 is
        // inside the range.
        return !((year < 2018) || (year == 2018 && month <= LAST_MONTH));
    }

    @NonNull
    public static String formatDuration(@NonNull Context context, long days, long hours, long minutes) {
        if (days == 0 && hours == 0 && minutes == 0) {
            return "0" + context.getString(R.string.textview_duration_unit_minute);
        }

        String duration = "";
        // Each unit is added only when it is positive, so negative parts are dropped. For example,
        // 1 day, 0 hours and 5 minutes gives "1" plus the day unit, then "5" plus the minute unit.
        if (0 < days) {
            duration += days + context.getString(R.string.textview_duration_unit_day);
        }
        if (0 < hours) {
            duration += hours + context.getString(R.string.textview_duration_unit_hour);
        }
        if (0 < minutes) {
            duration += minutes + context.getString(R.string.textview_duration_unit_minute);
        }

        return duration;
    }

    @NonNull
    public static String formatDurationBetween(@NonNull Context context, @NonNull Diary diary) {
        String strStartTime = diary.getStartTime();
        String strEndTime = diary.getEndTime();

        Date startTime = parseDate(strStartTime, "yyyy/MM/dd HH:mm:ss");
        Date endTime = parseDate(strEndTime, "yyyy/MM/dd HH:mm:ss");

        // If either time is missing or does not match the strict "yyyy/MM/dd HH:mm:ss" pattern,
        // the result is the zero-minute text and no exception is thrown.
        if (startTime == null || endTime == null) {
            return "0" + context.getString(R.string.textview_duration_unit_minute);
        }

        long millis = endTime.getTime() - startTime.getTime();

        return formatMillis(context, millis);
    }

    @NonNull
    public static String formatMillis(@NonNull Context context, long millis) {
        String duration;

        // Any span under 30 seconds, negative spans included, shows as zero minutes.
        if (millis < 30 * 1000) {
            return "0" + context.getString(R.string.textview_duration_unit_minute);
        } else {
            long days = millis / (1000 * 60 * 60 * 24);
            long hours = millis % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
            long minutes = millis % (1000 * 60 * 60) / (1000 * 60);
            // A leftover of 30 seconds or more rounds the minute up.
            if (30 <= (millis % (1000 * 60)) / 1000) {
                minutes += 1;
            }

            // With no days or hours, a rounded-up 60 is not carried, so 59 min 30 s prints as 60
            // minutes. Otherwise 1 h 59 min 45 s carries to 2 hours, and 23 h 59 min 30 s carries
            // to 1 day.
            if (days == 0 && hours == 0) {
                duration = formatDuration(context, days, hours, minutes);
            } else {
                if (minutes == 60) {
                    hours += 1;
                    minutes = 0;
                    if (hours == 24) {
                        days += 1;
                        hours = 0;
                    }
                }
                duration = formatDuration(context, days, hours, minutes);
            }

            return duration;
        }
    }

    @NonNull
    public static String formatRelativeTime(@NonNull Context context, long seconds) {
        long millis = 1000 * seconds;

        long days = millis / (1000 * 60 * 60 * 24);
        // A month is counted as 30 days, so 65 days reports 2 months. Under one day the method
        // falls back to whole hours, then to whole minutes, which can be 0.
        if (30 <= days) {
            long month = days / 30;
            return context.getString(R.string.textview_date_unit_month, month);
        } else if (1 <= days) {
            return context.getString(R.string.textview_date_unit_day, days);
        } else {
            long hours = millis / (1000 * 60 * 60);
            if (1 <= hours) {
                return context.getString(R.string.textview_date_unit_hour, hours);
            } else {
                long minutes = millis / (1000 * 60);
                return context.getString(R.string.textview_date_unit_minute, minutes);
            }
        }

    }

    @Nullable
    public static Date parseDate(@Nullable String date) {
        return parseDate(date, "yyyy/MM/dd");
    }

    @Nullable
    public static Date parseDate(@Nullable String date, @Nullable String format) {
        if (date == null || date.isEmpty()) {
            return null;
        }

        if (format == null || format.isEmpty()) {
            format = "yyyy/MM/dd";
        }

        DateFormat add_f_fmt = new SimpleDateFormat(format, Locale.getDefault());
        // Strict parsing rejects out-of-range fields, so "2018/02/30" returns null instead of
        // rolling over into March.
        add_f_fmt.setLenient(false);
        Date add_date;
        try {
            add_date = add_f_fmt.parse(date);
        } catch (ParseException e) {
            return null;
        }
        return add_date;
    }

    @Nullable
    public static String formatDate(@Nullable Calendar calendar) {
        return formatDate(calendar, null);
    }

    @Nullable
    public static String formatDate(@Nullable Calendar calendar, @Nullable String format) {
        if (calendar == null) {
            return null;
        }

        return formatDate(calendar.getTime(), format);
    }

    @Nullable
    public static String formatDate(@Nullable Date date) {
        return formatDate(date, null);
    }

    @Nullable
    public static String formatDate(@Nullable Date date, @Nullable String format) {
        if (date == null) {
            return null;
        }

        if (format == null || format.isEmpty()) {
            format = "yyyy/MM/dd";
        }

        DateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setLenient(true);
        return sdf.format(date);
    }

    public static void clampToRange(@NonNull Context context, @NonNull Calendar calendar, Calendar lastAvailableDate) {
        // Caps the date at lastAvailableDate first, then raises any earlier date to the 2018 bound
        // month. Because the floor runs second, it wins when lastAvailableDate is itself before
        // the bound. Only the year and month change; years after 2018 are left untouched.
        if (calendar.compareTo(lastAvailableDate) > 0) {
            calendar.setTimeInMillis(lastAvailableDate.getTimeInMillis());
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        int LAST_MONTH = AppUtils.isDebuggable(context) ? 7 : 9;

        if (year < 2018) {
            year = 2018;
            month = LAST_MONTH;
        } else if (year == 2018) {
            month = Math.max(month, LAST_MONTH);
        }

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
    }
}
