// Stand-in (test and local use only) for the Android platform's legacy Apache HTTP classes, absent
// from the host's android-all: only what Volley's BaseHttpStack names, so HurlStack can load.
package org.apache.http;

import java.io.InputStream;

public interface HttpEntity {
    InputStream getContent();

    long getContentLength();
}
