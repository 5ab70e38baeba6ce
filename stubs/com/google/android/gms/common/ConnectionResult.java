// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the Play
// services app is on no machine here). Only what MainFragmentActivity's failure listener uses.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
