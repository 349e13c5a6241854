// Stand-in for the HTTP client library (an app-modified xUtils 2 HttpUtils whose callback has a background parse
// step and a UI-thread parsed step), on HttpURLConnection. System property "homemerchant.api.base" (e.g.
// http://127.0.0.1:8080), when set, sends every request to that base URL keeping the original path and query.
package lib.net.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.HttpRequest;
import lib.net.http.request.RequestHandle;
import lib.net.http.request.RequestParams;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

public class HttpClient {

    public static final String BASE_URL_PROPERTY = "homemerchant.api.base";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "http-client");
        thread.setDaemon(true);
        return thread;
    });

    private final int timeout;
    private final String userAgent;

    public HttpClient() {
        this(15000, null);
    }

    /** timeout: connect and read timeout in ms; userAgent: default User-Agent, none when null. */
    public HttpClient(int timeout, String userAgent) {
        this.timeout = timeout;
        this.userAgent = userAgent;
    }

    /**
     * Synchronous request: POST sends the body params form-encoded, GET puts them in the query; the params' headers
     * go out as request headers. Throws for a non-2xx answer (with its body) or an I/O failure.
     */
    public HttpRequest request(HttpMethod method, String url, RequestParams params) throws HttpResponse {
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params.getBodyParams()) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                    if (pair.getValue() != null) body.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
            String target = rebase(url);
            if (method == HttpMethod.GET && body.length() > 0) {
                target += (target.indexOf('?') < 0 ? "?" : "&") + body;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.name());
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            if (params != null) {
                for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            HttpRequest response = new HttpRequest(connection);
            if (response.getStatusCode() / 100 != 2) {
                throw new HttpResponse(response.readString(), connection.getResponseMessage());
            }
            return response;
        } catch (IOException e) {
            throw new HttpResponse(e);
        }
    }

    /**
     * Asynchronous request through {@link #request}: onStart on the main thread, then on a 2xx answer parseResponse
     * on the worker thread followed by onResponse and onParsed on the main thread; otherwise onError there.
     */
    public RequestHandle<String> send(final HttpMethod method, final String url, final RequestParams params, ResponseCallback<String> callback) {
        return new RequestHandle<String>(callback).start(EXECUTOR, handle -> {
            HttpRequest response = request(method, url, params);
            handle.attach(response);
            try {
                return response.readString();
            } catch (IOException e) {
                throw new HttpResponse(e);
            }
        });
    }

    /**
     * Downloads url (GET) into the file target; the callback's result is the file. autoResume continues a partial
     * file with a Range request; autoRename renames it to the file name the server gives in Content-Disposition.
     */
    public RequestHandle<File> download(final String url, final String target, final RequestParams params,
                                        final boolean autoResume, final boolean autoRename, ResponseCallback<File> callback) {
        return new RequestHandle<File>(callback).start(EXECUTOR, handle -> {
            File file = new File(target);
            RequestParams requestParams = params != null ? params : new RequestParams();
            if (autoResume && file.length() > 0) {
                requestParams.setHeader("Range", "bytes=" + file.length() + "-");
            }
            HttpRequest response = request(HttpMethod.GET, url, requestParams);
            handle.attach(response);
            String disposition = response.getHeader("Content-Disposition");
            try (InputStream in = response.getBaseStream();
                 OutputStream out = new FileOutputStream(file, response.getStatusCode() == 206)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new HttpResponse(e);
            } finally {
                response.close();
            }
            if (autoRename && disposition != null && disposition.contains("filename=")) {
                String name = disposition.substring(disposition.indexOf("filename=") + 9).split(";")[0].trim().replace("\"", "");
                File renamed = new File(file.getParentFile(), new File(name).getName());
                if (!name.isEmpty() && file.renameTo(renamed)) file = renamed;
            }
            return file;
        });
    }

    /** With the base-URL property set, keeps only the path and query of url and puts them under that base. */
    private static String rebase(String url) throws IOException {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) return url;
        URL original = new URL(url);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + original.getFile();
    }
}
