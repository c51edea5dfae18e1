/*
 * Single-constant enum that exposes three native methods backed by native-lib, which the static
 * block loads when the class initializes.
 */
package com.TalviMex.android.examprep.util;

public enum EDProcess {

    INSTANCE;

    static  {
        System.loadLibrary("native-lib");
    }

    public static native String encKey(String id);
    public static native String encVal(String val);
    public static native boolean decKey(String key, String iv, String passes);


}
