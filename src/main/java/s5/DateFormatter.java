/*
 * Formats epoch milliseconds as a medium date with a short time, in the default locale and time
 * zone.
 */
package s5;

import java.text.DateFormat;
import java.util.Date;

public final class DateFormatter {

    public static String format(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }
}
