/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.web;

import stub.Host;

public class J2EEContainer {

    /** Whether the container serving ReportServer is Jetty, from its server info. */
    public static boolean isJetty() {
        return Host.isJetty();
    }
}
