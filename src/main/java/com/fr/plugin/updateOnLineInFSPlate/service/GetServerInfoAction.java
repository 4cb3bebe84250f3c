/*
 * Handles "serverinfo" by answering with a JSON object that holds the product version, whether the
 * current environment is a packed deployment, and whether the server runs in Jetty, as reported by
 * FRContext and J2EEContainer.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.ProductConstants;
import com.fr.web.J2EEContainer;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetServerInfoAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "serverinfo";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = JSONObject.create();
        jo.put("version", ProductConstants.VERSION);
        jo.put("isPack", FRContext.getCurrentEnv().isPackDeploy());
        jo.put("isJetty", J2EEContainer.isJetty());
        WebUtils.printAsJSON(res, jo);
    }
}
