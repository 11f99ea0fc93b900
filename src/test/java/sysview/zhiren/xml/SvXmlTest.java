/*
 * Tests SvXml on books.xml from the test resources. It checks loading from a stream, from a folder
 * and name, and from a full path, and that a DOCTYPE naming an external DTD still loads. It checks
 * error messages for bad XML and a missing file, and lookups of child elements by name, by slash
 * path from the root, and by attribute conditions joined with && or ||. A lookup that matches
 * nothing returns null, not an empty array.
 */
package sysview.zhiren.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class SvXmlTest {
    /**
     * Made absolute once from the working directory, so both the folder form and the full-path
     * form name the same file; SvXslTest reuses this folder.
     */
    static final String DIR = new File("src/test/resources/xml").getAbsolutePath();

    /**
     * Joins the id attributes in document order, so "123" means ids 1, 2 and 3. An element without
     * an id adds nothing, because DOM getAttribute returns "" when the attribute is absent.
     */
    static String ids(Element[] els) {
        StringBuilder sb = new StringBuilder();
        for (Element e : els)
            sb.append(e.getAttribute("id"));
        return sb.toString();
    }

    @Test
    void loadsFromStreamFolderAndPath() throws Exception {
        SvXml xml = new SvXml();
        assertTrue(xml.load(new ByteArrayInputStream("<a><b/></a>".getBytes())));
        assertEquals("a", xml.getRoot().getNodeName());
        assertEquals("shelf", new SvXml(DIR, "books.xml").getRoot().getNodeName());
        assertEquals("shelf", new SvXml(DIR + "/books.xml").getRoot().getNodeName());
    }

    @Test
    void externalDtdIsNotRead() {
        // The DOCTYPE points at a file URI, and load must still succeed.
        String dtd = new File(DIR, "none.dtd").toURI().toString();
        SvXml xml = new SvXml();
        assertTrue(xml.load(new ByteArrayInputStream(("<!DOCTYPE a SYSTEM \"" + dtd + "\"><a/>").getBytes())), xml.getErrorMsg());
    }

    @Test
    void malformedXmlGivesLineAndColumn() {
        SvXml xml = new SvXml();
        assertFalse(xml.load(new ByteArrayInputStream("<a>\n<b></a>".getBytes())));
        assertTrue(xml.getErrorMsg().contains("第 2 列"), xml.getErrorMsg());
        assertFalse(xml.load(DIR, "missing.xml"));
        assertTrue(xml.getErrorMsg().contains("FileNotFoundException"));
    }

    @Test
    void childrenByNameAndPath() {
        SvXml xml = new SvXml(DIR, "books.xml");
        Element root = xml.getRoot();
        // With no name, getElement returns all 4 child elements of the root. By name "item" it
        // finds 3 direct children, while the path "box/item" reaches the nested one with id 4.
        assertEquals(4, xml.getElement(root).length);
        assertEquals("123", ids(xml.getElement(root, "item")));
        assertNull(xml.getElement(root, "nothing"));
        assertEquals("4", ids(xml.getElement("box/item")));
        assertEquals("part", xml.getElement("box/item/part")[0].getNodeName());
        assertNull(xml.getElement("box/none"));
    }

    @Test
    void childrenByAttributeCondition() {
        SvXml xml = new SvXml(DIR, "books.xml");
        Element root = xml.getRoot();
        // "lang==en" picks ids 1 and 3, and "type!=book" picks only 3.
        assertEquals("13", ids(xml.getElement(root, "item", "lang==en")));
        assertEquals("3", ids(xml.getElement(root, "item", "type!=book")));
        assertEquals("1", ids(xml.getElement(root, "item", "type==book&&lang==en")));
        assertEquals("123", ids(xml.getElement(root, "item", "type==book||type==cd")));
        // No item matches either side of ||, so the result is null.
        assertNull(xml.getElement(root, "item", "type==dvd||lang==fr"));
        assertEquals("4", ids(xml.getElement("box/item", "lang==en&&type==book")));
    }

    @Test
    void textAndAttributes() {
        SvXml xml = new SvXml(DIR, "books.xml");
        Element[] items = xml.getElement(xml.getRoot(), "item");
        assertEquals("Java", xml.getText(items[0]));
        assertEquals("中文", xml.getText(items[1]));
        assertEquals("zh", xml.getAttr(items[1], "lang"));
        // Without a name, getAttr returns every attribute of the element; the first item has
        // three.
        assertEquals(3, xml.getAttr(items[0]).length);
        // The cast to Node selects the overload that returns the Attr node rather than its string
        // value, and for a missing name it returns null.
        assertEquals("1", xml.getAttr((org.w3c.dom.Node) items[0], "id").getValue());
        assertNull(xml.getAttr((org.w3c.dom.Node) items[0], "none"));
    }
}
