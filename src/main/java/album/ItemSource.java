/*
 * Holds localized date words and time ranges for today, yesterday, eight single days before
 * yesterday, the current week, month and year, and classifies or names an ItemInfo range against
 * them. The words and ranges live in static fields that init fills from the app resources when the
 * singleton is first built. So getInstance or setContext must run before the static predicates and
 * getLocalTimeName. refreshIfNeeded rebuilds everything when the date or default locale has
 * changed since the last build. Other static helpers format dates in fixed English patterns, and
 * an instance method counts days until an expiry time.
 */
package album;

import android.content.Context;
import android.content.res.Resources;

import app.group.Logger;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ItemSource {
    /**
     * Used by getMonthName only when the device language is English.
     */
    private static final String[] monthNames = {"January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November", "December"};

    /**
     * Eight one-day ranges, from two to nine days before today, each named with its weekday; each
     * init clears and refills it.
     */
    private static List<ItemInfo> recentWeekDays = new ArrayList<ItemInfo>();
    private static ItemInfo today;
    private static ItemInfo yesterday;
    private static ItemInfo thisWeek;
    private static ItemInfo thisMonth;
    private static ItemInfo thisYear;

    public static int firstDayOfWeek;
    public static String todayWord, yesterdayWord, thisYearWord, thisMonthWord, thisWeekWord;
    public static String yearWord, monthWord, dayWord;
    public static String[] weekNames;
    /**
     * Locale and date seen by the last init; refreshIfNeeded compares against these values.
     */
    private static Locale cachedLocale;
    private static boolean isEnglish;
    private static int cachedYear;
    private static int cachedMonth;
    private static int cachedDay;
    /**
     * volatile, so a thread that sees it non-null in getInstance also sees it fully constructed.
     */
    private static volatile ItemSource instance;
    // Shown for an entry whose time is not real.
    public static String unknownLabel;
    // How many day slots the timeline lays out.
    private static int slotCount;
    /**
     * Only the context of the first getInstance call is kept, and every later init uses it.
     */
    private Context context_;
    private Map<Integer, ItemInfo> rangeCache = new HashMap<Integer, ItemInfo>();
    private Calendar calendar = null;

    private ItemSource(Context context) {
        context_ = context;
        init();
    }

    public static String[] getDateParts(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the + 1: January gives 1 followed by monthWord.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        String yearString = year + yearWord;
        String monthString = month + monthWord;
        String dayString = day + dayWord;
        Date date = calendar.getTime();

        String dayOfWeek = getDayOfWeekName(date);

        Logger.debug("LocalTimeDateUtil", " |getDateName |YEAR = " + yearString + " |MONTH = " +
                monthString + " |DAY = " + dayString + " |dayOfWeek = " + dayOfWeek + " |");
        return (new String[]{yearString, monthString, dayString, dayOfWeek});
    }

    public static String getDayOfWeekName(Date time) {
        // Falls back to the unknown string when weekNames is unset or empty, or when the lookup
        // fails.
        String dayOfWeek = GalleryAppImpl.getInstance().getResources().getString(R.string.unknown);
        if (weekNames != null && weekNames.length != 0) {
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(time);
                int dayOfWeekNum = cal.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and indexes weekNames directly,
                // so entry 0 is never read. An index past the array throws, is caught, and the
                // fallback is kept.
                dayOfWeek = weekNames[dayOfWeekNum];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Logger.debug("LocalTimeDateUtil", " |getDayOfWeek |time = " + time +
                " |dayOfWeek = " + dayOfWeek + " |");
        return dayOfWeek;
    }

    public static int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    /**
     * Locale.US fixes English month abbreviations whatever the device locale, and a new formatter
     * per call means no SimpleDateFormat is shared between calls.
     */
    public static String formatMonthYear(Date date) {
        return new SimpleDateFormat("MMM, yyyy", Locale.US).format(date);
    }

    public static String formatMonthDay(Date date) {
        return new SimpleDateFormat("MMM d", Locale.US).format(date);
    }

    public static String formatMonthDayYear(Date date) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date);
    }

    public static ItemSource getInstance(Context context) {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (ItemSource.class) {
                if (instance == null) {
                    instance = new ItemSource(context);
                }
            }
        }
        return instance;
    }

    public static String getLocalTimeName(ItemInfo item) {
        String name = item.name;
        // Checks run in the order today, yesterday, this week, and the first match wins. Today
        // replaces the name, while yesterday and week append a word to item.name.
        if (isToday(item)) {
            name = todayWord;
        } else if (isYesterday(item)) {
            name = item.name + " " + yesterdayWord;
        } else if (isInThisWeek(item)) {
            // Uses the first recent day whose range holds the item; if none does, the name stays
            // item.name.
            for (ItemInfo week : recentWeekDays) {
                if (item.start >= week.start && item.end <= week.end) {
                    name = item.name + " " + week.name;
                    break;
                }
            }
        }
        Logger.debug("LocalTimeDateUtil", " |getLocalTimeName |name = " + name + " |");
        return name;
    }

    public static String getMonthName(String monthName) {
        // The month number is the second '/'-separated part. "x/3" gives "March", 13 wraps to
        // January through the modulo, and a missing, non-numeric or non-positive part throws, is
        // logged, and leaves the input unchanged.
        String[] strings = monthName.split("/");
        if (!isEnglish) {
            return monthName;
        }
        try {
            int i = Integer.parseInt(strings[1]);
            monthName = monthNames[(i - 1) % monthNames.length];
        } catch (Exception ex) {
            Logger.error("LocalTimeDateUtil", "parse index exception ");
        }
        return monthName;
    }

    public static long getStartOfDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Subtract milliseconds to beginning of day.
        return time - getTimeOfDayMillis(cal);
    }

    /**
     * Example: 01:02:03.004 gives 3600000 + 120000 + 3000 + 4 = 3723004.
     */
    public static long getTimeOfDayMillis(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY) * 3600 * 1000
                + cal.get(Calendar.MINUTE) * 60 * 1000 + cal.get(Calendar.SECOND) * 1000
                + cal.get(Calendar.MILLISECOND);
    }

    public static String trimTrailingSlash(String string) {
        // Removes only one trailing slash, so "a//" becomes "a/".
        if (string.endsWith("/")) {
            return string.substring(0, string.length() - 1);
        }
        return string;
    }

    /**
     * Each range end is inclusive, one millisecond before the next range would start.
     */
    private void init() {
        Resources resources = context_.getResources();
        yearWord = resources.getString(R.string.year);
        monthWord = resources.getString(R.string.month);
        dayWord = resources.getString(R.string.day);
        todayWord = resources.getString(R.string.today);
        yesterdayWord = resources.getString(R.string.yesterday);
        thisYearWord = resources.getString(R.string.this_year);
        thisMonthWord = resources.getString(R.string.this_month);
        thisWeekWord = resources.getString(R.string.this_week);
        weekNames = resources.getStringArray(R.array.week);
        unknownLabel = resources.getString(R.string.unknown);

        cachedLocale = Locale.getDefault();
        // Only the language is compared, so any English-language locale counts as English.
        isEnglish = cachedLocale.getLanguage().equals(Locale.US.getLanguage());

        calendar = Calendar.getInstance();
        recentWeekDays.clear();
        cachedYear = calendar.get(Calendar.YEAR);
        cachedMonth = calendar.get(Calendar.MONTH);
        cachedDay = calendar.get(Calendar.DATE);
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        int daysOfCurrentMonth = calendar.getMaximum(Calendar.DATE);
        // Zeroing the time fields and then the milliseconds moves the calendar to today's local
        // midnight.
        calendar.set(cachedYear, cachedMonth, cachedDay, 0, 0, 0);
        calendar.clear(Calendar.MILLISECOND);
        long todayStart = calendar.getTimeInMillis();
        today = new ItemInfo(todayStart, todayStart + 24 * 3600 * 1000 - 1, todayWord, 0);

        // The 1000L keeps this product long; in int, 25 days of milliseconds already exceed
        // Integer.MAX_VALUE.
        long monthStart = todayStart - (cachedDay - 1) * 24 * 3600 * 1000L;
        thisMonth = new ItemInfo(monthStart, monthStart + daysOfCurrentMonth * 24 * 3600 * 1000L - 1,
                thisMonthWord, 0);
        long yesterdayStart = todayStart - 24 * 3600 * 1000;
        yesterday = new ItemInfo(yesterdayStart, yesterdayStart + 24 * 3600 * 1000 - 1,
                yesterdayWord, 0);

        // Turns today's DAY_OF_WEEK into yesterday's, wrapping 0 to 7. Today Sunday (1) gives 7,
        // Saturday, and Wednesday (4) gives 3, Tuesday.
        int day_of_week_index = day_of_week - 1;
        if (day_of_week_index <= 0) {
            day_of_week_index = 7;
        }
        long weekStart = yesterdayStart;
        // Each step goes one more day back and one weekday earlier, so the index always equals
        // that day's DAY_OF_WEEK. With today Wednesday, the first entry is Monday (2) and the
        // eighth is the Monday one week earlier.
        for (int i = 0; i < 8; i++) {
            weekStart = weekStart - 24 * 3600 * 1000;
            --day_of_week_index;
            if (day_of_week_index <= 0) {
                day_of_week_index = 7;
            }
            recentWeekDays.add(new ItemInfo(weekStart, weekStart + 24 * 3600 * 1000 - 1,
                    weekNames[day_of_week_index], 0));
        }
        // After the loop weekStart is nine days before today, so the week range spans those eight
        // days up to just before yesterday.
        thisWeek = new ItemInfo(weekStart, yesterday.start - 1, thisWeekWord, 0);

        calendar.set(cachedYear, Calendar.JANUARY, 1, 0, 0, 0);
        long yearStart = calendar.getTimeInMillis();
        // roll adds one to YEAR without touching the other fields, giving January 1 of next year;
        // subtracting 1 gives the last millisecond of this year.
        calendar.roll(Calendar.YEAR, true);
        long yearEnd = calendar.getTimeInMillis() - 1;
        thisYear = new ItemInfo(yearStart, yearEnd, thisYearWord, 0);
    }

    public static boolean isChineseLocale() {
        // Locale.CHINA and Locale.TAIWAN share the language code of Locale.CHINESE, so all three
        // tests compare against the same code and any Chinese-language locale matches.
        boolean zh = Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
        boolean CN = Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage());
        boolean TW = Locale.getDefault().getLanguage().equals(Locale.TAIWAN.getLanguage());
        return zh || CN || TW;
    }

    /**
     * Each predicate requires the whole item range to lie inside the reference range.
     */
    public static boolean isInThisYear(ItemInfo item) {
        return (item.start >= thisYear.start && item.end <= thisYear.end);
    }

    public static boolean isInThisMonth(ItemInfo item) {
        return (item.start >= thisMonth.start && item.end <= thisMonth.end);
    }

    private static boolean isToday(ItemInfo item) {
        return (item.start >= today.start && item.end <= today.end);
    }

    public static boolean isInThisWeek(ItemInfo item) {
        // Unlike the other predicates, the start test is strict, so an item starting exactly at
        // the week's first millisecond is excluded.
        return (item.start > thisWeek.start && item.end <= thisWeek.end);
    }

    private static boolean isYesterday(ItemInfo item) {
        return (item.start >= yesterday.start && item.end <= yesterday.end);
    }

    /**
     * True for an entry whose time is not real (the first days of 1970, as a file without a date
     * gets): it is named with unknownLabel.
     */
    public static boolean hasOwnName(ItemInfo item) {
        return item.start <= 1526400000L;
    }

    public static void setContext(Context context) {
        // Only builds the singleton on the first call; later calls do not refresh the ranges.
        getInstance(context);
    }

    /** Rebuilds the today, yesterday, week, month and year ranges once the day has changed. */
    public static boolean refresh(Context context) {
        return getInstance(context).refreshIfNeeded();
    }

    public static void setSlotCount(int count) {
        slotCount = count;
    }

    public static int getDaySize() {
        return slotCount;
    }

    public static void setFirstDayOfWeek(int firstDayOfWeek) {
        ItemSource.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * The string is epoch seconds. Whole or part days left count up: 36 h ahead gives 2, 30 days
     * ahead 30, and a time already past 0 or less. Non-numeric text throws NumberFormatException.
     */
    public int daysFromNow(String expirationTimeStr) {
        long now = System.currentTimeMillis() / 1000;
        long expirationTime = Long.valueOf(expirationTimeStr);
        return (int) Math.ceil((expirationTime - now) / 86400.0);
    }

    public int daysFromNowOrDefault(String expirationTimeStr) {
        // A null string gives 30 days; otherwise surrounding whitespace is trimmed before parsing.
        return expirationTimeStr == null ? 30 : daysFromNow(expirationTimeStr.trim());
    }

    public boolean refreshIfNeeded() {
        boolean needInit;
        // Also replaces the calendar field that init reuses.
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        Locale nowLocale = Locale.getDefault();

        if (year != cachedYear || month != cachedMonth || day != cachedDay
                || nowLocale != cachedLocale) {
            needInit = true;
            Logger.info("LocalTimeDateUtil", "needInit LocalTimeDateUtil ");
            init();
        } else {
            needInit = false;
        }
        return needInit;
    }

    /**
     * A named time range whose start and end are epoch milliseconds, both inclusive, as the range
     * tests treat them.
     */
    public static class ItemInfo {
        public long start;
        public long end;
        public String name;
        public int type;
        public String tag;
        // How many items fall in the range, and the ids of its cover items.
        public int count;
        public String ids;

        public ItemInfo(long start, long end, String name, int count) {
            this.start = start;
            this.end = end;
            this.name = name;
            this.count = count;
        }
    }
}
