/*
 * Exercises the SvHttp and SvHttps clients against in-process JDK HTTP and HTTPS servers bound to
 * free localhost ports. start() builds one TLS context from a PKCS12 keystore, installs it as the
 * JVM default and starts both servers with the shared handle(); stop() shuts them down after all
 * tests. handle() answers /files/ paths with fixed content and other paths with the request method
 * and query, so one handler covers both downloads and page calls. deadPort() gives a port with
 * nothing listening, which drives the connection-failure checks.
 */
package sysview.zhiren.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/** SvHttp and SvHttps against the JDK's HttpServer and HttpsServer on localhost. */
class SvHttpTest {
    static HttpServer http;
    static HttpsServer https;

    @TempDir
    Path dir;

    /**
     * For /files/a.txt the body is "content of a.txt", since substring(7) drops "/files/". Any
     * other path echoes method, newline, query and newline, e.g. "POST\nx=1&y=2\n"; the tests
     * expect runRemotePage to return that text without the line breaks.
     */
    static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = path.startsWith("/files/") ? ("content of " + path.substring(7)).getBytes()
                : (ex.getRequestMethod() + "\n" + ex.getRequestURI().getQuery() + "\n").getBytes();
        // A path ending in missing.txt gets 404. A length of 0 makes the JDK server send a chunked
        // response, so chunked.txt checks a download that has no Content-Length.
        ex.sendResponseHeaders(path.endsWith("missing.txt") ? 404 : 200, path.contains("chunked") ? 0 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // The same keystore serves as key store and trust store, so the server's own certificate
        // is trusted. setDefault then makes code that relies on the default SSL context accept
        // this server.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = "changeit".toCharArray();
        ks.load(new FileInputStream("src/test/resources/net/localhost.p12"), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);

        // Port 0 lets the OS pick a free port, which the tests read back through
        // getAddress().getPort(); a backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", SvHttpTest::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", SvHttpTest::handle);
        https.start();
    }

    @AfterAll
    static void stop() {
        http.stop(0);
        https.stop(0);
    }

    /**
     * Binds a free port and closes the socket before returning, so a later connect to that port is
     * most likely refused.
     */
    static int deadPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void httpDownloadsAndRunsPage() throws Exception {
        SvHttp h = new SvHttp("localhost", http.getAddress().getPort());
        // The file list is comma-separated, and each name is saved under itself in dir. The
        // message argument shows the client's error text if the call fails.
        assertTrue(h.download("files", "a.txt,b.txt", dir.toString()), h.getErrorMsg());
        assertEquals("content of b.txt", Files.readString(dir.resolve("b.txt")));
        assertEquals("content of a.txt", Files.readString(dir.resolve("a.txt")));
        assertTrue(h.download("files", "chunked.txt", dir.toString()), h.getErrorMsg());
        assertEquals("content of chunked.txt", Files.readString(dir.resolve("chunked.txt")));
        // A 404 makes download return false, with an error message that starts with "io error".
        assertFalse(h.download("files", "missing.txt", dir.toString()));
        assertTrue(h.getErrorMsg().startsWith("io error"));
        assertEquals("POSTx=1&y=2", h.runRemotePage("page", "x=1&y=2"));

        // When nothing listens, both calls fail: download returns false, runRemotePage returns
        // null, and the message names ConnectException.
        SvHttp dead = new SvHttp("localhost", deadPort());
        assertFalse(dead.download("files", "a.txt", dir.toString()));
        assertNull(dead.runRemotePage("page", "x=1"));
        assertTrue(dead.getErrorMsg().contains("ConnectException"));
    }

    @Test
    void httpsDownloadsAndRunsPage() throws Exception {
        SvHttps h = new SvHttps("localhost", https.getAddress().getPort());
        assertTrue(h.download("files", "a.txt,b.txt", dir.toString()), h.getErrorMsg());
        assertEquals("content of b.txt", Files.readString(dir.resolve("b.txt")));
        assertEquals("POSTq=z", h.runRemotePage("page", "q=z"));

        // Each message is checked straight after its call: a failed runRemotePage names
        // ConnectException, and a failed download then starts with "io error".
        SvHttps dead = new SvHttps("localhost", deadPort());
        assertNull(dead.runRemotePage("page", "q=z"));
        assertTrue(dead.getErrorMsg().contains("ConnectException"));
        assertFalse(dead.download("files", "a.txt", dir.toString()));
        assertTrue(dead.getErrorMsg().startsWith("io error"));
    }
}
