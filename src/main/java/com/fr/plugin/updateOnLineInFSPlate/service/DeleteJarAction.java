/*
 * Handles the "deleteJar" command by stripping brackets and double quotes from the backupname
 * parameter, so a JSON-style list such as ["a","b"] becomes a,b. It then deletes each named file
 * under the backup directory, in order, and answers with a JSON status.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteJarAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "deleteJar";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String backupNames = WebUtils.getHTTPRequestParameter(req, "backupname").replaceAll("\\[", "").replaceAll("\"", "").replaceAll("\\]", "");
        String[] names = backupNames.split(",");
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            try {
                String bPath = StableUtils.pathJoin(new String[]{WebHelper.getBackupPath(), name});
                StableUtils.deleteFile(WebHelper.checkBackupFile(bPath));
            } catch (Exception e) {
                // The first name that throws ends the request with a failed status and the
                // exception's message; files removed for earlier names are not restored.
                JSONObject jo = JSONObject.create();
                jo.put("status", "failed").put("message", e.getMessage());
                WebUtils.printAsJSON(res, jo);
                return;
            }
        }

        JSONObject jo = JSONObject.create();
        jo.put("status", "success");
        WebUtils.printAsJSON(res, jo);
    }
}
