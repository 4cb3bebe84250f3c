/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable.web;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServletContext {

    private static final List<ServletContextAdapter> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addServletContextListener(ServletContextAdapter listener) {
        LISTENERS.add(listener);
    }

    /** Called by the host when ReportServer stops. */
    public static void fireServletStop() {
        for (ServletContextAdapter listener : LISTENERS) {
            listener.onServletStop();
        }
    }
}
