// Stand-in (test and local use only) for the Android platform's legacy Apache HTTP classes, absent
// from the host's android-all: only what Volley's BaseHttpStack names, so HurlStack can load.
package org.apache.http.message;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class BasicHttpResponse implements HttpResponse {
    private final StatusLine statusLine;
    private Header[] headers = new Header[0];
    private HttpEntity entity;

    public BasicHttpResponse(StatusLine statusLine) {
        this.statusLine = statusLine;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    @Override
    public StatusLine getStatusLine() {
        return statusLine;
    }

    @Override
    public Header[] getAllHeaders() {
        return headers;
    }

    @Override
    public HttpEntity getEntity() {
        return entity;
    }
}
