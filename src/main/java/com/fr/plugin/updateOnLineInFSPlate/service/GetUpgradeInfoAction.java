/*
 * Handles "getupgradeinfo" by taking the "update9.desp" text from SiteCenter when type is feature
 * and "comp9.desp" otherwise. It splits that text into lines and returns, as a JSON array of
 * content objects, the lines that contain the keyword, ignoring case.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.general.ComparatorUtils;
import com.fr.general.SiteCenter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetUpgradeInfoAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "getupgradeinfo";
    }

    /**
     * type: feature, otherwise bugfix
     * keyword: 查找关键字
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String type = WebUtils.getHTTPRequestParameter(req, "type");
        String keyWord = WebUtils.getHTTPRequestParameter(req, "keyword"); //关键字
        // A missing or empty keyword becomes an empty string, which every line contains, so all
        // lines are returned.
        if (StringUtils.isEmpty(keyWord)) {
            keyWord = "";
        }
        String description = SiteCenter.getInstance().acquireUrlByKind(
                ComparatorUtils.equals(type, "feature") ? "update9.desp" : "comp9.desp");
        // Lines are split on \n only, so a \r ending from CRLF text stays in each content value.
        String[] split = description.split("\\n");
        JSONArray res_lines = JSONArray.create();
        for (String line : split) {
            if (line.toUpperCase().contains(keyWord.toUpperCase())) {
                JSONObject jsonObject = JSONObject.create();
                jsonObject.put("content", line);
                res_lines.put(jsonObject);
            }
        }

        WebUtils.printAsJSON(res, res_lines);
    }
}
