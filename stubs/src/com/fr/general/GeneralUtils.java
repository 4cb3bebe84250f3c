/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.general;

import stub.Host;

public class GeneralUtils {

    /** The build date of the server's jars, yyyy.MM.dd: the setting buildNO. */
    public static String readBuildNO() {
        return Host.setting("buildNO");
    }
}
