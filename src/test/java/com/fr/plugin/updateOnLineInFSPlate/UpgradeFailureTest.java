package com.fr.plugin.updateOnLineInFSPlate;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An upgrade whose download fails keeps the step it reached, and the next one goes on from there. */
public class UpgradeFailureTest extends HostTestCase {

    @BeforeClass
    public static void start() throws Exception {
        startHost("version", "8.0");
        write("WEB-INF/lib/fr-core-8.0.jar", "core 8.0");
    }

    @Test
    public void failedDownloadIsReportedAndTheStepKept() throws Exception {
        siteDown(true);
        call("upgrade");
        JSONObject progress = new JSONObject(call("upgrade_progress"));
        assertFalse(progress.getBoolean("status"));
        assertEquals("error:", progress.getString("operation"));
        assertEquals(2, progress.getInt("step"));
        assertTrue(read(new File(webInf, "resources/fsconfig.properties")).contains("upgradeProgressStep=2"));

        siteDown(false);
        File zip = new File(webReport, "bakup/update_bakup/8.0projectbakup.zip");
        assertTrue(zip.delete());
        call("upgrade");
        progress = new JSONObject(call("upgrade_progress"));
        assertEquals(3, progress.getInt("step"));
        assertTrue(progress.getBoolean("status"));
        assertTrue(new File(webInf, "lib/fr-core-9.0.jar").isFile());
        assertFalse("the backup step is not done again", zip.exists());
    }
}
