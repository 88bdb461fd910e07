package app.constants;

/**
 * Keys and codes shared by the preferences, the timer, the colour pages and the sound downloads.
 */
public class DownloadCodes {
    public static final String PREFS_NAME = "TableLampPrefs";

    // saveTimeValues writes the end time under these keys, remainingTime reads it back under the
    // same ones and returns the time left in a map with the same keys.
    public static final String HOUR = "HOUR";
    public static final String MINUTE = "MINUTE";
    public static final String SECOND = "SECOND";
    public static final String TIME_HOUR_KEY = HOUR;
    public static final String TIME_MINUTE_KEY = MINUTE;
    public static final String TIME_SECOND_KEY = SECOND;
    public static final String HOURS_KEY = HOUR;
    public static final String MINUTES_KEY = MINUTE;
    public static final String SECONDS_KEY = SECOND;

    // saveDefaultColors fills seven colour slots; page n uses slot n % COLOR_SLOTS.
    public static final int COLOR_SLOTS = 7;
    public static final int PAGE_COUNT = COLOR_SLOTS;
    public static final int PRESET_COUNT = COLOR_SLOTS;
    public static final int DEFAULT_PAGE = 0;
    public static final int DEFAULT_CURRENT_ITEM = DEFAULT_PAGE;

    // The progress of a sound download that has ended.
    public static final long DOWNLOAD_FINISHED = 100L;
}
