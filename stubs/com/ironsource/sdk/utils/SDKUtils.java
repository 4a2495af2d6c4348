/* Stand-in for the ironSource ad SDK: the version that the About dialog shows. */
package com.ironsource.sdk.utils;

public class SDKUtils {

    /**
     * Fixed text, unlike the real SDK's version string.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
