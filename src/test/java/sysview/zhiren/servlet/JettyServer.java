/*
 * Runs Jetty on a free localhost port, with this servlet mapped to every path; service() passes
 * each request to the static handler and then replies "done". send() posts a request through
 * HttpURLConnection and returns the status, and form() builds a multipart/form-data body for it.
 * handler is static and volatile: a test sets it before send(), the Jetty thread sees the new
 * value, and all instances share it.
 */
package sysview.zhiren.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/** Jetty on a free port of localhost, running one servlet that hands each request to a test's code. */
public class JettyServer extends HttpServlet {
    public static volatile Consumer<HttpServletRequest> handler;
    /**
     * Port 0 makes Jetty bind a free port, which send() reads back from the first connector.
     */
    final Server server = new Server(0);
    public boolean chunked;

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // The handler runs before the response is written, and send() waits for the response, so
        // whatever the handler stores is set by the time send() returns.
        handler.accept(req);
        resp.getWriter().print("done");
    }

    public JettyServer() throws Exception {
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.addServlet(new ServletHolder(this), "/*");
        server.setHandler(ctx);
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** Sends a request and returns the HTTP status. */
    public int send(String query, String contentType, byte[] body) throws IOException {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/app?" + query).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            // In chunked mode the body goes out in 64-byte chunks with no Content-Length, so the
            // server learns the size only while it reads.
            if (chunked)
                c.setChunkedStreamingMode(64);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        // Reading the body waits for the full response. HttpURLConnection throws IOException here
        // for a status of 400 or above, so only success statuses come back as a return value.
        c.getInputStream().readAllBytes();
        return status;
    }

    /** A multipart/form-data body: text fields t=v1, t=v2, n=42, and one file. */
    public static byte[] form(String boundary, String filename, byte[] content) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Each text field is a delimiter line, a Content-Disposition line, a blank line, the value
        // and a CRLF; t appears twice to give a parameter with two values.
        for (String[] f : new String[][] {{"t", "v1"}, {"t", "v2"}, {"n", "42"}})
            b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes());
        b.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"up\"; filename=\"" + filename
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
        b.write(content);
        // The CRLF before the closing delimiter belongs to the delimiter, so the file part's
        // content is exactly the bytes passed in.
        b.write(("\r\n--" + boundary + "--\r\n").getBytes());
        return b.toByteArray();
    }
}
