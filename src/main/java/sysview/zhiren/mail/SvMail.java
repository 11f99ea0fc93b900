/*
 * Builds and sends one MIME mail message through an SMTP host given on each call. All the sendText
 * and sendHtml overloads funnel into send. send creates a session, then fills in the sender,
 * recipients, Big5 subject and date. It hands the body to setMessageAttach, which chooses a plain,
 * HTML or multipart layout by which of message and attachments are null. addHeader runs after the
 * body is set and before sending, as a hook for subclasses. Failures are caught, their text is
 * left in errorMsg for getErrorMsg, and false is returned.
 */
package sysview.zhiren.mail;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import sysview.zhiren.function.SvString;

public class SvMail {
    public static final int MAILTEXT = 1; //純文字郵件
    public static final int MAILHTML = 2; //HTML 郵件

    /**
     * Holds the text of the most recent failure. No success path resets it, so after a later
     * successful send it still shows the earlier error.
     */
    protected String errorMsg = "";

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean sendText(String smtp, String from, String to, String cc, String bcc, String subject, String message) {
        return this.send(smtp, from, to, cc, bcc, subject, message, null, SvMail.MAILTEXT);
    }

    public boolean sendText(String smtp, String from, String to, String cc, String bcc, String subject, String message, String attachFiles) {
        // attachFiles is a comma-separated list of file paths, split into one attachment per
        // entry.
        return this.send(smtp, from, to, cc, bcc, subject, message, SvString.split(attachFiles, ','), SvMail.MAILTEXT);
    }

    public boolean sendText(String smtp, String from, String to, String cc, String bcc, String subject, String message, String[] attachMent) {
        return this.send(smtp, from, to, cc, bcc, subject, message, attachMent, SvMail.MAILTEXT);
    }

    public boolean sendHtml(String smtp, String from, String to, String cc, String bcc, String subject, String message) {
        return this.send(smtp, from, to, cc, bcc, subject, message, null, SvMail.MAILHTML);
    }

    public boolean sendHtml(String smtp, String from, String to, String cc, String bcc, String subject, String message, String attachFiles) {
        return this.send(smtp, from, to, cc, bcc, subject, message, SvString.split(attachFiles, ','), SvMail.MAILHTML);
    }

    public boolean sendHtml(String smtp, String from, String to, String cc, String bcc, String subject, String message, String[] attachMent) {
        return this.send(smtp, from, to, cc, bcc, subject, message, attachMent, SvMail.MAILHTML);
    }

    public boolean send(String smtp, String from, String to, String cc, String bcc, String subject, String message, String[] attachMent, int mailType) {
        try {
            // A copy over the JVM-wide properties, so the host written here is seen by this
            // message's own session only.
            Properties prop = new Properties(System.getProperties());
            prop.put("mail.smtp.host", smtp);

            // getInstance builds a new session for every message, with no authenticator, so no
            // SMTP login is supplied here.
            Session s = Session.getInstance(prop, null);
            // When from is null, setFrom() with no argument lets JavaMail derive the sender from
            // the session properties. Otherwise only the first parsed address is used, and an
            // empty list fails on index 0 and lands in the generic catch.
            MimeMessage msg = new MimeMessage(s);

            //設定郵件相關資料
            if (from != null)
                msg.setFrom(parse(from)[0]);
            else
                msg.setFrom();
            // Lists are parsed first, then each display name is Big5-encoded; addresses stay as
            // they are. parse with false does not apply strict address syntax.
            if (to != null)
                msg.setRecipients(Message.RecipientType.TO, parse(to));
            if (cc != null)
                msg.setRecipients(Message.RecipientType.CC, parse(cc));
            if (bcc != null)
                msg.setRecipients(Message.RecipientType.BCC, parse(bcc));
            // The subject becomes a Big5 base64 encoded-word, so non-ASCII text survives in the
            // header.
            if (subject != null)
                msg.setSubject(MimeUtility.encodeText(subject, "big5", "B"));

            //設定發信時間
            msg.setSentDate(new Date());

            //設定郵件內容
            if (!this.setMessageAttach(msg, message, attachMent, mailType)) return false;
            //處理郵件標頭
            this.addHeader(msg);

            //發信
            Transport.send(msg);

            // Reached only after Transport.send returns, which sends to the host put in prop.
            return true;
        } catch (SendFailedException se) {
            // SendFailedException extends MessagingException, so it must be caught first to get
            // this prefixed text.
            errorMsg = "郵件傳送失敗:" + se.toString();
        } catch (MessagingException me) {
            errorMsg = me.toString();
        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return false;
    }

    /**
     * Re-setting each display name with the Big5 charset makes it encoded on output; entries
     * without a display name pass through unchanged.
     */
    private static InternetAddress[] parse(String list) throws Exception {
        InternetAddress[] addresses = InternetAddress.parse(list, false);
        for (int i = 0; i < addresses.length; i++)
            if (addresses[i].getPersonal() != null)
                addresses[i].setPersonal(addresses[i].getPersonal(), "big5");
        return addresses;
    }

    /**
     * Hook for subclasses to add headers once the body is in place. send ignores its return value.
     */
    protected boolean addHeader(MimeMessage msg) {
        return true;
    }

    /**
     * Four cases by nullness. With text only, the body is a single part of the given type. With
     * attachments only, there is a plain multipart with an empty text part, whatever mailType is.
     * With neither, the body is empty plain text. With both, the result is multipart of the given
     * type. Any exception becomes false here, so send stops before Transport.
     */
    protected boolean setMessageAttach(MimeMessage msg, String message, String[] attachMent, int mailType) throws MessagingException {
        try {
            //只有郵件內容, 沒有附加檔案
            if (message != null && attachMent == null)
                this.setMessage(msg, message, mailType);
            //純文字郵件, 附加檔案
            else if (message == null && attachMent != null)
                this.setTextMsgAtt(msg, "", attachMent);
            // 沒有郵件內容附加檔案
            else if (message == null && attachMent == null)
                this.setTextMsg(msg, "");
            //郵件內容加附加檔案
            else
                switch (mailType) {
                    case MAILHTML:
                        this.setHtmlMsgAtt(msg, message, attachMent);
                        break;
                    //default: -> 預設為 MAILTEXT
                    case MAILTEXT:
                    // Any mailType other than MAILHTML, including unknown values, is sent as plain
                    // text.
                    default:
                        this.setTextMsgAtt(msg, message, attachMent);
                }

            return true;
        } catch (Exception e) {
            errorMsg = e.toString();
            return false;
        }
    }

    protected void setMessage(MimeMessage msg, String message, int mailType) throws MessagingException {
        switch (mailType) {
            case MAILHTML:
                this.setHtmlMsg(msg, message);
                break;
            //default: -> 預設為 MAILTEXT
            case MAILTEXT:
            default:
                this.setTextMsg(msg, message);
        }
    }

    protected void setTextMsg(MimeMessage msg, String message) throws MessagingException {
        // setText with a charset gives the part text/plain; charset=Big5.
        msg.setText(message, "Big5");
    }

    protected void setHtmlMsg(MimeMessage msg, String message) throws MessagingException {
        msg.setContent(message, "text/html;charset=Big5");
    }

    protected void setTextMsgAtt(MimeMessage msg, String message, String[] attach) throws MessagingException {
        // The text part comes first, then one part per attachment in array order.
        Multipart mp = new MimeMultipart();
        MimeBodyPart mbp = new MimeBodyPart();
        mbp.setText(message, "Big5");
        mp.addBodyPart(mbp);

        for (int i = 0; i < attach.length; i++)
            mp.addBodyPart(this.getAttachMbp(attach[i]));

        msg.setContent(mp);
    }

    protected void setHtmlMsgAtt(MimeMessage msg, String message, String[] attach) throws MessagingException {
        Multipart mp = new MimeMultipart();
        MimeBodyPart mbp = new MimeBodyPart();
        mbp.setContent(message, "text/html;charset=Big5");
        mp.addBodyPart(mbp);

        for (int i = 0; i < attach.length; i++)
            mp.addBodyPart(this.getAttachMbp(attach[i]));

        msg.setContent(mp);
    }

    protected MimeBodyPart getAttachMbp(String filename) throws MessagingException {
        MimeBodyPart mbp = new MimeBodyPart();
        // FileDataSource opens the file only when the part is written, so a missing file surfaces
        // as an error during Transport.send and is caught in send.
        FileDataSource fds = new FileDataSource(filename);
        mbp.setDataHandler(new DataHandler(fds));

        try {
            // The name's bytes in the platform default encoding are turned into one char per byte.
            // An ASCII name such as a.txt stays the same. If this fails, the plain name is used.
            mbp.setFileName(new String(fds.getName().getBytes(), "ISO-8859-1"));
        } catch (Exception e) {
            mbp.setFileName(fds.getName());
        }

        return mbp;
    }
}
