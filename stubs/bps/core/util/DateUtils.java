// Stand-in for the host platform, which is not in this repository: date helpers.
package bps.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String formatDate(Date date, boolean withTime) {
        return date == null ? "" : new SimpleDateFormat(withTime ? "dd.MM.yyyy HH:mm" : "dd.MM.yyyy").format(date);
    }
}
