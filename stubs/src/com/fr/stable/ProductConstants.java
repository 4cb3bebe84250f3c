/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable;

import stub.Host;

public class ProductConstants {

    /** The setting version: 8.0 or 9.0. */
    public static final String VERSION = Host.setting("version");

    public static final String RELEASE_VERSION = VERSION + ".0";
}
