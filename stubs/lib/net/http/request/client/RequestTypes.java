// Stand-in for the HTTP client library's request types (xUtils 2 HttpRequest.HttpMethod, app-modified fork).
package lib.net.http.request.client;

public final class RequestTypes {

    public enum HttpMethod {
        GET, POST
    }
}
