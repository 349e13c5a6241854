// Stand-in for the HTTP client library's request parameters (xUtils 2 RequestParams, app-modified fork).
package lib.net.http.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    /** Adds a form field; a name may be added more than once. */
    public void add(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    /** Sets a request header, replacing an earlier value of the same name. */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
