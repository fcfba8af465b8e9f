/*
 * Date helpers that combine a date with an "HH:mm" time, turn a due date into a pregnancy week,
 * build a Date from year, month and day, and check "dd-MM-yyyy" strings. All conversions use the
 * default time zone.
 */
package nl.elrilor.utils;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static Date createDateTime(final Date date, final String time) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // time is expected as HH:mm
        final String hours = time.substring(0, 2);
        // For "09:30", hours is "09" and minutes is "30". Seconds and milliseconds come from the
        // date. A time shorter than five characters or with non-digits throws.
        final String minutes = time.substring(3, 5);
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
        cal.set(Calendar.MINUTE, Integer.parseInt(minutes));
        return cal.getTime();
    }

    public static int zwangerSchapsWeek(final Date date, final Date uitgerekendeDatum) {
        DateTime datum = DateTime.forInstant(date.getTime(), TimeZone.getDefault());
        DateTime datumUitgerekend = DateTime.forInstant(uitgerekendeDatum.getTime(), TimeZone.getDefault());
        // This is the number of days from date to the due date. 14 days before the due date gives
        // 2 weeks, so week 38. Integer division truncates, so 13 days gives week 39. After the due
        // date diff is negative: -8 days gives -1, so week 41.
        int diff = datum.numDaysFrom(datumUitgerekend);
        int diffInWeeks = diff / 7;

        return 40 - diffInWeeks;
    }

    public static Date createDate(int jaar, int maand, int dag) {
        // The month is 1 to 12, as date4j expects. The result is midnight of that day in the
        // default zone.
        final DateTime date = DateTime.forDateOnly(jaar, maand, dag);
        return new Date(date.getMilliseconds(TimeZone.getDefault()));
    }

    public static boolean isValidDate(final String date) {
        boolean isValidDate = false;
        if (!StringUtils.isEmpty(date)) {
            try {
                final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                // Strict parsing rejects impossible values such as day 31 in February, instead of
                // rolling them over into the next month.
                sdf.setLenient(false);
                sdf.parse(date);
                isValidDate = true;
            } catch (final Exception e) {
            }
        }
        return isValidDate;
    }
}
