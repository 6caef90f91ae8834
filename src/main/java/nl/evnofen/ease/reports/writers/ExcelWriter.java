package nl.evnofen.ease.reports.writers;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExcelWriter {

    /**
     * Every table_list with headers is a result list and becomes a sheet named after its grid: a
     * row of the header texts, then a row per item with a cell per label. The filter form (a
     * table_list without headers) and the pager are left out.
     */
    public static Workbook loadFromXmlDocument(final Document xmlDocument) throws XPathExpressionException {
        final XPath xpath = XPathFactory.newInstance().newXPath();
        final Workbook workbook = new XSSFWorkbook();
        // The [header] test is what leaves out the filter form, whose table_list has items but no
        // header elements.
        final NodeList lists = (NodeList) xpath.evaluate("//attr[@fieldtype='table_list'][header]", xmlDocument, XPathConstants.NODESET);
        for (int i = 0; i < lists.getLength(); i++) {
            final Node list = lists.item(i);
            // The sheet takes the nearest grid's header. POI rejects a name used by an earlier
            // sheet, or an empty one (no grid ancestor).
            final Sheet sheet = workbook.createSheet(xpath.evaluate("ancestor::grid[1]/@header", list));
            addRow(sheet, (NodeList) xpath.evaluate("header", list, XPathConstants.NODESET));
            // Only direct item children count, so the pager's pagesize items never become rows.
            final NodeList items = (NodeList) xpath.evaluate("item", list, XPathConstants.NODESET);
            for (int j = 0; j < items.getLength(); j++) {
                addRow(sheet, (NodeList) xpath.evaluate("label", items.item(j), XPathConstants.NODESET));
            }
        }
        return workbook;
    }

    private static void addRow(final Sheet sheet, final NodeList cells) {
        // The physical row count is the next free index (0, 1, 2, …) because only this method
        // creates rows and leaves no gaps.
        final Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
        for (int i = 0; i < cells.getLength(); i++) {
            // Cells follow document order, and every value is stored as text, so "1" stays a
            // string. An empty label gives an empty cell.
            row.createCell(i).setCellValue(cells.item(i).getTextContent());
        }
    }
}
