/*
 * Handles "getjartime" by first recording a use of the plugin with the platform's function
 * processor. It then asks the update site for its latest build number and answers with the product
 * version, the local build number and, when the site is reachable, the latest build to show. Both
 * build numbers are read as yyyy.MM.dd dates.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ProductConstants;
import com.fr.stable.fun.FunctionHelper;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetJartimeAction extends ActionNoSessionCMD {

    public static final String PLUGIN_ID = "com.fr.plugin.updateOnLineInFSPlate";

    /**
     * Usage record handed to the function processor; its id is generated from PLUGIN_ID and its
     * locale key names the feature being counted.
     */
    private static final FunctionProcessor FUNCTION_RECORD = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return FunctionHelper.generateFunctionID(PLUGIN_ID);
        }

        @Override
        public String getLocaleKey() {
            return "FS-Plugin_updateOnlineInPlate";
        }
    };

    public String getCMD() {
        return "getjartime";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
        // With no processor installed, nothing is recorded and the request continues as usual.
        if (processor != null) {
            processor.recordFunction(FUNCTION_RECORD);
        }
        HttpClient httpClient = new HttpClient(WebHelper.getUpdateWebsite());
        httpClient.setTimeout(WebHelper.TIME_OUT);
        String jtime = GeneralUtils.readBuildNO();
        String ltime;
        // When isServerAlive reports false, the reply carries status failed and has no
        // latestjartime field.
        if (httpClient.isServerAlive()) {
            String stringresult = httpClient.getResponseText();
            JSONObject jsonresult = new JSONObject(stringresult);
            ltime = jsonresult.optString("buildNO");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            // parse without a ParsePosition throws ParseException on an empty or malformed
            // buildNO, and that exception leaves actionCMD.
            Date ltimedate = sdf.parse(ltime);
            Date jtimedate = sdf.parse(jtime);
            long days = DateUtils.subtractDate(ltimedate, jtimedate, "d");
            // A day difference of zero or less from subtractDate replaces the site's value with
            // the local build, so the client then sees identical current and latest times.
            if (days <= 0) {
                ltime = jtime;
            }
            JSONObject jo = JSONObject.create();
            jo.put("releaseversion", ProductConstants.VERSION).put("currentjartime", jtime).put("latestjartime", ltime).put("status", "success");
            WebUtils.printAsJSON(res, jo);
        } else {
            JSONObject jo = JSONObject.create();
            jo.put("releaseversion", ProductConstants.VERSION).put("currentjartime", jtime).put("status", "failed");
            WebUtils.printAsJSON(res, jo);
        }
    }
}
