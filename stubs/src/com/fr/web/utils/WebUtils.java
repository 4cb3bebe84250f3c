/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.web.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.PrintWriter;

public class WebUtils {

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        res.setCharacterEncoding("UTF-8");
        return res.getWriter();
    }

    /** Writes the JSON object or array as the answer. */
    public static void printAsJSON(HttpServletResponse res, Object json) throws IOException {
        res.setContentType("application/json;charset=UTF-8");
        PrintWriter writer = createPrintWriter(res);
        writer.print(json);
        writer.flush();
    }
}
