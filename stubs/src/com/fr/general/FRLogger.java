/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FRLogger {

    private static final FRLogger LOGGER = new FRLogger();
    private final Logger logger = Logger.getLogger("FineReport");

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}
