/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.FunctionProcessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Records the functions handed to it, counting each by id. */
public abstract class AbstractFunctionProcessor implements FunctionProcessor {

    private final Map<Integer, Integer> counts = new ConcurrentHashMap<>();

    @Override
    public void recordFunction(FunctionProcessor function) {
        counts.merge(function.getId(), 1, Integer::sum);
    }

    public int getRecordCount(int id) {
        return counts.getOrDefault(id, 0);
    }
}
