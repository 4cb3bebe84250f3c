/*
 * Supports an online update of the server's jar files: shared paths and names, downloading an
 * update item over HTTP into a cache folder, and resolving where update backups live. Whether the
 * running release is newer than 8.0.0 decides the update site key, the server jar list and the
 * backup location. Backup names from outside are checked so they resolve to an entry directly
 * inside the backup folder.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.ModuleContext;
import com.fr.general.SiteCenter;
import com.fr.general.http.HttpClient;
import com.fr.plugin.PluginVerifyException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

public class WebHelper {

    /**
     * These paths are built once, when the class loads, from the current environment's path.
     */
    public static final String DOWNLOAD_PATH = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "/cache");

    public static final String JAR_PATH = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "/lib");

    public static final String BACKUP_PATH = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "/frbak/update-back/");
    public static final boolean IS_JETTY = ModuleContext.isModuleStarted("com.fr.design.module.FormDesignerModule");
    public static final String PROJECT_BACKUP_ZIP = "8.0projectbakup.zip";
    public static final String BACKUP = "bakup";
    public static final String UPDATE_BACKUP = "update_bakup";
    public static final String LOGDB_COPY = "logdbcopy";
    public static final String FR_BAK = "frbak";


    public static final int ONE_MB = 1024;
    public static final int REPEAT_DOWNLOAD_TIMES = 3;
    public static boolean isRestart = true;
    public static final int TIME_OUT = 5000;
    public static final String UPDATE_CACHE_CONFIG = "fsUpdateCacheConfig";
    public static final String UPDATE_CACHE_INFO = "fsUpdateCacheInfo";

    public static final String UPDATE_CACHE_CONFIG_NINE = "fsUpdateCacheConfig9";
    public static final String UPDATE_CACHE_INFO_NINE = "fsUpdateCacheInfo9";

    public static final String JARS_FOR_APPLET = "fr-applet-8.0.jar";
    public static final String JARS_FOR_APPLET_NINE = "fr-applet-9.0.jar";
    public static final String[] LOG_TYPE = {"REPORT", "MOBILE", "CHART", "PFC", "BI"};
    public static final String[] OLD_JAR_LIST = {"fr-core-8.0.jar", "fr-report-8.0.jar", "fr-chart-8.0.jar", "fr-platform-8.0.jar",
            "fr-performance-8.0.jar", "fr-third-8.0.jar"};
    public static final String[] NEW_JAR_LIST = {"fr-core-9.0.jar", "fr-report-9.0.jar", "fr-chart-9.0.jar", "fr-platform-9.0.jar",
            "fr-performance-9.0.jar", "fr-datasource-9.0.jar", "fr-third-9.0.jar"};
    private static final int BUFFER_SIZE = 1024;
    private static final String OLD_VERSION = "8.0.0";
    private static final String WEBREPORT_PATH = "${WEB_REPORT}";

    /**
     * Streams the response body to DOWNLOAD_PATH joined with the item's name, overwriting any
     * earlier copy. Any status other than 200 throws a PluginVerifyException carrying the
     * download-failure key.
     */
    public static void downloadJar(DownloadItem updateTarget) throws Exception {
        HttpClient httpClient = new HttpClient(updateTarget.getUrl());
        if (httpClient.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream in = httpClient.getResponseStream();
            String outFilePath = StableUtils.pathJoin(DOWNLOAD_PATH, updateTarget.getName());
            // Makes sure the target file exists before the output stream opens on it.
            StableUtils.makesureFileExist(new File(outFilePath));
            FileOutputStream outputStream = new FileOutputStream(outFilePath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop; only the len bytes read on
            // each pass are written.
            while ((len = in.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
                buffer = new byte[BUFFER_SIZE];
            }
            in.close();
            outputStream.flush();
            outputStream.close();
        } else {
            throw new PluginVerifyException("FS-Plugin_UpdateOnline_Download_Fail");
        }
    }

    public static File getDownloadTempFile(String name) {
        return new File(StableUtils.pathJoin(DOWNLOAD_PATH, name));
    }

    public static File getOriginalFile(String name) {
        return new File(StableUtils.pathJoin(JAR_PATH, name));
    }

    /**
     * True only when the release version compares strictly above 8.0.0, so a release of exactly
     * 8.0.0 counts as old and a 9.0 release counts as new.
     */
    public static boolean isNewVersion() {
        return ComparatorUtils.compare(ProductConstants.RELEASE_VERSION, OLD_VERSION) > 0;
    }

    public static String getUpdateWebsite() {
        return SiteCenter.getInstance().acquireUrlByKind(isNewVersion() ? "jar9.update" : "jar.update");
    }

    /**
     * For new versions, reads the backup path from backuprestore.xml in resources and appends
     * update_bakup. If the configured path is empty or reading fails, it falls back to the web
     * report path plus bakup/update_bakup. Old versions always use BACKUP_PATH.
     */
    public static String getBackupPath() {
        //兼容9.0
        if (WebHelper.isNewVersion()) {
            CompatibleNewVersionXMLManager xmlManager = new CompatibleNewVersionXMLManager();
            try {
                xmlManager.readStream(FRContext.getCurrentEnv().readBean("backuprestore.xml", "resources"));
                // 备份路径
                String backupPath = xmlManager.getPath();
                if (!ComparatorUtils.equals(backupPath, "")) {
                    // A leading ${WEB_REPORT} is swapped for the real web report path. For
                    // example, "${WEB_REPORT}/backups" becomes that path plus
                    // /backups/update_bakup.
                    if (backupPath.startsWith(WEBREPORT_PATH)) {
                        //判断相对路径
                        return StableUtils.pathJoin(backupPath.replace(WEBREPORT_PATH, FRContext.getCurrentEnv().getWebReportPath()), UPDATE_BACKUP);
                    } else {
                        return StableUtils.pathJoin(backupPath, UPDATE_BACKUP);
                    }
                }
            } catch (Exception e) {
                // The error is only logged, and control falls through to the default path below.
                FRLogger.getLogger().error(e.getMessage());
            }
            return StableUtils.pathJoin(FRContext.getCurrentEnv().getWebReportPath(), BACKUP, UPDATE_BACKUP);
        } else {
            return BACKUP_PATH;
        }
    }

    // 备份名只能指向备份目录下的一项
    public static File checkBackupFile(String path) throws Exception {
        File file = new File(path);
        // Compares canonical forms, so ".." and links are resolved first. For example,
        // update_bakup/a passes, while update_bakup/x/../../other resolves outside and throws. The
        // caller gets back the file as passed in, not its canonical form.
        if (!ComparatorUtils.equals(file.getCanonicalFile().getParentFile(), new File(getBackupPath()).getCanonicalFile())) {
            throw new PluginVerifyException("FS-Plugin_UpdateOnline_Illegal_Backup_Name");
        }
        return file;
    }

    public static String[] getServerJARList() {
        return isNewVersion() ? NEW_JAR_LIST : OLD_JAR_LIST;
    }


    public static String[] listFilteredFiles(String path) {
        File file = new File(path);
        // Creates the folder if it is missing so that listing it has something to read.
        StableUtils.mkdirs(file);
        File[] dirs = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file0) {
                return file0.isDirectory();
            }
        });
        String names[] = new String[dirs.length];
        int length = 0;
        for (File dir : dirs) {
            // Empty subfolders are skipped. With subfolders a (two files) and b (empty), names
            // fills to ["a", null] and is then trimmed to ["a"].
            if (dir.isDirectory() && ArrayUtils.getLength(dir.listFiles()) > 0) {
                names[length++] = dir.getName();
            }
        }
        return Arrays.copyOf(names, length);
    }
}
