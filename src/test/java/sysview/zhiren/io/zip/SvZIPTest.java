/*
 * Checks SvZIP on folders, byte streams and hand-built archives. It covers zipping, listing,
 * unzipping with and without overwrite, directory entries, and refusing entries that escape the
 * output folder.
 */
package sysview.zhiren.io.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SvZIPTest {
    @TempDir
    Path dir;

    @Test
    void zipsListsAndUnzipsAFolder() throws Exception {
        Path src = dir.resolve("src");
        Files.createDirectories(src.resolve("sub"));
        Files.write(src.resolve("a.txt"), "alpha".getBytes());
        Files.write(src.resolve("sub/b.bin"), new byte[] {0, 1, 2, (byte) 255});
        String zip = dir.resolve("out.zip").toString();
        assertTrue(SvZIP.zip(src.toString(), zip));

        String[] names = SvZIP.list(zip);
        // Saved before sorting because the overwrite error below names the first entry in archive
        // order.
        String firstEntry = names[0];
        Arrays.sort(names);
        // Entry names are the source paths as given, folder prefix included, not paths relative to
        // the folder.
        String a = new File(src.toString(), "a.txt").getPath(), b = new File(src.toString(), "sub/b.bin").getPath();
        assertArrayEquals(new String[] {a, b}, names);

        String out = dir.resolve("out").toString();
        // Entries are extracted under out using their stored paths, so each file lands at out
        // joined with its full source path.
        assertEquals(2, SvZIP.unzip(zip, out).length);
        assertArrayEquals(Files.readAllBytes(src.resolve("sub/b.bin")), Files.readAllBytes(new File(out, b).toPath()));
        assertEquals("alpha", Files.readString(new File(out, a).toPath()));

        // Without the overwrite flag, a second unzip over existing files extracts nothing and
        // reports the target path of the first entry; passing true extracts both files again.
        assertEquals(0, SvZIP.unzip(zip, out).length);
        assertTrue(SvZIP.getErrorMsg().contains(new File(out, firstEntry).getAbsolutePath()));
        assertEquals(2, SvZIP.unzip(zip, out, true).length);
    }

    @Test
    void folderEntriesBecomeFolders() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zout = new ZipOutputStream(bytes);
        // Built by hand so the archive holds an explicit directory entry, which unzip returns
        // among the names and creates as a folder.
        zout.putNextEntry(new ZipEntry("d/"));
        zout.putNextEntry(new ZipEntry("d/f.txt"));
        zout.write('f');
        zout.close();
        String out = dir.resolve("out").toString();
        assertArrayEquals(new String[] {"d/", "d/f.txt"}, SvZIP.unzip(new ByteArrayInputStream(bytes.toByteArray()), out));
        assertEquals("f", Files.readString(dir.resolve("out/d/f.txt")));
        assertEquals(2, SvZIP.unzip(new ByteArrayInputStream(bytes.toByteArray()), out, true).length);
    }

    @Test
    void entryOutsideTheFolderIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zout = new ZipOutputStream(bytes);
        // A ../ entry would resolve beside out, so unzip must reject it and write nothing there.
        zout.putNextEntry(new ZipEntry("../x"));
        zout.write('x');
        zout.close();
        Path out = dir.resolve("out");
        assertEquals(0, SvZIP.unzip(new ByteArrayInputStream(bytes.toByteArray()), out.toString()).length);
        assertTrue(SvZIP.getErrorMsg().contains("outside the output directory"));
        assertFalse(Files.exists(dir.resolve("x")));
    }

    @Test
    void zipsAndUnzipsOneStream() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The single-stream zip gives its one entry the passed name, and unzipping to a stream
        // returns that name.
        assertEquals("one.txt", SvZIP.unzip(SvZIP.zip(new ByteArrayInputStream("data".getBytes()), "one.txt"), out));
        assertEquals("data", out.toString());
    }
}
