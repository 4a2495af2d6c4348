/* Stand-in for the ironSource ad SDK (not served by any registry here): only the members that
 * MainActivity calls. It shows no ads and reaches no network; it reports the ad events that the
 * app's own ad code reacts to. */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.EnumSet;
import java.util.Set;

/**
 * Keeps the init key and units and answers each load or show at once on the calling thread; the
 * real SDK fetches ads over the network and reports later.
 */
public class IronSource {

    public enum AD_UNIT { BANNER, INTERSTITIAL }

    private static final int ERROR_NOT_INITIALIZED = 508;
    private static final int ERROR_NO_AD = 509;

    private static String sAppKey;
    private static final Set<AD_UNIT> sAdUnits = EnumSet.noneOf(AD_UNIT.class);
    private static InterstitialListener sInterstitialListener;
    private static boolean sInterstitialReady;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        sAppKey = appKey;
        for (AD_UNIT unit : adUnits) sAdUnits.add(unit);
    }

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        if (banner.getBannerListener() == null) return;
        if (isInitialized(AD_UNIT.BANNER)) {
            banner.getBannerListener().onBannerAdLoaded();
        } else {
            banner.getBannerListener().onBannerAdLoadFailed(
                    new IronSourceError(ERROR_NOT_INITIALIZED, "Banner unit not initialized"));
        }
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.setBannerListener(null);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void loadInterstitial() {
        if (!isInitialized(AD_UNIT.INTERSTITIAL)) {
            if (sInterstitialListener != null) sInterstitialListener.onInterstitialAdLoadFailed(
                    new IronSourceError(ERROR_NOT_INITIALIZED, "Interstitial unit not initialized"));
            return;
        }
        sInterstitialReady = true;
        if (sInterstitialListener != null) sInterstitialListener.onInterstitialAdReady();
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    /**
     * Opened, succeeded and closed fire back to back with nothing shown; the real SDK first
     * displays a full-screen ad.
     */
    public static void showInterstitial() {
        if (sInterstitialListener == null) return;
        if (!sInterstitialReady) {
            sInterstitialListener.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_AD, "No interstitial ready"));
            return;
        }
        sInterstitialReady = false;
        sInterstitialListener.onInterstitialAdOpened();
        sInterstitialListener.onInterstitialAdShowSucceeded();
        sInterstitialListener.onInterstitialAdClosed();
    }

    private static boolean isInitialized(AD_UNIT unit) {
        return sAppKey != null && !sAppKey.isEmpty() && sAdUnits.contains(unit);
    }
}
