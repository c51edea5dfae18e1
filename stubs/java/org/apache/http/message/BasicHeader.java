// Stand-in (test and local use only) for the Android platform's legacy Apache HTTP classes, absent
// from the host's android-all: only what Volley's BaseHttpStack names, so HurlStack can load.
package org.apache.http.message;

import org.apache.http.Header;

public class BasicHeader implements Header {
    private final String name, value;

    public BasicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
