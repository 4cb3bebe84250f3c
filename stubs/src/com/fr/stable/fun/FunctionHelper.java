/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable.fun;

public class FunctionHelper {

    /** The function id of a plug-in, from its id. */
    public static int generateFunctionID(String pluginID) {
        return pluginID.hashCode();
    }
}
