/*
 * Stand-in for the old JDK class sun.net.ftp.FtpClient (gone from Java 17, where sun.net.ftp holds
 * only a newer abstract FtpClient). A small FTP client on java.net.Socket with the members SvFtp
 * calls; data connections are passive. Compiled into java.base with --patch-module (see README).
 */
package sun.net.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;

public class FtpClient {
    private final String host;
    private final Socket control;
    private final BufferedReader in;
    private final OutputStream out;

    public FtpClient(String host, int port) throws IOException {
        this.host = host;
        control = new Socket(host, port);
        in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
        out = control.getOutputStream();
        reply();
    }

    /** Reads one reply, multi-line ones included; a 4xx or 5xx reply throws IOException. */
    private String reply() throws IOException {
        String line = in.readLine();
        if (line == null || line.length() < 3)
            throw new IOException("FTP connection closed: " + line);
        String first = line;
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            while (!line.startsWith(end)) {
                if ((line = in.readLine()) == null)
                    throw new IOException("FTP connection closed: " + first);
            }
        }
        if (first.charAt(0) >= '4')
            throw new IOException(line);
        return line;
    }

    private String command(String cmd) throws IOException {
        out.write((cmd + "\r\n").getBytes("UTF-8"));
        out.flush();
        return reply();
    }

    public void login(String user, String password) throws IOException {
        if (command("USER " + user).startsWith("331"))
            command("PASS " + password);
    }

    public void binary() throws IOException {
        command("TYPE I");
    }

    /** Opens a passive data connection and sends cmd over the control connection. */
    private Socket data(String cmd) throws IOException {
        String pasv = command("PASV");
        String[] p = pasv.substring(pasv.indexOf('(') + 1, pasv.indexOf(')')).split(",");
        Socket s = new Socket(host, Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim()));
        try {
            command(cmd);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        return s;
    }

    public TelnetOutputStream put(String name) throws IOException {
        final Socket s = data("STOR " + name);
        return new TelnetOutputStream(s.getOutputStream(), true) {
            public void close() throws IOException {
                super.close();
                s.close();
                reply();
            }
        };
    }

    public TelnetInputStream get(String name) throws IOException {
        final Socket s = data("RETR " + name);
        return new TelnetInputStream(s.getInputStream(), true) {
            public void close() throws IOException {
                super.close();
                s.close();
                reply();
            }
        };
    }

    public void closeServer() throws IOException {
        try {
            command("QUIT");
        } finally {
            control.close();
        }
    }
}
