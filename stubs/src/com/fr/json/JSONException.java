/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.json;

/** FineReport's JSON exception is checked. */
public class JSONException extends Exception {

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
