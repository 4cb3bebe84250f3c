/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebActionsDispatcher {

    /** Hands the request to the action whose getCMD() is the parameter cmd. */
    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res, ActionNoSessionCMD[] actions) throws Exception {
        String cmd = req.getParameter("cmd");
        for (ActionNoSessionCMD action : actions) {
            if (action.getCMD().equals(cmd)) {
                action.actionCMD(req, res);
                return;
            }
        }
        res.sendError(HttpServletResponse.SC_NOT_FOUND, "no action for cmd " + cmd);
    }
}
