/*
 * Handles the "rename" command by resolving oldname and newname under the backup directory through
 * WebHelper.checkBackupFile and renaming the first file to the second. No response body is
 * written.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditJarNameAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "rename";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String oldname = WebUtils.getHTTPRequestParameter(req, "oldname");
        String newname = WebUtils.getHTTPRequestParameter(req, "newname");
        String bPath = WebHelper.getBackupPath();
        File oldfile = WebHelper.checkBackupFile(StableUtils.pathJoin(new String[]{bPath, oldname}));
        File newfile = WebHelper.checkBackupFile(StableUtils.pathJoin(new String[]{bPath, newname}));
        // File.renameTo reports failure through its return value instead of an exception, so a
        // failed rename leaves only a log entry.
        if (!oldfile.renameTo(newfile)) {
            FRLogger.getLogger().error("rename backup error.");
        }
    }
}
