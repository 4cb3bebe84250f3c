/*
 * Handles the "upgrade" command in three resumable stages. First it zips the web report folder
 * into a backup archive. Next it deletes two obsolete folders and moves plugins with
 * UpdateManager. Last it downloads the new jars and schedules removal of the old ones at shutdown.
 * Each stage checks the step persisted in FSConfig's upgrade progress and returns at once if that
 * step is already past it, and backupProject, pluginMove and downLoadUpgradePackage each persist
 * the next step when they finish, so a repeated request picks up where the last one stopped. Live
 * progress goes to the UpgradeProgressManager singleton, which GetUpgradeProgressAction reports.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.general.SiteCenter;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.PluginVerifyException;
import com.fr.plugin.updateOnLineInFSPlate.plugin.UpdateManager;
import com.fr.stable.StableUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.web.core.ActionNoSessionCMD;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 升级成新版
 *
 */
public class UpgradeNewVersionAction extends ActionNoSessionCMD {
    /**
     * Number of progress ticks in stage two: two folder deletions and one plugin move, which give
     * 33, 66 and 100 percent.
     */
    public static final int COMPATIBLE_STEP_COUNT = 3;
    /**
     * Counter of finished units shared by zip, deleteObsoleteDir and pluginMove. zip adds one per
     * file backed up, and the stage-two methods add one per task.
     */
    private long currentStepProgress = 0;

    @Override
    public String getCMD() {
        return "upgrade";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        UpgradeProgressManager.getInstance().init();

        try {
            // 从指定步骤继续执行升级
            backupProject();
            // The manager's step values 1, 2 and 3 mark the stage just finished, and the value
            // last set here is persisted below.
            UpgradeProgressManager.getInstance().setStep(1);
            UpgradeProgressManager.getInstance().setProgress(0);
            deleteObsoleteDir();
            pluginMove();
            UpgradeProgressManager.getInstance().setStep(2);
            UpgradeProgressManager.getInstance().setProgress(0);
            downLoadUpgradePackage(res);
            UpgradeProgressManager.getInstance().setStep(3);
            UpgradeProgressManager.getInstance().setProgress(0);
            UpgradeProgressManager.getInstance().setOperation("");
            UpgradeProgressManager.getInstance().setDetail("");

        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
            UpgradeProgressManager.getInstance().setStatus(false);
            UpgradeProgressManager.getInstance().setOperation("error:");
            UpgradeProgressManager.getInstance().setDetail(e.getMessage());
        }
        // Runs after success and failure alike, storing the manager's last recorded step in
        // FSConfig.
        FSConfig.getProviderInstance().getUpgradeProgress().setProgressStep(
                UpgradeProgressManager.getInstance().getStep()
        );
        FSConfig.getProviderInstance().writeResource();

    }

    /**
     * Counts regular files only. A file counts 1, a directory counts the sum of its children, and
     * an empty or unlistable directory counts 0. Example: a folder with two files and a subfolder
     * holding one file gives 3.
     */
    private long getTotalCountOfDir(File fileDir) {
        long count = 0;
        if (fileDir.isFile()) {
            return 1;
        }
        File[] dirCldFiles = fileDir.listFiles();
        if (dirCldFiles != null) {
            for (File dirCldFile : dirCldFiles) {
                count += getTotalCountOfDir(dirCldFile);
            }
        }
        return count;
    }

    /**
     * Logs and returns 0 when the folder is missing. The result becomes the denominator of the
     * backup percentage in zip.
     */
    private long getProjectTotalCount(File fileDir) {
        if (!fileDir.exists()) {
            FRLogger.getLogger().error(fileDir.getName() + " not exist!");
            return 0;
        }
        return getTotalCountOfDir(fileDir);
    }

    /**
     * Skipped once the persisted step is above 0, so the project is zipped only until one run
     * completes the backup.
     */
    private void backupProject() throws Exception {
        if (FSConfig.getProviderInstance().getUpgradeProgress().getProgressStep() > 0) {
            return;
        }

        String webReportFolder = FRContext.getCurrentEnv().getWebReportPath();
        // 初始化备份目录
        File backupFolder = new File(StableUtils.pathJoin(
                new String[]{webReportFolder, WebHelper.BACKUP, WebHelper.UPDATE_BACKUP}
        ));
        StableUtils.mkdirs(backupFolder);
        // 8.0备份包
        ZipOutputStream originOut = new ZipOutputStream(new FileOutputStream(
                new File(StableUtils.pathJoin(new String[]{backupFolder.getPath(), WebHelper.PROJECT_BACKUP_ZIP}))
        ));

        File webReportFile = new File(webReportFolder);
        UpgradeProgressManager.getInstance().setOperation("FS-Plugin_UpdateOnline_Calculate_Backup_Size");
        // base is null for the root call, so the web report folder gets no entry of its own and
        // its children are stored at the archive root.
        zip(originOut, webReportFile, null, WebHelper.BACKUP, getProjectTotalCount(webReportFile));
        // Closing the stream writes the zip's central directory. The step is persisted only after
        // that, so a backup that throws partway is redone from the start next time.
        originOut.close();
        try {
            FSConfig.getProviderInstance().getUpgradeProgress().setProgressStep(1);
            FSConfig.getProviderInstance().writeResource();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    /**
     * Uses the same step-1 gate as pluginMove but persists nothing itself, so if the plugin move
     * fails, both run again next time.
     */
    private void deleteObsoleteDir() {
        if (FSConfig.getProviderInstance().getUpgradeProgress().getProgressStep() > 1) {
            return;
        }
        // Resets the shared counter, which still holds the backup file count, so stage two starts
        // from 0.
        currentStepProgress = 0;
        String projectFolder = FRContext.getCurrentEnv().getPath();
        // 删除无用文件
        UpgradeProgressManager.getInstance().setOperation("FS-Plugin_UpdateOnline_Delete_Dirs");
        UpgradeProgressManager.getInstance().setDetail(WebHelper.LOGDB_COPY);
        // deleteDirectory logs instead of throwing, so a missing or undeletable folder does not
        // stop this stage.
        deleteDirectory(StableUtils.pathJoin(new String[]{
                projectFolder,
                WebHelper.LOGDB_COPY
        }));
        // This is a prefix increment, so the first tick gives (int)(1 * 100.0 / 3) = 33 and the
        // second gives 66.
        UpgradeProgressManager.getInstance().setProgress((int) (++currentStepProgress * 100.0 / COMPATIBLE_STEP_COUNT));

        UpgradeProgressManager.getInstance().setDetail(WebHelper.FR_BAK);
        deleteDirectory(StableUtils.pathJoin(new String[]{
                projectFolder,
                WebHelper.FR_BAK
        }));
        UpgradeProgressManager.getInstance().setProgress((int) (++currentStepProgress * 100.0 / COMPATIBLE_STEP_COUNT));
    }

    private void pluginMove() {
        if (FSConfig.getProviderInstance().getUpgradeProgress().getProgressStep() > 1) {
            return;
        }
        UpgradeProgressManager.getInstance().setOperation("FS-Plugin_UpdateOnline_Plugin_Move");
        UpgradeProgressManager.getInstance().setDetail("");

        // The third tick gives 3 * 100.0 / 3 = 100. An exception from translateAll skips both this
        // tick and the step write and goes to actionCMD's handler.
        UpdateManager.getInstance().translateAll();
        UpgradeProgressManager.getInstance().setProgress((int) (++currentStepProgress * 100.0 / COMPATIBLE_STEP_COUNT));

        try {
            FSConfig.getProviderInstance().getUpgradeProgress().setProgressStep(2);
            FSConfig.getProviderInstance().writeResource();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

    }

    /**
     * Skipped once the persisted step is above 2. The manifest comes from the SiteCenter URL for
     * "jar9.update". Every entry in its "server" array is downloaded with no local size check, and
     * allSize sums their declared sizes to give the overall percentage.
     */
    private void downLoadUpgradePackage(HttpServletResponse res) throws Exception {
        if (FSConfig.getProviderInstance().getUpgradeProgress().getProgressStep() > 2) {
            return;
        }
        // 在线升级
        HttpClient httpClient = new HttpClient(SiteCenter.getInstance().acquireUrlByKind("jar9.update"));
        httpClient.setTimeout(WebHelper.TIME_OUT);
        String msg = httpClient.getResponseText();
        JSONObject jsonInfo = new JSONObject(msg);
        ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
        JSONArray ja = jsonInfo.optJSONArray("server");
        long allSize = 0;
        if (ja != null) {
            int count = ja.length();
            for (int i = 0; i < count; i++) {
                DownloadItem tmpDownloadItem = new DownloadItem(ja.optJSONObject(i));
                downloadItems.add(tmpDownloadItem);
                allSize += tmpDownloadItem.getSize();
            }
        }
        downloadJAR(downloadItems, res, allSize);
        File lightApplet8 = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getWebReportPath(), WebHelper.JARS_FOR_APPLET}));
        File lightApplet9 = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getWebReportPath(), WebHelper.JARS_FOR_APPLET_NINE}));
        if (lightApplet8.exists()) {
            lightApplet8.renameTo(lightApplet9);
        }


        // Deleting the plugin jars and the old jars waits until the servlet context stops. The
        // same cleanup is also hooked to JVM shutdown, so it may run on either event or on both.
        // In each callback, errors are only logged.
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            public void onServletStop() {
                // 删除包
                try {
                    //删除插件
                    UpdateManager.getInstance().deletePluginJARs();
                    deleteOldJAR();
                } catch (Throwable e) {
                    FRContext.getLogger().error(e.getMessage());
                }

            }

        });

        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    //删除插件
                    UpdateManager.getInstance().deletePluginJARs();
                    deleteOldJAR();
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
        });

        // Step 3 is stored once cleanup is scheduled, so a later request skips every stage and
        // only writes the step again.
        try {
            FSConfig.getProviderInstance().getUpgradeProgress().setProgressStep(3);
            FSConfig.getProviderInstance().writeResource();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

    }

    /**
     * Downloads each item into WebHelper.DOWNLOAD_PATH, making up to REPEAT_DOWNLOAD_TIMES
     * attempts, and installs it with updateJAR once the bytes read equal the server's content
     * length. currentDownloadLength holds the bytes of finished items, so the percentage spans all
     * items. Example: with sizes 300 and 700, being 350 bytes into the second gives (300 + 350) /
     * 1000 * 100 = 65.
     */
    private void downloadJAR(ArrayList<DownloadItem> downloadItems, HttpServletResponse res, long totalLength) throws Exception {
        long currentDownloadLength = 0;
        UpgradeProgressManager.getInstance().setOperation("FS-Plugin_UpdateOnline_Downloading");
        for (DownloadItem jarInfo : downloadItems) {
            UpgradeProgressManager.getInstance().setDetail(jarInfo.getName());
            for (int repeat = 0; repeat < WebHelper.REPEAT_DOWNLOAD_TIMES; repeat++) {

                // Each attempt opens a new connection, truncates the file and restarts len at 0,
                // so a partial attempt adds nothing to the count.
                URLConnection conn = new URL(jarInfo.getUrl()).openConnection();
                jarInfo.setTotalLength(conn.getContentLength());
                InputStream in = conn.getInputStream();
                File file = new File(StableUtils.pathJoin(new String[]{WebHelper.DOWNLOAD_PATH, jarInfo.getName()}));
                StableUtils.makesureFileExist(file);
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int size = 0;
                int len = 0;
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                    buffer = new byte[1024];
                    len += size;
                    jarInfo.setDownloadLength(len);
                    // When the total is 0 the ratio has no meaning, so the progress is left as it
                    // is.
                    if (totalLength != 0) {
                        int progressCountNow = (int) ((currentDownloadLength + jarInfo.getDownloadLength()) / (double) totalLength * 100.0);
                        UpgradeProgressManager.getInstance().setProgress(progressCountNow);
                    }

                }
                in.close();
                out.close();
                //下载完成后替换之前的JAR包
                if (jarInfo.getTotalLength() == jarInfo.getDownloadLength()) {
                    updateJAR(file);
                    break;
                }
            }
            // On success, the item's own count is reset and its full length is added to the
            // running total. When every attempt falls short, a PluginVerifyException aborts the
            // download, and actionCMD turns it into the error status.
            if (jarInfo.getTotalLength() == jarInfo.getDownloadLength()) {
                jarInfo.setDownloadLength(0);
                currentDownloadLength += jarInfo.getTotalLength();
            } else {
                FRLogger.getLogger().error("download error.");
                throw new PluginVerifyException("FS-Plugin_UpdateOnline_Download_Fail");
            }

        }

    }

    /**
     * Copies the file into WebHelper.JAR_PATH under its own name and deletes the download. Unlike
     * UpdateJarOnlineAction.updateFileFromDisk, it only logs failures, so downloadJAR still counts
     * the item as done.
     */
    private void updateJAR(File file) {
        try {
            IOUtils.copy(new FileInputStream(file), file.getName(), new File(WebHelper.JAR_PATH));
            StableUtils.deleteFile(new File(file.getPath()));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Writes f into the archive recursively. A directory adds an entry "base/" and recurses into
     * its children not named desFileName. A file adds an entry at base, copies its bytes and
     * advances the shared counter. Example: a root child folder "a" holding "x.txt" gives the
     * entries "a/" and then "a/x.txt".
     */
    private void zip(final ZipOutputStream out, File f, String base, final String desFileName, final long totalCount) throws Exception {
        if (f.isDirectory()) {
            final File[] fileList = f.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathName) {
                    return !pathName.getName().equals(desFileName);
                }

            });
            if (base != null) {
                out.putNextEntry(new ZipEntry(base + "/"));
            }
            base = base == null || base.length() == 0 ? "" : base + "/";
            for (File cfile : fileList) {
                zip(out, cfile, base + cfile.getName(), desFileName, totalCount);
            }
        } else {
            out.putNextEntry(new ZipEntry(base));
            UpgradeProgressManager.getInstance().setOperation("FS-Plugin_UpdateOnline_Doing_Backup");
            UpgradeProgressManager.getInstance().setDetail(f.getName());

            FileInputStream in = new FileInputStream(f);
            int b;
            byte[] by = new byte[1024];
            while ((b = in.read(by)) > 0) {
                out.write(by, 0, b);
            }
            in.close();
            out.flush();
            // Adds one tick per file over the count from getProjectTotalCount. For example, the
            // 50th of 200 files sets 25.
            UpgradeProgressManager.getInstance().setProgress((int) (++currentStepProgress * 100.0 / totalCount));
        }
    }

    /**
     * Deletes depth first, emptying each child before deleting it, because File.delete removes
     * only empty folders. A path that does not exist does nothing, and errors are logged.
     */
    private void deleteDirectory(String path) {
        try {
            File f = new File(path);
            if (f.isDirectory()) {
                for (File cf : f.listFiles()) {
                    deleteDirectory(cf.toString());
                    cf.delete();
                }
            } else {
                f.delete();
            }
            f.delete();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

    }

    /**
     * 删除老的jar包
     */
    private void deleteOldJAR() {
        // Each jar named in WebHelper.OLD_JAR_LIST is first overwritten with an empty JAR archive
        // and then deleted. If delete returns false, deletion is scheduled for JVM exit.
        // FileOutputStream creates a listed jar that is absent, so such a jar is created and then
        // removed.
        for (String item : WebHelper.OLD_JAR_LIST) {
            try {
                File jar = new File(StableUtils.pathJoin(new String[]{WebHelper.JAR_PATH, item}));
                FileOutputStream fs = new FileOutputStream(jar);
                new JarOutputStream(fs).close();
                fs.close();
                if (!jar.delete()) {
                    jar.deleteOnExit();
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }
}
