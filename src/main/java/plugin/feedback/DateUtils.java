/*
 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss, in the default time zone.
 */
package plugin.feedback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
