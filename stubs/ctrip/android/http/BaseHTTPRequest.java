package ctrip.android.http;

import java.util.Map;

/** Stand-in for the host app's HTTP request model: URL, method and JSON body parameters. */
public class BaseHTTPRequest {

    public enum Method {
        GET, POST
    }

    String path;
    String url;
    Map<String, Object> bodyParams;
    Method method = Method.POST;

    public static BaseHTTPRequest buildReqeust(String path, Map<String, Object> bodyParams) {
        BaseHTTPRequest request = new BaseHTTPRequest();
        request.path = path;
        request.bodyParams = bodyParams;
        return request;
    }

    public BaseHTTPRequest setMethod(Method method) {
        this.method = method;
        return this;
    }

    public BaseHTTPRequest fullUrl(String url) {
        this.url = url;
        return this;
    }
}
