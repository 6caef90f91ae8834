/*
 * Parses a report with a filter grid and a result grid, then checks that only the result list
 * becomes a sheet, with its headers and rows as text.
 */
package nl.evnofen.ease.reports.writers;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ExcelWriterTest {

    /**
     * "Filters" has a table_list without header, so it is skipped. "Resultaten" has three headers,
     * one item whose middle label is empty, and a pager whose nested item is not a direct child of
     * the list.
     */
    private static final String REPORT = "<dd><diag>"
            + "<grid header=\"Filters\"><attrset><attr fieldtype=\"table_list\"><item><label>Periode</label></item></attr></attrset></grid>"
            + "<grid header=\"Resultaten\"><attrset><attr fieldtype=\"table_list\"><header>Nr</header><header>Plaats</header><header>Status</header>"
            + "<item><label>1</label><label/><label>Concept</label></item>"
            + "<pager><pagesize><item value=\"10\">10</item></pagesize></pager></attr></attrset></grid></diag></dd>";

    @Test
    public void exportsOnlyTheResultListWithItsHeaders() throws Exception {
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(REPORT)));
        final Workbook workbook = ExcelWriter.loadFromXmlDocument(document);
        assertEquals(1, workbook.getNumberOfSheets());
        final Sheet sheet = workbook.getSheetAt(0);
        assertEquals("Resultaten", sheet.getSheetName());
        // One header row plus one item row. The pager's item adds none.
        assertEquals(2, sheet.getPhysicalNumberOfRows());
        assertEquals(Arrays.asList("Nr", "Plaats", "Status"), texts(sheet.getRow(0)));
        // The empty label still gets a cell, holding "".
        assertEquals(Arrays.asList("1", "", "Concept"), texts(sheet.getRow(1)));
    }

    /**
     * Reads each cell's text in the order the row's iterator returns it.
     */
    private static List<String> texts(final Row row) {
        final List<String> texts = new ArrayList<>();
        for (Cell cell : row) {
            texts.add(cell.getStringCellValue());
        }
        return texts;
    }
}
