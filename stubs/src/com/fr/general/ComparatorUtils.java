/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.general;

public class ComparatorUtils {

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        return ((Comparable) a).compareTo(b);
    }
}
