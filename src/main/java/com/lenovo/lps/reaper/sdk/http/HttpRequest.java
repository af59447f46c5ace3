package com.lenovo.lps.reaper.sdk.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * One request for HttpClient: URL, method (0 GET, 1 POST), body, content type, extra headers and
 * read timeout; https is told by the URL's scheme.
 */
public final class HttpRequest {

    public static final int GET = 0;
    public static final int POST = 1;

    private final URL url;
    private final int method;
    private final byte[] body;
    private final String contentType;
    private final HashMap<String, String> headers;
    private final int readTimeout;

    public HttpRequest(String url, int method, byte[] body, String contentType,
            HashMap<String, String> headers, int readTimeout) throws MalformedURLException {
        // new URL throws MalformedURLException for an address it cannot parse, so a constructed
        // request always holds a parsed URL.
        this.url = new URL(url);
        this.method = method;
        // The body array and the header map are kept as given, not copied, so later changes by the
        // caller show in this request.
        this.body = body;
        this.contentType = contentType;
        this.headers = headers;
        this.readTimeout = readTimeout;
    }

    public URL getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isHttps() {
        return "https".equalsIgnoreCase(url.getProtocol());
    }
}
