/*
 * Renders DocumentPrinter's Printable pages into one BufferedImage to check how a 200-line plain
 * document is split into pages. The whole body runs through invokeAndWait because it builds and
 * queries Swing text components. For the second page, the first line is found by mapping
 * m_pageStartVerticalPosition back to a document offset through the printer's editor pane, and the
 * page count must equal 200 lines divided by the lines per page, rounded up.
 */
package com.welvitix.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

/** L23: a printer is a device, so the Printable is driven onto images. */
public class DocumentPrinterTest {

    /**
     * Prints one page onto the image and reports whether the printer said that page exists; the
     * graphics is disposed even when print throws.
     */
    private static boolean printPage(DocumentPrinter printer, PageFormat format, int pageIndex, BufferedImage page) {
        Graphics2D graphics = page.createGraphics();
        // Clearing to white first lets hasInk see only this page's drawing, since the same image
        // is reused for every page index.
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, page.getWidth(), page.getHeight());
        graphics.setColor(Color.BLACK); // a printer's graphics starts black, an image's white
        try {
            return printer.print(graphics, format, pageIndex) == Printable.PAGE_EXISTS;
        } finally {
            graphics.dispose();
        }
    }

    @Test
    void l23PagesAPlainDocument() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                PlainDocument document = new PlainDocument();
                StringBuilder text = new StringBuilder();
                for (int line = 1; line <= 200; line++) {
                    text.append(String.format("Line %03d%n", line));
                }
                document.insertString(0, text.toString().trim(), null);
                DocumentPrinter printer = new DocumentPrinter();
                printer.setDocument(document);
                PageFormat format = new PageFormat();
                int lineHeight = printer.m_editorPane.getFontMetrics(printer.m_editorPane.getFont()).getHeight();
                int linesPerPage = (int) (format.getImageableHeight() / lineHeight);

                BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
                int pages = 0;
                // Pages are printed from index 0 until print reports no such page; the cap of 100
                // ends the loop if the printer never stops.
                while (printPage(printer, format, pages, page) && pages < 100) {
                    if (pages == 1) {
                        // Page 2 starts with the first line that did not fit whole on page 1 (the pages
                        // leave out the pane's insets, which its own coordinates hold).
                        Insets insets = printer.m_editorPane.getInsets();
                        // Adding 1 to each coordinate lands inside page 2's first line rather than
                        // on its boundary with the line before.
                        int offset = printer.m_editorPane.viewToModel2D(new Point(insets.left + 1, insets.top + (int) printer.m_pageStartVerticalPosition + 1));
                        // Maps the offset to its paragraph element, which in a PlainDocument is
                        // one text line, to read that whole line.
                        Element line = document.getDefaultRootElement().getElement(document.getDefaultRootElement().getElementIndex(offset));
                        assertEquals(String.format("Line %03d", linesPerPage + 1),
                                document.getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset()).trim());
                        assertTrue(hasInk(page, format), "page 2 is blank");
                    }
                    pages++;
                }
                // Integer ceiling of 200 / linesPerPage: adding linesPerPage - 1 before dividing
                // counts a partly filled last page.
                assertEquals((200 + linesPerPage - 1) / linesPerPage, pages);
            } catch (Exception e) {
                // invokeAndWait passes this exception back to the test wrapped in an
                // InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Scans only the imageable area for any pixel that is not pure white; the top byte is masked
     * off because getRGB returns it set to full alpha.
     */
    private static boolean hasInk(BufferedImage page, PageFormat format) {
        for (int y = (int) format.getImageableY(); y < format.getImageableY() + format.getImageableHeight(); y++) {
            for (int x = (int) format.getImageableX(); x < format.getImageableX() + format.getImageableWidth(); x++) {
                if ((page.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }
}
