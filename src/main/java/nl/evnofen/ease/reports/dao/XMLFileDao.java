package nl.evnofen.ease.reports.dao;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.evnofen.utils.FileUtils;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLFileDao {

    /**
     * Parses the XML at the URL. FileUtils opens the stream and leaves closing it to the caller, so
     * it is closed here once the parser is done, also when parsing fails.
     */
    public static Document loadFromURL(final String urlString) throws ParserConfigurationException, SAXException, IOException {
        final InputSource inputSource = FileUtils.getInputSourceFromURL(urlString);
        try {
            // The factory's defaults apply: not namespace aware and not validating, so elements
            // are matched by their names as written.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputSource);
        } finally {
            inputSource.getByteStream().close();
        }
    }
}
