/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable.fun.impl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A service of ReportServer for the requests whose op is its actionOP(). */
public abstract class NoSessionIDService {

    public abstract String actionOP();

    public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
