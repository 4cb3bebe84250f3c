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
        int step = UpgradeProgressManager.getInstance().getStep();
        int progress = UpgradeProgressManager.getInstance().getProgress();
        String operation = UpgradeProgressManager.getInstance().getOperation();
        String detail = UpgradeProgressManager.getInstance().getDetail();
        boolean status = UpgradeProgressManager.getInstance().isStatus();
        JSONObject jo = JSONObject.create();
        jo.put("step", step);
        jo.put("progress", progress);
        jo.put("operation", operation);
        jo.put("detail", detail);
        jo.put("status", status);

        WebUtils.printAsJSON(res, jo);
    }
}
