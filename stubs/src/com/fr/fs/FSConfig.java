/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** The platform's configuration, kept in <env>/resources/fsconfig.properties and read back at the next start. */
public class FSConfig {

    private static FSConfig instance;
    private final UpgradeProgress upgradeProgress = new UpgradeProgress();

    public static synchronized FSConfig getProviderInstance() {
        if (instance == null) {
            instance = new FSConfig();
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file())) {
                properties.load(in);
            } catch (IOException e) {
                // no configuration yet
            }
            instance.upgradeProgress.setProgressStep(Integer.parseInt(properties.getProperty("upgradeProgressStep", "0")));
        }
        return instance;
    }

    private static File file() {
        return new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "resources", "fsconfig.properties"));
    }

    public UpgradeProgress getUpgradeProgress() {
        return upgradeProgress;
    }

    public void writeResource() throws IOException {
        File file = file();
        StableUtils.makesureFileExist(file);
        Properties properties = new Properties();
        properties.setProperty("upgradeProgressStep", String.valueOf(upgradeProgress.getProgressStep()));
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    /** The step that the upgrade to 9.0 has reached. */
    public static class UpgradeProgress {

        private int progressStep;

        public int getProgressStep() {
            return progressStep;
        }

        public void setProgressStep(int progressStep) {
            this.progressStep = progressStep;
        }
    }
}
