package com.fr.plugin.updateOnLineInFSPlate;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import stub.Host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

/**
 * Starts the host stand-in on a free port with a WebReport folder of its own; each test class runs in its own JVM.
 */
public abstract class HostTestCase {

    protected static File webReport;
    protected static File webInf;
    protected static Server server;
    private static String port;

    /** Starts the host with the settings given as name, value pairs. */
    protected static void startHost(String... settings) throws Exception {
        // Each test class gets a fresh folder of its own; the tests within one class share it,
        // since the field is static.
        webReport = Files.createTempDirectory("WebReport").toFile();
        webInf = new File(webReport, "WEB-INF");
        port = freePort();
        // Settings go in as system properties, set before Host.start so the host starts with them.
        System.setProperty("port", port);
        System.setProperty("webreport", webReport.getPath());
        // Settings come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }
        server = Host.start();
    }

    @AfterClass
    public static void stopHost() throws Exception {
        server.stop();
    }

    /** Points every update-site address at a port where nothing listens, or back at the host. */
    protected static void siteDown(boolean down) throws IOException {
        // The field port still holds the host's port, so call() reaches the host while the
        // property points elsewhere.
        System.setProperty("port", down ? freePort() : port);
    }

    /** GET ReportServer?op=fs_server&cmd=... and its answer. */
    protected static String call(String cmdAndParameters) throws IOException {
        URL url = new URL("http://localhost:" + port + "/WebReport/ReportServer?op=fs_server&cmd=" + cmdAndParameters);
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body has no token and
            // gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** Writes text into the file at path under the WebReport folder. */
    protected static File write(String path, String text) throws IOException {
        File file = new File(webReport, path);
        // Missing folders are made first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Port 0 lets the OS choose a free port, which is released when the socket closes.
     */
    private static String freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }
}
