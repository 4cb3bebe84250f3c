/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.general;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /** d1 - d2 in whole units; the plug-in asks only for days ("d"). */
    public static long subtractDate(Date d1, Date d2, String unit) {
        if (!"d".equals(unit)) {
            throw new IllegalArgumentException("unit " + unit);
        }
        return TimeUnit.MILLISECONDS.toDays(d1.getTime() - d2.getTime());
    }
}
