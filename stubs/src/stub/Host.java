/*
 * Stand-in for the FineReport 8.0 server that loads this plug-in (FineReport can't be had here).
 * It reads stubs/host.properties (each setting overridable with -D<name>=...) and serves on Jetty:
 * /WebReport/ReportServer (ReportServer) and /site/* (UpdateSite, the stand-in for FanRuan's update site).
 */
package stub;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Host {

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = new FileInputStream("stubs/host.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("stubs/host.properties: " + e.getMessage(), e);
        }
    }

    /** The servlet context that ReportServer runs in, once it has started. */
    static javax.servlet.ServletContext context;

    public static String setting(String name) {
        String value = System.getProperty(name, SETTINGS.getProperty(name));
        return value == null || !value.contains("${port}") ? value : value.replace("${port}", setting("port"));
    }

    public static String webReportPath() {
        return new File(setting("webreport")).getAbsolutePath();
    }

    /** Whether ReportServer runs on Jetty, from its servlet context's server info. */
    public static boolean isJetty() {
        return context != null && context.getServerInfo().toLowerCase().contains("jetty");
    }

    public static Server start() throws Exception {
        new File(webReportPath(), "WEB-INF").mkdirs();
        Server server = new Server(Integer.parseInt(setting("port")));
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(ReportServer.class, "/WebReport/ReportServer");
        handler.addServlet(UpdateSite.class, "/site/*");
        server.setHandler(handler);
        server.setStopAtShutdown(true);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start();
        System.out.println("FineReport stand-in: http://localhost:" + setting("port") + "/WebReport/ReportServer, WebReport at " + webReportPath());
        server.join();
    }
}
