/*
 * Checks SvNet.getMimeType: extensions match without regard to case, and one given with a leading
 * dot falls back to application/octet-stream.
 */
package sysview.zhiren.net;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SvNetTest {
    @Test
    void mimeTypeOfExtension() {
        assertEquals("text/html", SvNet.getMimeType("HTML"));
        assertEquals("application/pdf", SvNet.getMimeType("pdf"));
        assertEquals("application/octet-stream", SvNet.getMimeType(".html"));
    }
}
