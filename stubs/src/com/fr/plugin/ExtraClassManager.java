/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.plugin;

import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;

public class ExtraClassManager {

    private static final ExtraClassManager INSTANCE = new ExtraClassManager();

    /** The host's recorder of the plug-ins' functions. */
    private final FunctionProcessor processor = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return 0;
        }

        @Override
        public String getLocaleKey() {
            return "FS-Function_Record";
        }
    };

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    public FunctionProcessor getFunctionProcessor() {
        return processor;
    }
}
