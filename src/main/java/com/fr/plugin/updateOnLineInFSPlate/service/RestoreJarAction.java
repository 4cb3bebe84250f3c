/*
 * Handles the "restoreJar" command by copying every file of a named backup folder back into the
 * server's jar directory, then deleting those backup files. The two WebHelper guards come first:
 * under Jetty, or when the restart flag is not set, it only reports that status. On success it
 * clears the restart flag, so another restore or update needs the flag set again.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.general.IOUtils;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("deprecation")
public class RestoreJarAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "restoreJar";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		if (WebHelper.IS_JETTY) {
			JSONObject jo = JSONObject.create();
			jo.put("status", "jetty");
			WebUtils.printAsJSON(res, jo);
			return;
		}

		if (!WebHelper.isRestart) {
			JSONObject jo = JSONObject.create();
			jo.put("status", "notRestart");
			WebUtils.printAsJSON(res, jo);
			return;
		}
		//还原包
		String backupname = WebUtils.getHTTPRequestParameter(req, "backupname");
		String jarPath = WebHelper.JAR_PATH;
		String backupPath = WebHelper.getBackupPath();
		backupPath = StableUtils.pathJoin(new String[]{backupPath, backupname});
		File[] backupFile = WebHelper.checkBackupFile(backupPath).listFiles();
		// 先还原
		for (int i = 0; i < backupFile.length; i++) {
			try {
				IOUtils.copy(backupFile[i], new File(jarPath));
			} catch (Exception e) {
				JSONObject jo = JSONObject.create();
				jo.put("status", "failed").put("message", e.getMessage());
				WebUtils.printAsJSON(res, jo);
				return;
			}

		}
		// 再删除备份包
		for (int i = 0; i < backupFile.length; i++) {
			try {
				StableUtils.deleteFile(backupFile[i]);
			} catch (Exception e) {
				JSONObject jo = JSONObject.create();
				jo.put("status", "failed").put("message", e.getMessage());
				WebUtils.printAsJSON(res, jo);
			}

		}

		WebHelper.isRestart = false;

		JSONObject jo = JSONObject.create();
		jo.put("status", "success");
		WebUtils.printAsJSON(res, jo);
	}

}
