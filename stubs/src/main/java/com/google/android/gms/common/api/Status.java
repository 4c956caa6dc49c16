// Stand-in for Play services' Status: the outcome of a call.
package com.google.android.gms.common.api;

/**
 * Any status code of zero or below counts as success.
 */
public final class Status {
    public static final Status SUCCESS = new Status(0, null);

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }
}
