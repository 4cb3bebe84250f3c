/*
 * Lays out an 8.0 WebReport folder with a core jar, two plug-ins, a log database copy, an old
 * update backup, an applet jar and an earlier zip, then runs the upgrade to 9.0 once. The checks
 * cover the project zip written to bakup/update_bakup, the removal of logdbcopy and frbak, which
 * plug-ins move, and the 9.0 jars in lib and beside the applet. The removal of the 8.0 and plug-in
 * jars from lib is checked only after the server stops.
 */
package com.fr.plugin.updateOnLineInFSPlate;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The upgrade of an 8.0 deployment to 9.0 from the sample update site. */
public class UpgradeTest extends HostTestCase {

    @BeforeClass
    public static void start() throws Exception {
        startHost("version", "8.0");
        write("WEB-INF/lib/fr-core-8.0.jar", "core 8.0");
        write("WEB-INF/lib/plugin-com.fr.plugin.demo-1.0.jar", "demo");
        write("WEB-INF/lib/plugin-com.fr.plugin.old-2.1.jar", "old");
        // demo's env-version admits 9.0, so its jar moves into plugins/demo; old's range ends at
        // 8.0, so its folder keeps only plugin.xml.
        write("WEB-INF/plugins/demo/plugin.xml", "<plugin><id>com.fr.plugin.demo</id><env-version>8.0</env-version></plugin>");
        write("WEB-INF/plugins/old/plugin.xml", "<plugin><id>com.fr.plugin.old</id><env-version>7.0~8.0</env-version></plugin>");
        write("WEB-INF/logdbcopy/log.db", "log");
        write("WEB-INF/frbak/update-back/2026.01.01/fr-core-8.0.jar", "backup");
        write("fr-applet-8.0.jar", "applet");
        write("bakup/earlier.zip", "earlier");
    }

    @Test
    public void upgradeBacksUpMovesPluginsDownloadsAndCleansUpAtStop() throws Exception {
        call("upgrade");
        JSONObject progress = new JSONObject(call("upgrade_progress"));
        assertEquals(3, progress.getInt("step"));
        assertTrue(progress.getBoolean("status"));

        List<String> zipped = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(new File(webReport, "bakup/update_bakup/8.0projectbakup.zip"))) {
            for (java.util.zip.ZipEntry entry : Collections.list(zip.entries())) {
                zipped.add(entry.getName());
            }
        }
        assertTrue(zipped.containsAll(Arrays.asList("WEB-INF/lib/fr-core-8.0.jar", "WEB-INF/logdbcopy/log.db", "fr-applet-8.0.jar")));
        // The zip must not take in the bakup folder it is itself written into.
        assertFalse(zipped.toString().contains("bakup/"));
        assertFalse(new File(webInf, "logdbcopy").exists() || new File(webInf, "frbak").exists());
        assertTrue(new File(webInf, "plugins/demo/plugin-com.fr.plugin.demo-1.0.jar").isFile());
        assertEquals(Arrays.asList("plugin.xml"), Arrays.asList(new File(webInf, "plugins/old").list()));
        for (String jar : new String[]{"fr-core-9.0.jar", "fr-report-9.0.jar", "fr-third-9.0.jar"}) {
            assertTrue(jar, new File(webInf, "lib/" + jar).isFile());
        }
        assertTrue(new File(webReport, "fr-applet-9.0.jar").isFile());

        // The old jars are checked only after server.stop, because that is when lib is cleaned up.
        server.stop();
        List<String> lib = Arrays.asList(new File(webInf, "lib").list());
        assertFalse(lib.toString(), lib.contains("fr-core-8.0.jar") || lib.toString().contains("plugin-"));
        assertTrue(lib.contains("fr-core-9.0.jar"));
    }
}
