/* Stand-in for the ironSource ad SDK: the banner view, an empty FrameLayout that shows no ad. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {

    private BannerListener mBannerListener;

    /**
     * The size is ignored here, unlike in the real layout.
     */
    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }

    public BannerListener getBannerListener() { return mBannerListener; }

    public void setBannerListener(BannerListener listener) { mBannerListener = listener; }
}
