package timezone;

import java.util.TimeZone;

/**
 * The device's time zone offset from UTC, daylight saving included.
 */
public class TimeZoneProvider {

    /**
     * The offset in whole minutes, so zones such as UTC+05:30 are sent exactly.
     */
    public int getOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }
}
