/*
 * Checks ExcelReportServlet end to end against a local HTTP server that returns a fixed report for
 * cddid "report" and 404 for anything else. Each test gets a fresh server, and LOCAL_BASE is
 * pointed at its port before the servlet runs. The tests then check the URL the servlet fetched,
 * the download header, the workbook written to the response, and how a failed fetch is reported.
 */
package nl.evnofen.ease.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ExcelReportServletTest {

    /**
     * One grid named "Lijst" holding a table_list with one header and one item, so the workbook
     * gets one sheet with a header row and one data row.
     */
    private static final byte[] REPORT = ("<dd><diag><grid header=\"Lijst\"><attrset><attr fieldtype=\"table_list\">"
            + "<header>Naam</header><item><label>Alfa</label></item></attr></attrset></grid></diag></dd>").getBytes(StandardCharsets.UTF_8);

    /**
     * Every URI the server receives, in order, so tests can inspect what the servlet asked for.
     */
    private final List<URI> requests = new ArrayList<>();
    private HttpServer reportServer;

    @Before
    public void startReportServer() throws IOException {
        // Port 0 makes the system pick a free port, so parallel or repeated runs do not collide.
        reportServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        reportServer.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI());
            // Only a query starting with "cddid=report&" gets the report, so the test using
            // "unknown" gets the 404 branch.
            if (exchange.getRequestURI().getRawQuery().startsWith("cddid=report&")) {
                exchange.sendResponseHeaders(200, REPORT.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(REPORT);
                }
            } else {
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        reportServer.start();
        // Uses the port actually bound. The path assertion expects the fetched URL to start with
        // this "/base".
        System.setProperty("LOCAL_BASE", "http://localhost:" + reportServer.getAddress().getPort() + "/base");
    }

    @After
    public void stopReportServer() {
        // Cleared so later tests do not see a port that is about to close.
        System.clearProperty("LOCAL_BASE");
        reportServer.stop(0);
    }

    @Test
    public void sendsTheReportAsWorkbook() throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final HttpServletResponse response = mock(HttpServletResponse.class);
        // Collects every byte the servlet writes into body so it can be parsed back as a workbook.
        // isReady and setWriteListener are required members and play no part here.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener(final WriteListener writeListener) {
            }

            @Override
            public void write(final int b) {
                body.write(b);
            }
        });
        new ExcelReportServlet().doGet(request("report"), response);

        assertEquals("/base/cheyenne;jsessionid=SESSION", requests.get(0).getPath());
        // Parameters come back in the map's insertion order. F_STATUS is repeated once per value,
        // and ignorepaging=true&cmode=xml follow at the end.
        assertEquals("cddid=report&filename=export.xlsx&P_NAV_ID=1038&F_STATUS=1009&F_STATUS=1010&ignorepaging=true&cmode=xml", requests.get(0).getRawQuery());
        verify(response).setHeader("Content-Disposition", "attachment;filename=\"export.xlsx\"");
        final Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(body.toByteArray()));
        // Row 0 holds the header "Naam", so row 1 is the first item.
        assertEquals("Alfa", workbook.getSheet("Lijst").getRow(1).getCell(0).getStringCellValue());
    }

    @Test
    public void reportServerErrorEndsInServletException() {
        final ServletException e = assertThrows(ServletException.class,
                () -> new ExcelReportServlet().doGet(request("unknown"), mock(HttpServletResponse.class)));
        // The 404 should reach the caller as a ServletException whose cause is the
        // FileNotFoundException from the fetch.
        assertTrue(e.getCause() instanceof FileNotFoundException);
    }

    private static HttpServletRequest request(final String cddid) {
        // LinkedHashMap keeps the order the query assertion depends on.
        final Map<String, String[]> parameters = new LinkedHashMap<>();
        parameters.put("cddid", new String[] { cddid });
        parameters.put("filename", new String[] { "export.xlsx" });
        parameters.put("P_NAV_ID", new String[] { "1038" });
        parameters.put("F_STATUS", new String[] { "1009", "1010" });
        final HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getParameterMap()).thenReturn(parameters);
        // Answers with the first value only. A name not in the map yields null, and indexing it
        // throws NullPointerException.
        when(request.getParameter(anyString())).thenAnswer(call -> parameters.get(call.getArgument(0, String.class))[0]);
        final HttpSession session = mock(HttpSession.class);
        when(session.getId()).thenReturn("SESSION");
        when(request.getSession()).thenReturn(session);
        return request;
    }
}
