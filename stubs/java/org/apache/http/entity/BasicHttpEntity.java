// Stand-in (test and local use only) for the Android platform's legacy Apache HTTP classes, absent
// from the host's android-all: only what Volley's BaseHttpStack names, so HurlStack can load.
package org.apache.http.entity;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public class BasicHttpEntity implements HttpEntity {
    private InputStream content;
    private long length = -1;

    public void setContent(InputStream content) {
        this.content = content;
    }

    public void setContentLength(long length) {
        this.length = length;
    }

    @Override
    public InputStream getContent() {
        return content;
    }

    @Override
    public long getContentLength() {
        return length;
    }
}
