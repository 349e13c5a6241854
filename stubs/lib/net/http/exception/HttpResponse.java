// Stand-in for the HTTP client library's failure type (xUtils 2 HttpException, app-modified fork): thrown by
// HttpClient.request and passed to ResponseCallback.onError.
package lib.net.http.exception;

public class HttpResponse extends Exception {

    private final String errorBody;

    /** A non-2xx answer: its body text and status message. */
    public HttpResponse(String errorBody, String message) {
        super(message);
        this.errorBody = errorBody;
    }

    /** No answer (I/O failure); the message is the cause's class and text, e.g. "java.net.UnknownHostException: ...". */
    public HttpResponse(Throwable cause) {
        super(cause);
        this.errorBody = null;
    }

    /** Body text of the failed answer, null when there was no answer. */
    public String getErrorBody() {
        return errorBody;
    }
}
