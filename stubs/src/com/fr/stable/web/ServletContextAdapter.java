/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable.web;

/** A listener of the servlet's life; each event does nothing unless overridden. */
public class ServletContextAdapter {

    public void onServletStop() {
    }
}
