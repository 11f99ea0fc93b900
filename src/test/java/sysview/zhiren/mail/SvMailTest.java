/*
 * Sends mail through SvMail to a GreenMail SMTP server, started fresh for each test on a free
 * localhost port. It checks what arrived: subject, recipients, body charset and type, and
 * attachments. SvMail is given only a host name, so the tests route it to GreenMail through the
 * mail.smtp.port system property set before each test.
 */
package sysview.zhiren.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class SvMailTest {
    @TempDir
    Path dir;
    GreenMail smtp;

    static int freePort() throws Exception {
        // Binding port 0 and then closing the socket yields a port number with nothing listening
        // on it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeEach
    void start() throws Exception {
        smtp = new GreenMail(new ServerSetup(freePort(), "localhost", "smtp"));
        smtp.start();
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    }

    @AfterEach
    void stop() {
        smtp.stop();
    }

    @Test
    void sendsTextWithAttachments() throws Exception {
        Files.write(dir.resolve("a.txt"), "AAA".getBytes());
        Files.write(dir.resolve("b.txt"), new byte[] {1, 2, 3});
        SvMail mail = new SvMail();
        // Attachments are passed as one comma-separated list of paths.
        assertTrue(mail.sendText("localhost", "me@example.org", "you@example.org", "cc@example.org", null, "主旨測試",
                "內文", dir.resolve("a.txt") + "," + dir.resolve("b.txt")), mail.getErrorMsg());
        MimeMessage[] got = smtp.getReceivedMessages();
        // GreenMail keeps one copy per recipient, so one To address plus one Cc address gives two
        // messages.
        assertEquals(2, got.length);
        MimeMessage m = got[0];
        assertEquals("主旨測試", m.getSubject());
        assertEquals("cc@example.org", m.getRecipients(Message.RecipientType.CC)[0].toString());
        MimeMultipart mp = (MimeMultipart) m.getContent();
        // The body part comes first, then one part per attachment, each named by its file name
        // only.
        assertEquals(3, mp.getCount());
        // Text bodies are sent with charset Big5.
        assertTrue(mp.getBodyPart(0).getContentType().toLowerCase().contains("charset=big5"));
        assertEquals("內文", mp.getBodyPart(0).getContent());
        assertEquals("a.txt", mp.getBodyPart(1).getFileName());
        assertArrayEquals("AAA".getBytes(), mp.getBodyPart(1).getInputStream().readAllBytes());
        assertEquals("b.txt", mp.getBodyPart(2).getFileName());
        assertArrayEquals(new byte[] {1, 2, 3}, mp.getBodyPart(2).getInputStream().readAllBytes());
    }

    @Test
    void sendsHtmlWithAttachment() throws Exception {
        Files.write(dir.resolve("a.txt"), "AAA".getBytes());
        SvMail mail = new SvMail();
        assertTrue(mail.sendHtml("localhost", "me@example.org", "you@example.org", null, null, "網頁",
                "<b>粗體</b>", dir.resolve("a.txt").toString()), mail.getErrorMsg());
        MimeMultipart mp = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
        // HTML bodies go into a text/html part.
        assertTrue(mp.getBodyPart(0).getContentType().startsWith("text/html"));
        assertEquals("<b>粗體</b>", mp.getBodyPart(0).getContent());
        assertEquals("a.txt", mp.getBodyPart(1).getFileName());
    }

    @Test
    void sendsToChineseDisplayNames() throws Exception {
        SvMail mail = new SvMail();
        // Addresses may carry display names; the Chinese name must survive encoding and come back
        // as the personal part.
        assertTrue(mail.sendText("localhost", "王小明 <me@example.org>", "陳大文 <chen@example.org>, b@example.org", null, null, "s", "m"),
                mail.getErrorMsg());
        MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals(2, smtp.getReceivedMessages().length);
        assertEquals("陳大文", ((InternetAddress) m.getRecipients(Message.RecipientType.TO)[0]).getPersonal());
        assertEquals("me@example.org", ((InternetAddress) m.getFrom()[0]).getAddress());
    }

    @Test
    void sendToDeadPortFails() throws Exception {
        // Overrides the port set in start with one where nothing listens, so the connection is
        // refused.
        System.setProperty("mail.smtp.port", String.valueOf(freePort()));
        SvMail mail = new SvMail();
        assertFalse(mail.sendText("localhost", "me@example.org", "you@example.org", null, null, "s", "m"));
        assertTrue(mail.getErrorMsg().contains("ConnectException"));
    }
}
