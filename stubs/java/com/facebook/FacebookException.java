// Stand-in for the Facebook SDK's exception type, which cannot be had or reached here.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
