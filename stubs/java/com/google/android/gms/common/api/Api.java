// Stand-in for Google Play services' Api token, which cannot be had or reached here. It names an
// API a GoogleApiClient is built with; O is the type of the options the API takes.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
