/*
 * Static helpers that turn numbers, dates, durations and Firebase Remote Config keys into display
 * strings for the UI. The date and time formatters are built once when the class loads, using the
 * default locale at that moment. The text and HTML lookups use isEmpty and defaultIfEmpty, so a
 * missing key, or a blank or whitespace-only value, shows the n_a string resource instead.
 */
package net.zalralio.moon.ui.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zalralio.moon.R;

public class StringUtils {

    /**
     * Alphabet for getRandom: 10 digits plus 26 upper-case and 26 lower-case letters, 62
     * characters in all, each picked with equal chance by the SecureRandom.
     */
    private static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /**
     * Longest output that format's trimming loop allows, suffix included.
     */
    private static final int MAX_LENGTH = 4;
    public static final int _1K = 1000;
    public static final int _1M = 1000000;
    private static final DateFormat dateFormatShortDay = new SimpleDateFormat("MMM dd", Locale.getDefault());
    private static DateFormat dateFormatWithDayName = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());

    private static final DateFormat dateFormatDayNameOnly = new SimpleDateFormat("EEE", Locale.getDefault());
    private static final DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    private static final DateFormat fullDateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
    private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

    private static final SecureRandom rnd = new SecureRandom();
    /**
     * Keeps at most two fraction digits and drops trailing zeros, so 3.10 gives "3.1" and 2.0
     * gives "2".
     */
    private static final DecimalFormat df2 = new DecimalFormat("#.##");
    private static final DecimalFormat nd = new DecimalFormat("#");

    /**
     * Indexed by powers of one thousand. humanizeText uses entries 1 and 2; format picks one from
     * the exponent divided by 3.
     */
    private static final String[] suffix = new String[] {"", "k", "m", "b", "t"};

    public static String twoDecimal(double number) {
        return df2.format(number);
    }

    public static String noDecimal(double number) {
        return nd.format(number);
    }

    /**
     * month is zero-based, as in Calendar.JANUARY == 0; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMonths(int month) {
        return new DateFormatSymbols(Locale.getDefault()).getMonths()[month];
    }

    /**
     * The array is indexed by Calendar.SUNDAY through Calendar.SATURDAY (1 to 7), so element 0 is
     * unused.
     */
    public static String[] getWeekDaysShort() {
        return new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
    }

    public static String getMonthsShort(int month) {
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths()[month];
    }

    public static String[] getWeekDays() {
        return new DateFormatSymbols(Locale.getDefault()).getWeekdays();
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    public static String formatDate(Calendar cal) {
        return formatDate(cal.getTime());
    }

    public static String formatDate(Date date) {
        return mediumDateFormat.format(date);
    }

    public static String formatDateWithName(long millis) {
        return formatDateWithName(new Date(millis));
    }

    public static String formatDateWithName(Date date) {
        // Joins the short day name and the medium date with ", ", using the same two shared
        // formatters as formatDate.
        return dateFormatDayNameOnly.format(date)+", "+mediumDateFormat.format(date);
    }

    public static String formatDateShortDay(Date date) {
        return dateFormatShortDay.format(date);
    }

    public static String fullFormatDate(Date date) {
        return fullDateFormat.format(date);
    }

    public static String formatTime(long millis) {
        return timeFormat.format(new Date(millis));
    }

    /**
     * longValue truncates any fractional milliseconds; a null argument throws
     * NullPointerException.
     */
    public static String formatTime(Double millis) {
        return formatTime(millis.longValue());
    }

    /**
     * A non-numeric string throws NumberFormatException from parseLong.
     */
    public static String formatTime(String millis) {
        return formatTime(Long.parseLong(millis));
    }

    public static String formatTime(Date date) {
        return timeFormat.format(date);
    }

    public static String crop(String value, int size) {
        // substring throws when size is negative or longer than the string, so such values come
        // back whole without "...". When size equals the length, the text is returned whole with
        // "..." added.
        try {
            return value.substring(0, size) + "...";
        } catch (IndexOutOfBoundsException exp) {
            return value;
        }
    }

    /**
     * Returns a string whose value is this string, with all white space
     * characters at the end removed.
     *
     * @param val original string
     * @return a string whose value is this string, with all white space characters at the end removed.
     */
    public static String replaceAtTheEnd(String val) {
        return val.replaceAll("\\s+$", "");
    }

    public static boolean isEmpty(String[] params) {
        return params == null || params.length == 0;
    }

    /**
     * Whitespace-only strings count as empty because of trim.
     */
    public static boolean isEmpty(String val) {
        return val == null || val.trim().length() == 0;
    }

    public static String append(String[] params, Integer[] indexes, final String delim) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : indexes) {
            // The delimiter follows every element, the last one too: params {a,b,c}, indexes {2,0}
            // and "," give "c,a,".
            sb.append(params[i]).append(delim);
        }
        return sb.toString();
    }

    public static String humanizeText(Long count) {
        if (count == null) {
            return "0";
        }
        String result = String.valueOf(count);
        // Strict comparison and integer division: 1000 stays "1000", 1500 becomes "1k" and 2500000
        // becomes "2m".
        if (count > _1K) {
            result = (count / _1K)+suffix[1];
        }
        if (count > _1M) {
            result = (count / _1M)+suffix[2];
        }
        return result;
    }

    private static String format(double value) {
        DecimalFormat format = new DecimalFormat("##0E0");

        String v = format.format(value);
        // The digit after E is replaced by the suffix for its value divided by 3, so E6 becomes
        // "m". Only one exponent digit is matched.
        v = v.replaceAll("E[0-9]", suffix[Character.getNumericValue(v.charAt(v.length() -1 )) / 3]);

        // Each pass removes the character just before the suffix: "123.4k" becomes "123.k", then
        // "123k". This stops once the string fits MAX_LENGTH and no longer ends in a dot followed
        // by a letter.
        while (v.length() > MAX_LENGTH || v.matches("[0-9]+\\.[a-z]")){
            v = v.substring(0 ,v.length() -2) + v.substring(v.length()-1);
        }

        return v;
    }

    public static String separator(int multiplier) {
        String separator = "<br/>";
        for (int i=1; i < multiplier; i++) {
            // The string doubles on each pass, so multiplier n gives 2^(n-1) breaks: 3 gives four
            // "<br/>". A value of 0 or less gives one.
            separator += separator;
        }
        return separator;
    }

    public static String getRandom(int length) {
        StringBuilder sb = new StringBuilder( length );
        for( int i = 0; i < length; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

    public static String getHDMFromMillis(Context context, long millis) {
        if (millis < 0) {
            return "";
        }

        // A duration, so no time zone offset applies: 90061000 ms splits into 1 day, 1 hour,
        // 1 minute, and leftover seconds are dropped.
        long remainingMillis = millis;
        long days = TimeUnit.MILLISECONDS.toDays(remainingMillis);
        // Each whole unit is subtracted before the next conversion, so hours stay below 24 and
        // minutes below 60.
        remainingMillis -= TimeUnit.DAYS.toMillis(days);

        long hours = TimeUnit.MILLISECONDS.toHours(remainingMillis);
        remainingMillis -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis);

        StringBuilder value = new StringBuilder(64);
        // Each resource is a format pattern taking one int. The cast truncates a day count beyond
        // the int range.
        value.append(String.format(context.getString(R.string.text_date_days), (int) days));
        value.append(" ").append(String.format(context.getString(R.string.text_date_hours), (int) hours));
        value.append(" ").append(String.format(context.getString(R.string.text_date_mins), (int) minutes));

        return value.toString();
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public static String cleanCDATA(String value, String defaultValue) {
        // replaceAll runs before the emptiness check, so a null value throws. A value that holds
        // only CDATA markers falls back to defaultValue.
        return defaultIfEmpty(value.replaceAll("<!\\[CDATA\\[", "").replaceAll("]]>", ""), defaultValue);
    }

    public static Spanned getHTML(String key, Context context) {
        if (isEmpty(key)) {
            return Html.fromHtml(context.getString(R.string.n_a), Html.FROM_HTML_MODE_LEGACY);
        } else {
            // The Remote Config value for the key is shown if it is not blank; otherwise n_a is
            // shown. FROM_HTML_MODE_LEGACY needs API level 24 or higher.
            return Html.fromHtml(defaultIfEmpty(FirebaseRemoteConfig.getInstance().getString(key), context.getString(R.string.n_a)), Html.FROM_HTML_MODE_LEGACY);
        }
    }

    public static String getText(String key, Context context) {
        if (isEmpty(key)) {
            return context.getString(R.string.n_a);
        } else {
            return defaultIfEmpty(FirebaseRemoteConfig.getInstance().getString(key), context.getString(R.string.n_a));
        }
    }

    public static String toString(int value) {
        return String.valueOf(value);
    }

    public static String toString(long value) {
        return String.valueOf(value);
    }

    public static Spanned toHTML(String text, Context context) {
        // Blank or null text is rendered as the n_a resource, parsed as HTML like the remote
        // values.
        return Html.fromHtml(defaultIfEmpty(text, context.getString(R.string.n_a)), Html.FROM_HTML_MODE_LEGACY);
    }
}
