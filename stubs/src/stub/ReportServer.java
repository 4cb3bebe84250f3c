/*
 * Stand-in for FineReport's ReportServer servlet: creates each <Service class> that plugin.xml names
 * and hands it the requests whose op is its actionOP(); at destroy it tells the servlet-stop listeners.
 */
package stub;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.stable.web.ServletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReportServer extends HttpServlet {

    private final List<NoSessionIDService> services = new ArrayList<>();

    @Override
    public void init() throws ServletException {
        Host.context = getServletContext();
        try (InputStream in = ReportServer.class.getResourceAsStream("/plugin.xml")) {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("Service");
            for (int i = 0; i < list.getLength(); i++) {
                String name = ((Element) list.item(i)).getAttribute("class");
                services.add((NoSessionIDService) Class.forName(name).getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new ServletException("plugin.xml: " + e.getMessage(), e);
        }
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        for (NoSessionIDService service : services) {
            if (service.actionOP().equals(req.getParameter("op"))) {
                try {
                    service.process(req, res, null);
                } catch (Exception e) {
                    throw new ServletException(e);
                }
                return;
            }
        }
        res.sendError(HttpServletResponse.SC_NOT_FOUND, "no service for op " + req.getParameter("op"));
    }

    @Override
    public void destroy() {
        ServletContext.fireServletStop();
    }
}
