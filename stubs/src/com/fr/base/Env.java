/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.base;

import com.fr.stable.StableUtils;
import stub.Host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The local deployment: the folder of the setting webreport. */
public class Env {

    public String getWebReportPath() {
        return Host.webReportPath();
    }

    public String getPath() {
        return StableUtils.pathJoin(getWebReportPath(), "WEB-INF");
    }

    public InputStream readBean(String name, String dir) throws IOException {
        return new FileInputStream(new File(StableUtils.pathJoin(getPath(), dir, name)));
    }

    public boolean isPackDeploy() {
        return Boolean.parseBoolean(Host.setting("pack"));
    }
}
