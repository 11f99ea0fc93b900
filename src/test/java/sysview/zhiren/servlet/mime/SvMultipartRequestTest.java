/*
 * Tests SvMultipartRequest on posts sent through JettyServer. The constructor that takes a folder
 * processes the upload at once, while the one-argument constructor needs a process() call: with a
 * folder it writes files there, with no arguments it keeps them as streams, and with a size it
 * also enforces a limit. Each handler stores the request in req and the result in ok, and the
 * asserts run after send() returns. Every test gets a fresh server and a fresh temporary folder.
 */
package sysview.zhiren.servlet.mime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sysview.zhiren.servlet.JettyServer;

class SvMultipartRequestTest {
    /**
     * The header boundary is "----x1"; delimiters in the body add two more dashes, giving
     * "------x1".
     */
    static final String TYPE = "multipart/form-data; boundary=----x1";
    /**
     * CONTENT holds CRLFs, a line that starts with "--", a zero byte and bytes above 0x7F. The
     * parser must copy it byte for byte and not end the part at these inner line breaks or dashes.
     */
    static final byte[] CONTENT = {'a', '\r', '\n', '-', '-', 'b', 0, (byte) 0xA4, (byte) 0xA4, '\r', '\n', 'z'};
    @TempDir
    Path dir;
    JettyServer jetty;
    SvMultipartRequest req;
    boolean ok;

    @BeforeEach
    void start() throws Exception {
        jetty = new JettyServer();
    }

    @AfterEach
    void stop() throws Exception {
        jetty.stop();
    }

    @Test
    void uploadsIntoFolderWithTextFields() throws Exception {
        JettyServer.handler = r -> req = new SvMultipartRequest(r, dir.toString());
        // The filename is a Windows path, and the file is saved as a.txt, so the directory part is
        // dropped.
        assertEquals(200, jetty.send("", TYPE, JettyServer.form("----x1", "C:\\tmp\\a.txt", CONTENT)));
        assertEquals("", req.getErrorMsg());
        assertArrayEquals(CONTENT, Files.readAllBytes(dir.resolve("a.txt")));
        assertEquals("42", req.getParameter("n", null));
        assertArrayEquals(new String[] {"v1", "v2"}, req.getParameters("t", null));
        assertEquals("none", req.getParameter("x", "none"));
        assertArrayEquals(new String[] {"a.txt"}, req.getFilenames());

        // a.txt already exists from the first upload, so the new file is saved as a0.txt, and
        // getOriginFile maps that name back to a.txt.
        assertEquals(200, jetty.send("", TYPE, JettyServer.form("----x1", "a.txt", new byte[] {7})));
        assertEquals("a0.txt", req.getFiles()[0].getName());
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(dir.resolve("a0.txt")));
        assertEquals("a.txt", req.getOriginFile("a0.txt"));
    }

    @Test
    void multiLineFieldAndBodyCutBeforeClosingBoundary() throws Exception {
        JettyServer.handler = r -> ok = (req = new SvMultipartRequest(r)).process(dir.toString());
        // The memo has a blank line inside and is written in Big5, 5000 CJK characters long. The
        // asserts require the request to decode it back to the very same string.
        String memo = "line 1\r\n\r\na" + "中".repeat(5000);
        String field = "------x1\r\nContent-Disposition: form-data; name=\"memo\"\r\n\r\n" + memo + "\r\n";
        byte[] form = JettyServer.form("----x1", "a.txt", CONTENT);
        // This drops the closing "\r\n------x1--\r\n", so the body ends right after the file
        // bytes, and the file must still hold exactly CONTENT.
        byte[] cut = java.util.Arrays.copyOf(form, form.length - "\r\n------x1--\r\n".length());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(field.getBytes("Big5"));
        body.write(cut);
        assertEquals(200, jetty.send("", TYPE, body.toByteArray()));
        assertTrue(ok, req.getErrorMsg());
        assertEquals(memo, req.getParameter("memo", null));
        assertEquals("42", req.getParameter("n", null));
        assertArrayEquals(CONTENT, Files.readAllBytes(dir.resolve("a.txt")));
    }

    @Test
    void fileWithoutContentTypeLineFails() throws Exception {
        JettyServer.handler = r -> ok = (req = new SvMultipartRequest(r)).process(dir.toString());
        // The file part has no Content-Type line before its blank line, and process() then reports
        // a line that should have been empty.
        String body = "------x1\r\nContent-Disposition: form-data; name=\"up\"; filename=\"a.txt\"\r\n\r\nabc\r\n\r\nxyz\r\n------x1--\r\n";
        assertEquals(200, jetty.send("", TYPE, body.getBytes()));
        assertFalse(ok);
        assertTrue(req.getErrorMsg().startsWith("this line should be empty"));
    }

    @Test
    void keepsFileAsStream() throws Exception {
        // process() with no folder writes nothing to disk; the file is read back through
        // getInputStreams().
        JettyServer.handler = r -> ok = (req = new SvMultipartRequest(r)).process();
        assertEquals(200, jetty.send("", TYPE, JettyServer.form("----x1", "a.txt", CONTENT)));
        assertTrue(ok, req.getErrorMsg());
        assertArrayEquals(CONTENT, req.getInputStreams()[0].readAllBytes());
        assertEquals("v1", req.getParameters("t", null)[0]);
    }

    @Test
    void refusesPlainPostAndOversizedUpload() throws Exception {
        // The limit is 100 bytes, well below the 200-byte file posted later.
        JettyServer.handler = r -> ok = (req = new SvMultipartRequest(r)).process(dir.toString(), 100);
        assertEquals(200, jetty.send("", "application/x-www-form-urlencoded", "a=1".getBytes()));
        assertFalse(ok);
        assertEquals("Posted content type isn't multipart/form-data", req.getErrorMsg());
        // The body carries a Content-Length above the limit; the upload is refused with "exceeds
        // limit (100)", and no file is written.
        assertEquals(200, jetty.send("", TYPE, JettyServer.form("----x1", "a.txt", new byte[200])));
        assertFalse(ok);
        assertTrue(req.getErrorMsg().contains("exceeds limit (100)"));
        assertFalse(Files.exists(dir.resolve("a.txt")));
        // With chunked bodies there is no Content-Length, so the limit is hit while reading, and
        // the message differs.
        jetty.chunked = true;
        assertEquals(200, jetty.send("", TYPE, JettyServer.form("----x1", "a.txt", new byte[200])));
        assertFalse(ok);
        assertTrue(req.getErrorMsg().startsWith("exceed max size"));
    }
}
