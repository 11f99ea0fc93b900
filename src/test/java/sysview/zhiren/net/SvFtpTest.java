/*
 * Runs an Apache FtpServer on a free localhost port with one user whose home folder holds pub,
 * then drives SvFtp through login, upload, download and logout. Files on the server side are
 * checked directly in the temp folder. Error messages are checked for FTP reply codes or Java
 * exception names.
 */
package sysview.zhiren.net;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SvFtpTest {
    @TempDir
    Path dir;
    FtpServer server;
    int port;

    @BeforeEach
    void start() throws Exception {
        Files.createDirectories(dir.resolve("home/pub"));
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("localhost");
        // Port 0 lets the system choose; the real port is read from the listener after start.
        lf.setPort(0);
        sf.addListener("default", lf.createListener());
        // Without a properties file, the user manager holds only the users saved in code.
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("ann");
        user.setPassword("pw");
        user.setHomeDirectory(dir.resolve("home").toString());
        // Write permission is needed for uploads into the home folder.
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        users.save(user);
        sf.setUserManager(users);
        server = sf.createServer();
        server.start();
        port = sf.getListener("default").getPort();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void loginUploadDownloadLogout() throws Exception {
        Path local = Files.createDirectories(dir.resolve("local"));
        // 70000 bytes cycling through all 256 values cover more than 64 KiB and every byte value,
        // so any text-mode conversion would change the file.
        byte[] bin = new byte[70000];
        for (int i = 0; i < bin.length; i++)
            bin[i] = (byte) i;
        // Mixed CRLF and LF endings must arrive unchanged.
        Files.write(local.resolve("a.txt"), "line1\r\nline2\n".getBytes());
        Files.write(local.resolve("b.bin"), bin);

        SvFtp ftp = new SvFtp("localhost", port);
        assertFalse(ftp.login("ann", "wrong"));
        // 530 is the FTP reply for a failed login.
        assertTrue(ftp.getErrorMsg().contains("530"), ftp.getErrorMsg());
        assertTrue(ftp.login("ann", "pw"), ftp.getErrorMsg());
        // The names form a comma-separated list, read from the local folder and written under the
        // remote folder.
        assertTrue(ftp.upload("pub/", local.toString(), "a.txt,b.bin"), ftp.getErrorMsg());
        assertArrayEquals(bin, Files.readAllBytes(dir.resolve("home/pub/b.bin")));
        assertEquals("line1\r\nline2\n", Files.readString(dir.resolve("home/pub/a.txt")));

        Path back = Files.createDirectories(dir.resolve("back"));
        assertTrue(ftp.download("pub/", "a.txt,b.bin", back.toString()), ftp.getErrorMsg());
        assertArrayEquals(bin, Files.readAllBytes(back.resolve("b.bin")));
        assertEquals("line1\r\nline2\n", Files.readString(back.resolve("a.txt")));
        assertFalse(ftp.download("pub/", "none.txt", back.toString()));
        // 550 is the FTP reply for an unavailable file.
        assertTrue(ftp.getErrorMsg().contains("550"), ftp.getErrorMsg());
        // A local folder that does not exist makes the download fail.
        assertFalse(ftp.download("pub/", "b.bin", dir.resolve("nofolder").toString()));
        // The connection stays usable after the failed downloads.
        assertTrue(ftp.download("pub/", "a.txt", back.toString()), ftp.getErrorMsg());
        assertTrue(ftp.logout());
    }

    @Test
    void uploadOfMissingLocalFileSendsNothing() throws Exception {
        Path local = Files.createDirectories(dir.resolve("local"));
        SvFtp ftp = new SvFtp("localhost", port);
        assertTrue(ftp.login("ann", "pw"), ftp.getErrorMsg());
        // A missing local file makes the upload fail without creating anything on the server.
        assertFalse(ftp.upload("pub/", local.toString(), "gone.txt"));
        assertTrue(ftp.getErrorMsg().contains("FileNotFoundException"), ftp.getErrorMsg());
        assertFalse(Files.exists(dir.resolve("home/pub/gone.txt")));
        // The timeout makes the test fail rather than hang if logout blocks after the failed
        // upload.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), ftp::logout));
    }
}
