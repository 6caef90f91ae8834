/*
 * Writes XML into a temporary file and loads it through its file: URI, first well-formed and then
 * malformed.
 */
package nl.evnofen.ease.reports.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class XMLFileDaoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesWellFormedXmlAndRejectsMalformedXml() throws Exception {
        final File report = folder.newFile("report.xml");
        Files.writeString(report.toPath(), "<dd><diag id=\"r\"/></dd>");
        assertEquals("dd", XMLFileDao.loadFromURL(report.toURI().toString()).getDocumentElement().getTagName());
        // The diag element is never closed, so parsing fails.
        Files.writeString(report.toPath(), "<dd><diag></dd>");
        assertThrows(SAXException.class, () -> XMLFileDao.loadFromURL(report.toURI().toString()));
    }
}
