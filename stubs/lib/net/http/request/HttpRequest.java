// Stand-in for the HTTP client library's synchronous response (xUtils 2 ResponseStream, app-modified fork).
package lib.net.http.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpRequest {

    private final HttpURLConnection connection;
    private final int statusCode;

    public HttpRequest(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.statusCode = connection.getResponseCode();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }

    /** Body stream; the error stream for a non-2xx answer. */
    public InputStream getBaseStream() throws IOException {
        InputStream in = statusCode / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
        return in != null ? in : new java.io.ByteArrayInputStream(new byte[0]);
    }

    /** Reads the whole body as text (charset from Content-Type, UTF-8 otherwise) and closes the connection. */
    public String readString() throws IOException {
        String charset = "UTF-8";
        String type = connection.getContentType();
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim().replace("\"", "");
        }
        try (InputStream in = getBaseStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            close();
        }
    }

    public void close() {
        connection.disconnect();
    }
}
