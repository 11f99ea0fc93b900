/*
 * Tests SvMimeMultipart, which splits a stream into body parts at the boundary named in a
 * content-type header and reads header text in a given charset. init() must run before parts are
 * read; it returns false and sets getErrorMsg when the stream fails or has no boundary. The cases
 * cover a non-ASCII header value, content holding a line that begins like the boundary, a stream
 * that breaks off while a header is read, and input with no boundary at all.
 */
package sysview.zhiren.net.mime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.junit.jupiter.api.Test;

class SvMimeMultipartTest {
    /**
     * The header spells the parameter BOUNDARY in capitals, so these tests pass only if its name
     * is matched regardless of case.
     */
    static SvMimeMultipart multipart(String body) throws Exception {
        return new SvMimeMultipart(new ByteArrayInputStream(body.getBytes("UTF-8")),
                "multipart/mixed; BOUNDARY=xyz", "UTF-8");
    }

    @Test
    void splitsPartsWithHeadersAndContent() throws Exception {
        // The line "--x" begins like the delimiter "--xyz" but is not one, so it stays in the
        // first part. The CRLF before the next delimiter is not content, which gives
        // "first-line\r\n--x".
        SvMimeMultipart mp = multipart("--xyz\r\nContent-Type: text/plain\r\nX-Name: 一\r\n\r\nfirst-line\r\n--x\r\n"
                + "--xyz\r\nContent-Type: application/octet-stream\r\n\r\nsecond\r\n--xyz--\r\n");
        assertTrue(mp.init(), mp.getErrorMsg());
        assertEquals(2, mp.getBodyCount());
        assertEquals("text/plain", mp.getBodyPart(0).getContentType());
        assertEquals("一", mp.getBodyPart(0).getHeader("X-Name"));
        assertEquals("first-line\r\n--x", new String(mp.getBodyPart(0).getContent().readAllBytes()));
        assertEquals("application/octet-stream", mp.getBodyPart(1).getHeader("Content-Type"));
        assertEquals("second", new String(mp.getBodyPart(1).getContent().readAllBytes()));
    }

    @Test
    void readErrorInAHeaderFails() throws Exception {
        // One whole part and a second delimiter are read, then the next byte throws, so the
        // failure hits while the second part's headers are read.
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream("--xyz\r\n\r\none\r\n--xyz\r\n".getBytes()),
                new InputStream() {
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                });
        SvMimeMultipart mp = new SvMimeMultipart(broken, "multipart/mixed; boundary=xyz", "UTF-8");
        assertFalse(mp.init());
        assertTrue(mp.getErrorMsg().contains("connection reset"));
    }

    @Test
    void streamWithoutTheBoundaryFails() throws Exception {
        SvMimeMultipart mp = multipart("just text\r\n");
        assertFalse(mp.init());
        // When the boundary never appears, the message names the expected boundary xyz.
        assertTrue(mp.getErrorMsg().contains("xyz"));
        // text/plain carries no boundary parameter, which gives the fixed message below.
        mp = new SvMimeMultipart(new ByteArrayInputStream(new byte[0]), "text/plain", "UTF-8");
        assertFalse(mp.init());
        assertEquals("boundary not found!", mp.getErrorMsg());
    }
}
