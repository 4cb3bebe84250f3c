/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.plugin;

public class PluginVerifyException extends Exception {

    public PluginVerifyException(String message) {
        super(message);
    }
}
