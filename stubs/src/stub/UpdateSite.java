/*
 * Stand-in for FanRuan's update site, served at /site: it computes its answers from the folder site.dir,
 * one folder a version holding buildNO, the release's jars and changelog.txt (lines yyyy-MM-dd<TAB>title).
 *   update?version=V                                  {"buildNO", "server": [{"name", "url", "size"}]}
 *   V/<jar>                                           the jar's bytes, with Content-Length
 *   changelog?version=V&start=yyyy-MM-dd&end=yyyy-MM-dd  [{"title", "update"}] dated after start and not after end, or -1
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

public class UpdateSite extends HttpServlet {

    private static final DateTimeFormatter UPDATE_FORMAT = DateTimeFormatter.ofPattern("M/d/yyyy, h:mm:ss a", Locale.ENGLISH);

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
        File release = new File(Host.setting("site.dir"), String.valueOf(req.getParameter("version")));
        String path = String.valueOf(req.getPathInfo());
        if (path.equals("/update") && release.isDirectory()) {
            answer(res, update(release, req.getRequestURL().toString().replaceFirst("/update$", "/")).toString());
        } else if (path.equals("/changelog") && release.isDirectory()) {
            JSONArray log = changelog(release, LocalDate.parse(req.getParameter("start")), LocalDate.parse(req.getParameter("end")));
            answer(res, log.length() == 0 ? "-1" : log.toString());
        } else {
            File jar = new File(Host.setting("site.dir"), path);
            if (!jar.isFile()) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            res.setContentType("application/java-archive");
            res.setContentLengthLong(jar.length());
            Files.copy(jar.toPath(), res.getOutputStream());
        }
    }

    private static JSONObject update(File release, String site) throws IOException {
        JSONArray server = new JSONArray();
        File[] jars = release.listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            server.put(new JSONObject().put("name", jar.getName())
                    .put("url", site + release.getName() + "/" + jar.getName()).put("size", jar.length()));
        }
        String buildNO = new String(Files.readAllBytes(new File(release, "buildNO").toPath()), StandardCharsets.UTF_8).trim();
        return new JSONObject().put("buildNO", buildNO).put("server", server);
    }

    private static JSONArray changelog(File release, LocalDate start, LocalDate end) throws IOException {
        JSONArray log = new JSONArray();
        for (String line : Files.readAllLines(new File(release, "changelog.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] entry = line.split("\t", 2);
            if (entry.length < 2) {
                continue;
            }
            LocalDate date = LocalDate.parse(entry[0]);
            if (date.isAfter(start) && !date.isAfter(end)) {
                log.put(new JSONObject().put("title", entry[1]).put("update", UPDATE_FORMAT.format(date.atStartOfDay())));
            }
        }
        return log;
    }

    private static void answer(HttpServletResponse res, String text) throws IOException {
        res.setContentType("application/json;charset=UTF-8");
        res.getWriter().print(text);
    }
}
