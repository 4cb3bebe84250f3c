/*
 * Runs an 8.0 host whose build is older than the one on the sample update site in stubs/site, and
 * checks each 8.0 command against it. The host and its settings are shared by every test in the
 * class, so each change to buildNO or to the site's reachability is undone in a finally block.
 * getjartime is also checked to be counted by the function processor that ExtraClassManager hands
 * out, under the ID generated from GetJartimeAction's plug-in ID.
 */
package com.fr.plugin.updateOnLineInFSPlate;

import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.updateOnLineInFSPlate.service.GetJartimeAction;
import com.fr.stable.fun.FunctionHelper;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 8.0 jobs against the sample update site in stubs/site (8.0 build 2026.11.20; the server's is 2026.06.01). */
public class OnlineUpdateTest extends HostTestCase {

    @BeforeClass
    public static void start() throws Exception {
        startHost("version", "8.0", "buildNO", "2026.06.01");
    }

    @Test
    public void serverInfoAnswersTheSettingsAndTheContainer() throws Exception {
        JSONObject info = new JSONObject(call("serverinfo"));
        assertEquals("8.0", info.getString("version"));
        assertFalse(info.getBoolean("isPack"));
        assertTrue(info.getBoolean("isJetty"));
    }

    @Test
    public void getJarTimeComparesBuildsAndIsRecorded() throws Exception {
        // The count is read before the call, so the check holds whatever earlier tests have
        // recorded; the cast requires the processor in use to extend AbstractFunctionProcessor.
        AbstractFunctionProcessor recorder = (AbstractFunctionProcessor) ExtraClassManager.getInstance().getFunctionProcessor();
        int id = FunctionHelper.generateFunctionID(GetJartimeAction.PLUGIN_ID);
        int recorded = recorder.getRecordCount(id);

        JSONObject newer = new JSONObject(call("getjartime"));
        assertEquals("success", newer.getString("status"));
        assertEquals("2026.06.01", newer.getString("currentjartime"));
        assertEquals("2026.11.20", newer.getString("latestjartime"));
        assertEquals(recorded + 1, recorder.getRecordCount(id));

        // With buildNO set past the site's build, latestjartime gives the server's own build, so
        // the answer is the later of the two.
        System.setProperty("buildNO", "2026.12.31");
        try {
            assertEquals("2026.12.31", new JSONObject(call("getjartime")).getString("latestjartime"));
        } finally {
            // Put back so that later tests see the build the class started with.
            System.setProperty("buildNO", "2026.06.01");
        }

        siteDown(true);
        try {
            JSONObject down = new JSONObject(call("getjartime"));
            assertEquals("failed", down.getString("status"));
            // An unreachable site gives status failed with no latestjartime key at all.
            assertFalse(down.has("latestjartime"));
        } finally {
            siteDown(false);
        }
    }

    @Test
    public void updateJarBacksUpAndDownloadsTheJarsWhoseSizeDiffers() throws Exception {
        write("WEB-INF/lib/fr-core-8.0.jar", "old core");
        // fr-report gets the site's text in capitals, the same size as the site's copy but other
        // content; finding it untouched afterwards shows that only a size difference causes a
        // download.
        String site = read(new File("stubs/site/8.0/fr-report-8.0.jar"));
        File sameSize = write("WEB-INF/lib/fr-report-8.0.jar", site.toUpperCase());

        assertEquals("success", new JSONObject(call("updateJar")).getString("status"));
        assertEquals("100%", new JSONObject(call("progress")).getString("detail"));
        // The old jars are backed up under frbak/update-back, in a folder named after the server's
        // build before the update.
        File backup = new File(webInf, "frbak/update-back/2026.06.01");
        assertEquals("old core", read(new File(backup, "fr-core-8.0.jar")));
        assertEquals(read(new File("stubs/site/8.0/fr-core-8.0.jar")), read(new File(webInf, "lib/fr-core-8.0.jar")));
        assertTrue(new File(webInf, "lib/fr-chart-8.0.jar").isFile());
        assertEquals(site.toUpperCase(), read(sameSize));
        assertEquals(0, new File(webInf, "cache").list().length);

        // A second updateJar before a restart answers notRestart.
        assertEquals("notRestart", new JSONObject(call("updateJar")).getString("status"));
    }

    @Test
    public void backupsAreListedRenamedAndDeleted() throws Exception {
        // Three backups and one empty folder; the empty folder must be left out of the listing.
        write("WEB-INF/frbak/update-back/one/fr-core-8.0.jar", "1");
        write("WEB-INF/frbak/update-back/two/fr-core-8.0.jar", "2");
        write("WEB-INF/frbak/update-back/three/fr-core-8.0.jar", "3");
        new File(webInf, "frbak/update-back/empty").mkdirs();
        String listed = call("showBackupJar");
        assertTrue(listed.contains("\"one\"") && listed.contains("\"two\"") && !listed.contains("empty"));

        call("rename&oldname=one&newname=first");
        // deleteJar takes a URL-encoded JSON array of names, so several backups go in one call.
        call("deleteJar&backupname=" + java.net.URLEncoder.encode("[\"two\",\"three\"]", "UTF-8"));

        listed = call("showBackupJar");
        assertTrue(listed.contains("\"first\""));
        assertFalse(listed.contains("\"one\"") || listed.contains("\"two\"") || listed.contains("\"three\""));
        assertFalse(new File(webInf, "frbak/update-back/two").exists());
    }

    @Test
    public void changeLogIsCachedAndServedWhenTheSiteIsDown() throws Exception {
        // An empty keyword gives the whole log of four entries; the first, dated after the
        // server's build, is flagged afterCurVer, the second is not, and the last has an empty
        // date.
        JSONArray log = new JSONArray(call("getupdateinfo&keyword="));
        assertEquals(4, log.length());
        assertEquals("BI: cube refresh on a schedule", log.getJSONObject(0).getString("content"));
        assertEquals("2026.09.30", log.getJSONObject(0).getString("date"));
        assertTrue(log.getJSONObject(0).getBoolean("afterCurVer"));
        assertFalse(log.getJSONObject(1).getBoolean("afterCurVer"));
        assertEquals("2026.03.02", log.getJSONObject(2).getString("date"));
        assertEquals("", log.getJSONObject(3).getString("date"));
        File offline = new File(webInf, "resources/offlineres");
        // The cache holds one line per entry, a US-style date and time, a tab, then the text;
        // fsUpdateCacheConfig records an updateTime in ISO form matching the site's build.
        assertTrue(read(new File(offline, "fsUpdateCacheInfo")).contains("9/30/2026, 12:00:00 AM\tBI: cube refresh"));
        assertTrue(read(new File(offline, "fsUpdateCacheConfig")).contains("updateTime=2026-11-20"));

        assertEquals(log.toString(), call("getupdateinfo&keyword="));
        siteDown(true);
        try {
            // With the site down the cached log comes back unchanged, and a keyword still filters
            // it regardless of case, as chart matches CHART.
            assertEquals(log.toString(), call("getupdateinfo&keyword="));
            JSONArray chart = new JSONArray(call("getupdateinfo&keyword=chart"));
            assertEquals(1, chart.length());
            assertEquals("CHART: bubble chart labels no longer overlap", chart.getJSONObject(0).getString("content"));
        } finally {
            siteDown(false);
        }
    }

    @Test
    public void upgradeInfoGivesTheNotesOfItsTypeFilteredByKeyword() throws Exception {
        // The keyword matches regardless of case, MOBILE finding Mobile; without a keyword every
        // note of the type comes back.
        JSONArray feature = new JSONArray(call("getupgradeinfo&type=feature&keyword=MOBILE"));
        assertEquals(1, feature.length());
        assertEquals("Mobile layout for every report", feature.getJSONObject(0).getString("content"));
        assertEquals(2, new JSONArray(call("getupgradeinfo&type=bugfix")).length());
    }
}
