/*
 * Turns a report's XML rendering into an Excel download. doGet rebuilds the request parameters
 * into a URL under the configured local base, fetches XML from it within the caller's session,
 * converts that XML into a POI Workbook, and writes the workbook to the response as an attachment.
 * Any failure is logged and rethrown as a ServletException.
 */
package nl.evnofen.ease.reports;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import nl.evnofen.ease.reports.dao.XMLFileDao;
import nl.evnofen.ease.reports.writers.ExcelWriter;
import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ExcelReportServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Logger		log4j			= Log4jUtil.createLogger();

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// forward all request parameters except cddid to the XML report URL
		StringBuilder parameterString = new StringBuilder();
		Map<String, String[]> parameterMap = request.getParameterMap();
		for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
			String paramName = entry.getKey();
			// cddid is added on its own at the front of the URL, so it is skipped here to avoid
			// sending it twice.
			if (!paramName.equals("cddid")) {
				// A multi-valued parameter gives one pair per value; for example, a=1 and a=2
				// become &a=1&a=2.
				for (String value : entry.getValue()) {
					parameterString.append("&" + URLEncoder.encode(paramName, "UTF-8") + "="
							+ URLEncoder.encode(value, "UTF-8"));
				}
			}
		}
		// The jsessionid path parameter makes the fetch run in the caller's session.
		// String.valueOf turns a missing cddid into the text "null". ignorepaging and cmode=xml
		// ask for every row as XML.
		String urlString = ConfigurationProperties.get().get2(this, "LOCAL_BASE") + "/cheyenne;jsessionid="
				+ request.getSession().getId() + "?cddid="
				+ URLEncoder.encode(String.valueOf(request.getParameter("cddid")), "UTF-8") + parameterString
				+ "&ignorepaging=true&cmode=xml";
		response.setContentType("text/html");
		response.setHeader("Content-Disposition", "attachment;filename=\"" + request.getParameter("filename") + "\"");
		// This replaces the text/html type set two lines above.
		response.setHeader("Content-Type", "application/vnd.ms-excel");
		try {
			Document xmlDocument = XMLFileDao.loadFromURL(urlString);
			Workbook workbook = ExcelWriter.loadFromXmlDocument(xmlDocument);
			ServletOutputStream	outputStream 		= response.getOutputStream();
			// The headers must be set before this write, because writing the body commits the
			// response.
			workbook.write(outputStream);
			outputStream.close();
		} catch (SAXException e) {
			log4j.error("Error creating excel", e);
			throw new ServletException(e);
		} catch (ParserConfigurationException e) {
			log4j.error("Error creating excel", e);
			throw new ServletException(e);
		} catch (Throwable e) {
			log4j.error("Error creating excel", e);
			throw new ServletException(e);
		}
	}

}
