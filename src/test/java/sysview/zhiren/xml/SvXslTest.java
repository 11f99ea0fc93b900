/*
 * Tests SvXsl, which transforms books.xml with list.xsl into an HTML list and with fo.xsl into a
 * PDF. getHtml given two paths or two streams returns the HTML string, or null on failure; the
 * forms that also take an output stream return a boolean. After a failure getErrorMsg holds the
 * reason. Stream output can be decoded as Big5 unless setEncoding or the constructor sets another
 * encoding.
 */
package sysview.zhiren.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

class SvXslTest {
    static final String DIR = SvXmlTest.DIR;

    @Test
    void transformsPathsAndStreamsToString() throws Exception {
        String html = new SvXsl().getHtml(DIR + "/books.xml", DIR + "/list.xsl");
        // Whitespace is stripped so that indentation in the output does not matter; the item
        // nested in box is not listed.
        assertEquals("<ul><li>Java</li><li>中文</li><li>Music</li></ul>", html.replaceAll("\\s", ""));
        assertEquals(html, new SvXsl().getHtml(new FileInputStream(DIR + "/books.xml"), new FileInputStream(DIR + "/list.xsl")));
    }

    @Test
    void transformsStreamsToStreamInTheEncoding() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SvXsl xsl = new SvXsl();
        assertTrue(xsl.getHtml(new FileInputStream(DIR + "/books.xml"), new FileInputStream(DIR + "/list.xsl"), out));
        // No encoding was set, and the output decodes correctly as Big5.
        assertTrue(out.toString("Big5").contains("<li>中文</li>"));
        xsl.setEncoding("UTF-8");
        out.reset();
        assertTrue(xsl.getHtml(DIR + "/books.xml", DIR + "/list.xsl", out));
        assertTrue(out.toString("UTF-8").contains("<li>中文</li>"));
    }

    @Test
    void malformedStylesheetFails() throws Exception {
        SvXsl xsl = new SvXsl("UTF-8");
        byte[] bad = "<xsl:stylesheet".getBytes();
        // The stylesheet is cut off after its first tag, so the string form returns null.
        assertNull(xsl.getHtml(new FileInputStream(DIR + "/books.xml"), new ByteArrayInputStream(bad)));
        // The message starts with the SAXException class name.
        assertTrue(xsl.getErrorMsg().startsWith("org.xml.sax.SAXException"));
    }

    @Test
    void rendersPdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SvXsl xsl = new SvXsl();
        assertTrue(xsl.getPDF(new File(DIR, "books.xml"), new File(DIR, "fo.xsl"), out), xsl.getErrorMsg());
        // ISO-8859-1 maps each byte to one char and back, so the binary PDF survives slicing as a
        // string.
        String pdf = new String(out.toByteArray(), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        // The first "stream\n" is taken as the start of the page content, which is
        // deflate-compressed and inflated here to search its text operators.
        int start = pdf.indexOf("stream\n") + 7;
        byte[] page = pdf.substring(start, pdf.indexOf("endstream", start)).getBytes("ISO-8859-1");
        String text = new String(new InflaterInputStream(new ByteArrayInputStream(page)).readAllBytes(), "ISO-8859-1");
        assertTrue(text.contains("(Item) -278.0 (Java)") && text.contains("(Music)"), text);

        // A missing input file makes getPDF return false, with a non-empty message.
        assertFalse(xsl.getPDF(new File(DIR, "missing.xml"), new File(DIR, "fo.xsl"), new ByteArrayOutputStream()));
        assertTrue(xsl.getErrorMsg().length() > 0);
    }
}
