/*
 * Answers the "showBackupJar" command with a JSON array of the backups a user can choose from. It
 * holds one object for each name that WebHelper.listFilteredFiles returns for the backup path.
 * When WebHelper.isNewVersion() is true and the project archive written by UpgradeNewVersionAction
 * exists, that archive is put first. The array is printed through a writer that is flushed and
 * closed afterwards.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示备份文件清单
 *
 */
@SuppressWarnings("deprecation")
public class ShowBackupJarAction extends ActionNoSessionCMD {


    @Override
    public String getCMD() {
        return "showBackupJar";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        final String backupPath = WebHelper.getBackupPath();
        String[] files = WebHelper.listFilteredFiles(backupPath);

        //压缩包（8.0环境跳9.0环境）的路径
        File zipDir = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getWebReportPath(), WebHelper.BACKUP
                , WebHelper.UPDATE_BACKUP, WebHelper.PROJECT_BACKUP_ZIP}));

        if (WebHelper.isNewVersion() && zipDir.exists()) {
            files = ArrayUtils.add(files, 0, WebHelper.PROJECT_BACKUP_ZIP);
        }

        JSONArray jsonArray = JSONArray.create();
        for (String file : files) {
            jsonArray.put(createJSONConfig(file, zipDir));
        }
        writer.print(jsonArray.toString());
        writer.flush();
        writer.close();

    }

    /**
     * Every object carries its name under "jarbackupname". Only the project archive entry also
     * gets "zippath", the archive's full file path, and "zipname", its file name.
     */
    private JSONObject createJSONConfig(String file, File zipDir) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("jarbackupname", file);
        if (ComparatorUtils.equals(file, WebHelper.PROJECT_BACKUP_ZIP)) {
            jo.put("zippath", zipDir.getPath());
            jo.put("zipname", zipDir.getName());
        }

        return jo;
    }

}
