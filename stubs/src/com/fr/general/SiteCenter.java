/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.general;

import stub.Host;

/** The addresses and texts of FanRuan's site, by kind: here the settings of the same names. */
public class SiteCenter {

    private static final SiteCenter INSTANCE = new SiteCenter();

    public static SiteCenter getInstance() {
        return INSTANCE;
    }

    public String acquireUrlByKind(String kind) {
        return Host.setting(kind);
    }
}
