// Stand-in for the HTTP client library's response info (xUtils 2 ResponseInfo, app-modified fork).
package lib.net.http.request;

public class ResponseInfo<T> {

    /** Response text for a request, the written file for a download. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
