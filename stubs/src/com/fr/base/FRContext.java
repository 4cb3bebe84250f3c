/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.base;

import com.fr.general.FRLogger;

public class FRContext {

    private static final Env ENV = new Env();

    public static Env getCurrentEnv() {
        return ENV;
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }
}
