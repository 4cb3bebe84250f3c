/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ActionNoSessionCMD {

    public abstract String getCMD();

    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
