/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable;

/** FineReport's string helpers, here those of commons-lang3. */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
