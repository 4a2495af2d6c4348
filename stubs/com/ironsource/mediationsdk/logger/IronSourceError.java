/* Stand-in for the ironSource ad SDK: an error reported to the ad listeners. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    private final int mErrorCode;
    private final String mErrorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() { return mErrorCode; }

    public String getErrorMessage() { return mErrorMessage; }
}
