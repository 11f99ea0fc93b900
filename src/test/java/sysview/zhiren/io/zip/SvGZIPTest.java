/*
 * Round-trips bytes through SvGZIP and checks that input which is not gzip yields null and an
 * error message.
 */
package sysview.zhiren.io.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class SvGZIPTest {
    @Test
    void gzipThenGunzip() {
        byte[] data = "hello hello hello".getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // gzip returns a stream that gunzip reads, writing the restored bytes into out.
        assertTrue(SvGZIP.gunzip(SvGZIP.gzip(new ByteArrayInputStream(data)), out));
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    void gunzipOfPlainTextFails() {
        assertNull(SvGZIP.gunzip(new ByteArrayInputStream("plain text".getBytes())));
        assertTrue(SvGZIP.getErrorMsg().startsWith("gunzip fail"));
    }
}
