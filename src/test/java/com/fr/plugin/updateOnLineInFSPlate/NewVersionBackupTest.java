/*
 * Runs a 9.0 host and checks where backups are looked for and how restoreJar treats them. The
 * Global path in backuprestore.xml, with ${WEB_REPORT} standing for the WebReport folder, sets the
 * backup root, and the 8.0 project zip under bakup is still listed first. Once the xml is gone,
 * listings come from bakup/update_bakup.
 */
package com.fr.plugin.updateOnLineInFSPlate;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * On 9.0 the backups lie under the path of backuprestore.xml, and the 8.0 project zip is listed first;
 * a restore that fails keeps the backup.
 */
public class NewVersionBackupTest extends HostTestCase {

    @BeforeClass
    public static void start() throws Exception {
        startHost("version", "9.0");
    }

    @Test
    public void backupsFollowBackupRestoreXmlAndRestore() throws Exception {
        File xml = write("WEB-INF/resources/backuprestore.xml", "<BackupRestore><Global path=\"${WEB_REPORT}/mybak\"/></BackupRestore>");
        write("mybak/update_bakup/2026.06.01/fr-core-9.0.jar", "backed up core");
        write("bakup/update_bakup/8.0projectbakup.zip", "zip");

        JSONArray listed = new JSONArray(call("showBackupJar"));
        assertEquals(2, listed.length());
        assertEquals("8.0projectbakup.zip", listed.getJSONObject(0).getString("jarbackupname"));
        assertEquals("8.0projectbakup.zip", listed.getJSONObject(0).getString("zipname"));
        assertEquals("2026.06.01", listed.getJSONObject(1).getString("jarbackupname"));

        // A folder with the jar's name sits where fr-core-9.0.jar must be written, so the first
        // restore has to fail.
        File inTheWay = write("WEB-INF/lib/fr-core-9.0.jar/in-the-way", "a folder where the jar goes");
        String failed = call("restoreJar&backupname=2026.06.01");
        assertTrue(failed, failed.contains("\"status\":\"failed\"") && !failed.contains("success"));
        assertEquals("backed up core", read(new File(webReport, "mybak/update_bakup/2026.06.01/fr-core-9.0.jar")));
        // Both deletes must succeed so that the second restore finds the way clear; the folder
        // held only this one file.
        assertTrue(inTheWay.delete() && inTheWay.getParentFile().delete());

        assertEquals("{\"status\":\"success\"}", call("restoreJar&backupname=2026.06.01"));
        assertTrue(new File(webInf, "lib/fr-core-9.0.jar").isFile());
        // A successful restore leaves the backup's folder in place but empty, and the listing
        // drops to one entry.
        assertEquals(0, new File(webReport, "mybak/update_bakup/2026.06.01").list().length);
        assertEquals(1, new JSONArray(call("showBackupJar")).length());

        xml.delete();
        write("bakup/update_bakup/2026.07.01/fr-core-9.0.jar", "core");
        assertTrue(call("showBackupJar").contains("\"2026.07.01\""));
    }
}
