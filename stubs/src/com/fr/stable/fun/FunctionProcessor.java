/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable.fun;

public interface FunctionProcessor {

    int getId();

    String getLocaleKey();

    void recordFunction(FunctionProcessor function);
}
