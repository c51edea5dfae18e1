// Stand-in (test and local use only) for the Android platform's legacy Apache HTTP classes, absent
// from the host's android-all: only what Volley's BaseHttpStack names, so HurlStack can load.
package org.apache.http;

public class ProtocolVersion {
    protected final String protocol;
    protected final int major, minor;

    public ProtocolVersion(String protocol, int major, int minor) {
        this.protocol = protocol;
        this.major = major;
        this.minor = minor;
    }
}
