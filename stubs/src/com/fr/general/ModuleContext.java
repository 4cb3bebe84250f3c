/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.general;

import stub.Host;

import java.util.Arrays;

public class ModuleContext {

    /** Whether the module is in the setting modules (a comma list). */
    public static boolean isModuleStarted(String name) {
        return Arrays.asList(String.valueOf(Host.setting("modules")).split("\\s*,\\s*")).contains(name);
    }
}
