package app.group;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Times in file names (cameras name shots like IMG_20230514_093012.jpg), and durations as text.
 */
public class FileTimeParser {
    /**
     * find takes the first run of 8 digits, an underscore and 6 digits anywhere in the name.
     */
    private static final Pattern NAME_TIME = Pattern.compile("(\\d{8})_(\\d{6})");

    private FileTimeParser() {
    }

    /**
     * The time that the file's name gives (yyyyMMdd_HHmmss, local time), in seconds since the
     * epoch like MediaStore's dates; 0 when the name gives none.
     */
    public static long parseTime(String path) {
        if (path == null) {
            return 0;
        }
        // Only the part after the last slash is searched, so digits in folder names never count.
        String name = path.substring(path.lastIndexOf('/') + 1);
        Matcher matcher = NAME_TIME.matcher(name);
        if (!matcher.find()) {
            return 0;
        }
        // No zone is set, so the digits are read as the device's local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Strict, so a month of 13 or an hour of 25 gives 0 instead of rolling over.
        format.setLenient(false);
        try {
            return format.parse(matcher.group(1) + matcher.group(2)).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A duration in milliseconds written with the pattern, for example "mm:ss" gives "02:05"
     * for 125000.
     */
    public static String formatTime(String pattern, long durationMs) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // UTC keeps the device's zone from shifting the hours; the duration is treated as a time
        // after the epoch, so HH wraps once it reaches 24 hours.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(durationMs));
    }
}
