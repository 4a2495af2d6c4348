/* Stand-in for the ironSource ad SDK: the banner size that MainActivity asks for. */
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize();

    /**
     * Carries no width or height, unlike the real class.
     */
    private ISBannerSize() {}
}
