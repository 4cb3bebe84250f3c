/*
 * Handles "progress" by returning the static UpdateJarOnlineAction.progress field as the detail of
 * a JSON object, so a client can poll that shared value without a session.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetProgressAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = JSONObject.create();
        jo.put("detail", UpdateJarOnlineAction.progress);
        WebUtils.printAsJSON(res, jo);
    }

    public String getCMD() {
        return "progress";
    }
}
