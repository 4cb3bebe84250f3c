/*
 * Runs an 8.0 host and checks updateJar and the upgrade to 9.0 when a jar can't be written or a
 * download fails. The upgrade saves its step in fsconfig.properties, and a later upgrade call goes
 * on from that step. A local HTTP server that never sends Content-Length plays an update site
 * whose download is never seen to finish.
 */
package com.fr.plugin.updateOnLineInFSPlate;

import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An upgrade whose download fails or is incomplete keeps the step it reached, and the next one goes on from there;
 * updateJar reports a jar that it can't put into lib.
 */
public class UpgradeFailureTest extends HostTestCase {

    @BeforeClass
    public static void start() throws Exception {
        startHost("version", "8.0");
        write("WEB-INF/lib/fr-core-8.0.jar", "core 8.0");
    }

    @Test
    public void updateJarReportsAJarItCannotReplace() throws Exception {
        // A folder where fr-chart-8.0.jar has to go makes writing that jar fail.
        write("WEB-INF/lib/fr-chart-8.0.jar/in-the-way", "a folder where the jar goes");
        String answer = call("updateJar");
        assertTrue(answer, answer.contains("\"status\":\"failed\"") && !answer.contains("success"));
    }

    @Test
    public void failedDownloadIsReportedAndTheStepKept() throws Exception {
        siteDown(true);
        // The backup step has already run by the time the download fails at step 2, which is why
        // the project zip exists further down.
        call("upgrade");
        JSONObject progress = new JSONObject(call("upgrade_progress"));
        assertFalse(progress.getBoolean("status"));
        assertEquals("error:", progress.getString("operation"));
        assertEquals(2, progress.getInt("step"));
        assertTrue(read(new File(webInf, "resources/fsconfig.properties")).contains("upgradeProgressStep=2"));

        siteDown(false);
        HttpServer site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String address = "http://localhost:" + site.getAddress().getPort();
        site.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith(".jar") ? "core 9.0"
                    : "{\"server\":[{\"name\":\"fr-core-9.0.jar\",\"url\":\"" + address + "/fr-core-9.0.jar\",\"size\":8}]}").getBytes();
            exchange.sendResponseHeaders(200, 0); // no Content-Length: the download is never seen to complete
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        // jar9.update points the 9.0 jar list at the local server; its one entry gives size 8, the
        // length of the body "core 9.0", yet the upgrade still stays at step 2.
        System.setProperty("jar9.update", address + "/update");
        try {
            call("upgrade");
            progress = new JSONObject(call("upgrade_progress"));
            assertFalse(progress.getBoolean("status"));
            assertEquals(2, progress.getInt("step"));
            assertFalse(new File(webInf, "lib/fr-core-9.0.jar").exists());
        } finally {
            System.clearProperty("jar9.update");
            site.stop(0);
        }

        // Deleting the zip shows that the resumed upgrade starts at step 2 rather than redoing the
        // backup; with jar9.update cleared it now reaches step 3.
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
