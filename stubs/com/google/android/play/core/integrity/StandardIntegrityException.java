// Stand-in for Play Integrity (a Google service reached through the Play Store app, absent here).
package com.google.android.play.core.integrity;

public class StandardIntegrityException extends Exception {
    private final int mErrorCode;

    public StandardIntegrityException(int errorCode) {
        super("Integrity API error (" + errorCode + ")");
        mErrorCode = errorCode;
    }

    public int getErrorCode() { return mErrorCode; }
}
