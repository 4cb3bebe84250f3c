/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable;

/** FineReport's array helpers, here those of commons-lang3 (add keeps the array's type). */
public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
