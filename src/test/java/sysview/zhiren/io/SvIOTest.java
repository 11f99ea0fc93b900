/*
 * Exercises SvIO line reading, per-line text replacement, and file saving and reading, using
 * in-memory streams and a JUnit temporary folder.
 */
package sysview.zhiren.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SvIOTest {
    @TempDir
    Path dir;

    @Test
    void readsLinesKeepingCrLf() {
        InputStream in = new ByteArrayInputStream("one\r\ntwo\rstill\r\nlast".getBytes());
        // Only CRLF ends a line, and the terminator stays in the result, so the lone CR after two
        // stays inside the second line. The unterminated tail comes back as it is, then null marks
        // the end of the stream.
        assertEquals("one\r\n", SvIO.readLine(in));
        assertEquals("two\rstill\r\n", SvIO.readLine(in));
        assertEquals("last", SvIO.readLine(in));
        assertNull(SvIO.readLine(in));
        // A line of multi-byte characters must come back intact through the platform default
        // charset that getBytes uses.
        String longLine = "a" + "中".repeat(100) + "\r\n";
        assertEquals(longLine, SvIO.readLine(new ByteArrayInputStream(longLine.getBytes())));
    }

    @Test
    void replacesTextInEveryLine() {
        InputStream in = SvIO.replace(new ByteArrayInputStream("a cat\r\ncat and cat\r\n".getBytes()), "cat", "dog");
        assertEquals("a dog\r\ndog and dog\r\n", new String(SvIO.readFile(in)));
    }

    @Test
    void savesIntoNewFolderAndReadsBack() throws Exception {
        String path = dir.resolve("new/deeper/f.bin").toString();
        // Neither new nor other exists yet, so saveFile must create the missing parent folders.
        assertTrue(SvIO.saveFile(new ByteArrayInputStream(new byte[] {1, 2, 3}), path));
        assertArrayEquals(new byte[] {1, 2, 3}, SvIO.readFile(new File(path)));
        assertTrue(SvIO.saveFile(dir.resolve("other/g.txt").toString(), "xyz".getBytes()));
        assertEquals("xyz", Files.readString(dir.resolve("other/g.txt")));
        assertNull(SvIO.readFile(dir.resolve("missing").toFile()));
        assertTrue(SvIO.getErrorMsg().startsWith("SvIO.readFile error"));
    }
}
