/*
 * Handles the "updateJar" command, which refreshes the server's jars from an online manifest. It
 * applies the same Jetty and restart-flag guards as RestoreJarAction, then fetches the manifest.
 * It queues each jar that is missing locally or differs in size, and backs up the current server
 * jars under the build number. It then downloads and installs the queued jars one by one,
 * publishing a percentage in the static progress field. The restart flag is cleared whether the
 * loop finishes or fails.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("deprecation")
public class UpdateJarOnlineAction extends ActionNoSessionCMD {

    /**
     * initMapWithInfo fills this list and the download loop in actionCMD reads it. The shown code
     * only ever adds to it.
     */
    private ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();

    private static final int ONE_HUNDRED_PERCENT = 100;

    /**
     * Percentage text such as "33%", rewritten after each jar is downloaded.
     */
    public static String progress;

    @Override
    public String getCMD() {
        return "updateJar";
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
        // 在线升级
        HttpClient httpClient = new HttpClient(WebHelper.getUpdateWebsite());
        httpClient.setTimeout(WebHelper.TIME_OUT);
        String msg = httpClient.getResponseText();
        // The manifest should hold a "server" array of objects with "name", "url" and "size". A
        // reply that is not JSON throws out of actionCMD before any backup or download starts.
        initMapWithInfo(new JSONObject(msg));

        String[] jarName = WebHelper.getServerJARList();
        String buildNO = GeneralUtils.readBuildNO();

        // 备份替换的包
        backupJar(jarName, buildNO);

        for (int i = 0; i < downloadItems.size(); i++) {
            try {
                DownloadItem jarInfo = downloadItems.get(i);
                WebHelper.downloadJar(jarInfo);
                // Integer division comes first. With 3 items, 100 / 3 = 33, which gives "33%" and
                // then "66%". The check below forces the last one to "100%", so the lost remainder
                // never shows.
                progress = ONE_HUNDRED_PERCENT / downloadItems.size()
                        * (i + 1) + "%";
                if (downloadItems.size() == (i + 1)) {
                    progress = "100%";
                }
                updateFileFromDisk(WebHelper.getDownloadTempFile(jarInfo.getName()));
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                JSONObject jo = JSONObject.create();
                jo.put("status", "failed").put("message", e.getMessage());
                WebUtils.printAsJSON(res, jo);
                WebHelper.isRestart = false;
                return;
            }
        }

        WebHelper.isRestart = false;

        JSONObject jo = JSONObject.create();
        jo.put("status", "success");
        WebUtils.printAsJSON(res, jo);
    }

    /**
     * Copies the downloaded temp file into WebHelper.JAR_PATH under its own name, then deletes the
     * temp file. Failures are logged and rethrown so actionCMD can report them.
     */
    private void updateFileFromDisk(File file) throws Exception {
        try {
            IOUtils.copy(new FileInputStream(file), file.getName(), new File(WebHelper.JAR_PATH));
            StableUtils.deleteFile(new File(file.getPath()));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw e;
        }
    }

    // 备份WEB-INF/lib 下替换的包
    private void backupJar(String[] jarName, String buildNO) {
        for (String name : jarName) {
            try {
                IOUtils.copy(
                        new File(StableUtils.pathJoin(new String[]{WebHelper.JAR_PATH, name})),
                        new File(StableUtils.pathJoin(new String[]{WebHelper.getBackupPath(), buildNO})));
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage());
            }

        }

    }

    /**
     * A missing "server" array leaves the list unchanged. Example: a manifest entry of size 1000
     * whose file in the environment's lib folder is 998 bytes is queued, while one of exactly 1000
     * bytes is skipped.
     */
    private void initMapWithInfo(JSONObject jsonInfo) {
        JSONArray ja = jsonInfo.optJSONArray("server");
        if (ja != null) {
            int count = ja.length();
            for (int i = 0; i < count; i++) {
                JSONObject jo = ja.optJSONObject(i);
                String name = jo.optString("name");
                String url = jo.optString("url");
                long size = jo.optLong("size");

                File file = new File(StableUtils.pathJoin(new String[]{
                        FRContext.getCurrentEnv().getPath(), "lib", name}));
                if (!file.exists()) {
                    downloadItems.add(new DownloadItem(name, url, size));
                    continue;
                }

                if (!ComparatorUtils.equals(file.length(), size)) {
                    downloadItems.add(new DownloadItem(name, url, size));
                }

            }
        }
    }
}
