/*
 * Answers the "upgrade_progress" command with a JSON snapshot of the step, percentage, operation
 * key, detail and status held by the UpgradeProgressManager singleton, which
 * UpgradeNewVersionAction updates as it works.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetUpgradeProgressAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "upgrade_progress";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = JSONObject.create();
        jo.put("step", UpgradeProgressManager.getInstance().getStep());
        jo.put("progress", UpgradeProgressManager.getInstance().getProgress());
        jo.put("operation", UpgradeProgressManager.getInstance().getOperation());
        jo.put("detail", UpgradeProgressManager.getInstance().getDetail());
        // "status" becomes false once UpgradeNewVersionAction catches an error, and "detail" then
        // holds that exception's message.
        jo.put("status", UpgradeProgressManager.getInstance().isStatus());

        WebUtils.printAsJSON(res, jo);
    }
}
