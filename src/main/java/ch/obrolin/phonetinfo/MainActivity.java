package ch.obrolin.phonetinfo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.sdk.utils.SDKUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    // Program settings and variables
    private final static String TAG = "PhoNetInfo";
    private final static int REQUEST_CODE_ASK_PERMISSIONS = 1;   // Permission callback code

    private final static boolean ADS_TEST_FLAG = false; // true: Ads test mode, false: Productive mode
    private final static int INTERSTITIAL_SHOW_CAP = 3;   // Max number of interstitials shown
    private final static float INTERSTITIAL_SHOW_PERCENTAGE = 0.33f;
    /**
     * Number of interstitials closed in this activity instance, compared against
     * INTERSTITIAL_SHOW_CAP.
     */
    private int mInterstitialAdCounter = 0;

    // Layout elements
    private ViewPager2 mViewPager;
    private IronSourceBannerLayout mBanner;
    private FrameLayout mBannerParentLayout;

    // Callback listeners for different callback types
    private ViewPager2.OnPageChangeCallback mViewPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Every page selection, including tab taps, is a chance to show an interstitial.
            showInterstitialAds(INTERSTITIAL_SHOW_PERCENTAGE, INTERSTITIAL_SHOW_CAP);
        }
        @Override
        public void onPageScrollStateChanged(int state) {}
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    };

    @Override
    protected void attachBaseContext(Context newBase)
    {
        Helpers.setDarkThemeMode(newBase);
        // Apply the dark theme mode before wrapping the context, so the wrapped context inherits
        // it. The wrapped context makes resources resolve in the locale chosen by LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // Copy the base context's configuration, which carries the locale set in
            // attachBaseContext, but keep the uiMode the override asked for. The dark theme mode
            // then survives without the locale being reset.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Nothing is inflated here. The layout, ads and tabs are built only in initialize(), after
        // the permission result arrives.
        super.onCreate(savedInstanceState);

        // The view is built once the permission check has completed
        checkPermissions();
    }

    private void initialize() {

        /**
         * Define tab titles as array to support automatic translation
         */
        String tabTitles[] = new String[] {
            getResources().getString(R.string.tab_text_1),
            getResources().getString(R.string.tab_text_2),
            getResources().getString(R.string.tab_text_3),
            getResources().getString(R.string.tab_text_4),
            getResources().getString(R.string.tab_text_5),
            getResources().getString(R.string.tab_text_6),
            getResources().getString(R.string.tab_text_7),
                getResources().getString(R.string.tab_text_8),
                getResources().getString(R.string.tab_text_9),
                getResources().getString(R.string.tab_text_10),
                getResources().getString(R.string.tab_text_11)
        };

        /**
         * Activity layout setup
         */
        setContentView(R.layout.activity_main);


        /**
         * Initialisation of ads
         */
        initializeAds();


        /**
         * Adjust toolbar
         */
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, which hosts the menu inflated in
        // onCreateOptionsMenu.
        setSupportActionBar(toolbar);

        /**
         * Create fragment instances and put them into the view pager layout
         */
        mViewPager = findViewById(R.id.container);
        // Fragments are supplied in the tab order below.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());
        adapter.addFragment(new Tab_General());
        adapter.addFragment(new Tab_Battery());
        adapter.addFragment(new Tab_Network());
        adapter.addFragment(new Tab_Wifi());
        adapter.addFragment(new Tab_MobileData());
        adapter.addFragment(new Tab_Sensors());
        adapter.addFragment(new Tab_Camera());
        adapter.addFragment(new Tab_Memory());
        adapter.addFragment(new Tab_HAL());
        adapter.addFragment(new Tab_HAL2());
        adapter.addFragment(new Tab_SecretCodes());
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(adapter);
        mViewPager.registerOnPageChangeCallback(mViewPageChangeCallback);


        /**
         * Create the tab bar with the associated view pager
         *   - Tab elements
         *   - Tab icons and change the alpha to 50%
         */
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The listener is added before the mediator attaches, so the initially selected tab is
        // raised too.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                // The icon is non-null because the mediator sets one for every tab.
                tab.getIcon().setAlpha(255);
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setAlpha(128);
            }
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
        int tabIcons[] = new int[] {
                R.drawable.ic_tab_general,
                R.drawable.ic_tab_battery,
                R.drawable.ic_tab_network,
                R.drawable.ic_tab_wifi,
                R.drawable.ic_tab_mobiledata,
                R.drawable.ic_tab_sensors,
                R.drawable.ic_tab_camera,
                R.drawable.ic_tab_memory,
                R.drawable.ic_tab_hal,
                R.drawable.ic_tab_hal2,
                R.drawable.ic_tab_secretcodes
        };
        // Titles, icons and fragments are matched by position. All three must keep the same 11
        // entries in the same order, or the mediator indexes past an array or mislabels tabs.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, mViewPager,
                (tab, position) -> {
                    tab.setText(tabTitles[position]);
                    tab.setIcon(tabIcons[position]);
                    // Every tab starts at half opacity (128 of 255). The selection listener raises
                    // the selected one to full.
                    tab.getIcon().setAlpha(128);
                }
        );
        mediator.attach();


        /***
         * Ask for rating dialog
         */
        showRateDialog();
    }

    // Main menu bar item creation
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the menu.
        return true;
    }

    // Main menu bar action handling
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menu_action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            return true;
        }

        if (id == R.id.menu_action_about) {
            showAboutDialog();
            return true;
        }

        if (id == R.id.menu_action_buy) {
            Helpers.openStoreUrl(this, getResources().getString(R.string.store_url_paid));   // Buy App Google Play URL
            return true;
        }

        if (id == R.id.menu_action_rate) {
            Helpers.openStoreUrl(this, getResources().getString(R.string.store_url_free));    // Rate App Google Play URL
            return true;
        }

        // Unhandled items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show a little dialog to ask for the rating
     */
    private void showRateDialog()
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults: not reviewed and zero launches on first use.
        boolean isReviewed = prefs.getBoolean(getResources().getString(R.string.KEY_SP_RATING_ISREVIEWED), false);
        int launchCount = prefs.getInt(getResources().getString(R.string.KEY_SP_RATING_LAUNCHCOUNT), 0);

        /**
         * Starting the rating program has a rate based on the launched count
         * After that it will be long period
         */
        Integer[] goldenLaunchCountShortRate = new Integer[]{5, 11, 18, 26, 35, 45, 56, 68, 81, 95, 100};
        Integer[] goldenLaunchCountLongRate = new Integer[]{105, 111, 118, 126, 135, 145, 156, 167, 178, 189, 200,
                205, 211, 218, 226, 235, 245, 256, 267, 278, 289, 300, 305, 311, 318, 326, 335, 345, 356, 367, 378, 389,
                400, 405, 411, 418, 426, 435, 445, 456, 467, 478, 489, 500};

        /**
         * Golden rating day: When rating is active, today's date must be at least x days from install date
         */
        long GOLDEN_RATE_DAY_VALUE = 7;
        // 7 days is 604,800,000 ms.
        final long GOLDEN_RATE_DAY = TimeUnit.DAYS.toMillis(GOLDEN_RATE_DAY_VALUE);

        SharedPreferences.Editor editor = prefs.edit();
        // The count is incremented and stored before the checks below, so the first launch
        // compares as 1. apply() writes asynchronously and does not block the UI.
        editor.putInt(getResources().getString(R.string.KEY_SP_RATING_LAUNCHCOUNT), ++launchCount);
        editor.apply();

        /**
         * We need the system install date of the application
         */
        long rateDiffTimeFromToday;
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            // Milliseconds since first install. If the package lookup throws, the catch sets the
            // value equal to the threshold, so the day condition passes.
            rateDiffTimeFromToday = (new Date().getTime() - packageInfo.firstInstallTime);

            Log.e( TAG, "Rating/Install: " + (new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())).format(new Date(packageInfo.firstInstallTime)));
            Log.e( TAG, "Rating/Today: " + (new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())).format(new Date().getTime()));

        } catch (Exception e) {
            // Install date unknown: treat the waiting period as elapsed
            rateDiffTimeFromToday = GOLDEN_RATE_DAY;
        }

        if (!isReviewed) {
            // Arrays.asList over Integer[] lets contains() compare against the boxed launchCount.
            List<Integer> goldenLaunchCount = Arrays.asList(goldenLaunchCountShortRate);
            boolean isShortRateActive = goldenLaunchCount.contains(launchCount);

            goldenLaunchCount = Arrays.asList(goldenLaunchCountLongRate);
            boolean isLongRateActive = goldenLaunchCount.contains(launchCount);

            // Both conditions must hold: this launch number appears in one of the lists, and the
            // install is at least 7 days old. For example, on launch 5 at day 3 no dialog shows.
            // The next chance is launch 11, and only if the install is then 7 days old.
            if ((isShortRateActive || isLongRateActive) && (rateDiffTimeFromToday >= GOLDEN_RATE_DAY)) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                // Inflated without a parent, because the dialog supplies its own container.
                final View view = this.getLayoutInflater().inflate(R.layout.rate_dialog, null);

                dlg.setView(view);
                dlg.setTitle(getResources().getString(R.string.rating_dialog_title));
                dlg.setPositiveButton(R.string.rating_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(getResources().getString(R.string.KEY_SP_RATING_ISREVIEWED), true);
                        editor.apply();

                        // Open the store url of the free version
                        Helpers.openStoreUrl(MainActivity.this, getResources().getString(R.string.store_url_free));
                    }
                });
                dlg.setNegativeButton(R.string.rating_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(getResources().getString(R.string.KEY_SP_RATING_ISREVIEWED), true);
                        editor.apply();
                    }
                });
                dlg.setNeutralButton(R.string.rating_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // "Cancel" leaves the flag false, so the dialog can appear again at the
                        // next listed launch count. "OK" and "No" stop it permanently.
                        editor.putBoolean(getResources().getString(R.string.KEY_SP_RATING_ISREVIEWED), false);
                        editor.apply();
                    }
                });

                AlertDialog alertDialog = dlg.create();
                alertDialog.show();
            }
        }
    }

    // Show about dialog box with usual information about the application
    private void showAboutDialog()
    {
        // Each value defaults to the "not available" text, so the format call below always
        // receives a string.
        String strAdsSdkVersion = getResources().getString(R.string.textNotAvailableShort);
        String strAdsVersion = getResources().getString(R.string.textNotAvailableShort);
        String strAdaptorVersion = getResources().getString(R.string.textNotAvailableShort);
        String strBuildNumber = getResources().getString(R.string.textNotAvailableShort);

        try {
            // Failures from the SDK call are logged, and the defaults are kept.
            strAdsSdkVersion = SDKUtils.getSDKVersion();    // Version of the entire SDK
            strAdsVersion = "6.7.0";                        // Unified version of all ironSource ads products.
        } catch (Exception e) {
            Log.d( TAG, "Exception in showAboutDialog. Ads SDKs. MainActivity.java: " + e.toString());
        }

        // Extract app version
        String appVersionDate = getResources().getString(R.string.app_version_date);
        String appVersionNumber = getResources().getString(R.string.textNotAvailableShort);
        long   appVersionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode() exists from API 28. Older versions read the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
            // If the package lookup fails, the version number stays "not available" and the code
            // stays 0.
            appVersionNumber = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d( TAG, "Exception in showAboutDialog. App version. MainActivity.java: " + e.toString());
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        final View view = this.getLayoutInflater().inflate(R.layout.about_dialog, null);

        // Description text display
        String descriptionText = String.format(
                    getResources().getString(R.string.about_dialog_description),
                    appVersionNumber,
                    appVersionDate
        );
        TextView textView = view.findViewById(R.id.aboutTxt);
        textView.setText(descriptionText);

        // Web site link display
        String dialogDeveloperWebsite = getResources().getString(R.string.about_dialog_dev_website);
        TextView textViewLink1 = view.findViewById(R.id.aboutLink1);
        textViewLink1.getPaint().setUnderlineText(true);
        textViewLink1.setText(dialogDeveloperWebsite);
        textViewLink1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Helpers.openInternetUrl(MainActivity.this, getResources().getString(R.string.developer_main_url));
            }
        });

        // Contact link display
        String dialogDeveloperContact = getResources().getString(R.string.about_dialog_dev_contact);
        TextView textViewLink2 = view.findViewById(R.id.aboutLink2);
        textViewLink2.getPaint().setUnderlineText(true);
        textViewLink2.setText(dialogDeveloperContact);
        textViewLink2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Helpers.openInternetUrl(MainActivity.this, getResources().getString(R.string.developer_contact_url));
            }
        });

        // Rating link display
        String dialogDeveloperRate = getResources().getString(R.string.about_dialog_rate);
        TextView textViewLink3 = view.findViewById(R.id.aboutLink3);
        textViewLink3.getPaint().setUnderlineText(true);
        textViewLink3.setText(dialogDeveloperRate);
        textViewLink3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Helpers.openStoreUrl(MainActivity.this, getResources().getString(R.string.store_url_free));
            }
        });

         // Version and build information
        String versionExtendedText = String.format(
                getResources().getString(R.string.about_dialog_ads_version),
                appVersionCode,
                strAdsSdkVersion,
                strAdsVersion,
                strAdaptorVersion,
                strBuildNumber
                );
        TextView textViewVersion = view.findViewById(R.id.aboutTxtAdd);
        textViewVersion.setText(versionExtendedText);

        // Create and show dialog
        dlg.setView(view);
        dlg.setTitle(getResources().getString(R.string.about_dialog_title));
        dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            // The button only dismisses the dialog.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = dlg.create();
        alertDialog.show();
    }

    /**
     * Permissions checked on start; each one is tested with checkSelfPermission().
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
    };

    private void checkPermissions()
    {
        List<String> missingPermissions = new ArrayList<>();

        for(String permission : REQUIRED_SDK_PERMISSIONS) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if(!missingPermissions.isEmpty()) {

            // Request all missing permissions under one unique request code.
            String[] request = missingPermissions.toArray(new String[missingPermissions.size()]);
            // The result arrives asynchronously in onRequestPermissionsResult, and the activity
            // stays empty until then.
            ActivityCompat.requestPermissions(this, request, REQUEST_CODE_ASK_PERMISSIONS);
        } else {

            // All permissions are granted.
            // One grant entry per requested permission, so the count loop indexes both arrays in
            // step.
            int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            // When nothing is missing, call the result callback directly with an all-granted
            // array. Initialization then runs along the same path as after a real request. The
            // request code must equal REQUEST_CODE_ASK_PERMISSIONS, or the view is never built.
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS, grantResults);
        }
    }

    // Count the denied permissions and show them
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only this request code leads to initialize(). Any other code leaves the activity without
        // a layout.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            int deniedPermissions = 0;
            // Counts the entries that were not granted. An empty result array gives zero denied,
            // and the view is still initialized.
            for(int cnt = permissions.length - 1; cnt >= 0; cnt--) {
                if (grantResults[cnt] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions++;
                }
            }
            // The toast shows only a count, not which permissions were denied. Initialization
            // continues either way.
            if ( (deniedPermissions) > 0) {
                Toast.makeText(this, deniedPermissions + " " + getResources().getString(R.string.textPermissionDenied), Toast.LENGTH_LONG).show();
            }

            // Initialize the view
            initialize();
        }
    }

    /**
     * Pause the IronSource SDK together with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The SDK is paused and resumed with the activity lifecycle.
        IronSource.onPause(this);
    }

    /**
     * Resume the IronSource SDK together with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    /**
     * Called at the end of the activity lifecycle, used to destroy the IronSource Ad instance.
     */
    @Override
    public void onDestroy() {
        // initialize() may never have run, for instance if the activity is destroyed while the
        // permission request is pending. Hence the null checks for both the pager and the banner.
        if ((mViewPager != null) && (mViewPageChangeCallback != null)) {
            mViewPager.unregisterOnPageChangeCallback(mViewPageChangeCallback);
            mViewPageChangeCallback = null;
        }
        if (mBanner != null) {
            // Destroy the banner in the SDK, then detach it from its container.
            IronSource.destroyBanner(mBanner);
            if (mBannerParentLayout != null) {
                mBannerParentLayout.removeView(mBanner);
            }
        }
        super.onDestroy();
    }

    // Shows an interstitial ad depending on the ad's availability and a random percentage of showing ads.
    private void showInterstitialAds(float showInterstitialPercentage, int interstitialCap) {
        Random random = new Random();
        float randomInterstitial = random.nextFloat();
        // nextFloat() is in [0,1). With 0.33, roughly one in three page changes shows an ad, and
        // only when one is ready.
        if (IronSource.isInterstitialReady() && randomInterstitial <= showInterstitialPercentage) {
            // The counter only increases when an interstitial closes, so at most
            // INTERSTITIAL_SHOW_CAP ads are shown while one is ready.
            if (mInterstitialAdCounter < interstitialCap)
            {
                IronSource.showInterstitial();
            }
        }
    }

    /**
     * Initialize all Ads and load all Banner and Interstitial Ads.
     * The code is modular to facilitate the enabling / disabling of the Ads.
     */
    private void initializeAds() {
        /** Initialize banners */
        IronSource.init(this, getResources().getString(R.string.ironsource_app_key), IronSource.AD_UNIT.BANNER);
        setBannerListeners();
        loadBannerAds();

        /** Initialize interstitials */
        setInterstitialListeners();
        // The listener is registered before the interstitial unit is initialized and loaded, so
        // load events reach it.
        IronSource.init(this, getResources().getString(R.string.ironsource_app_key), IronSource.AD_UNIT.INTERSTITIAL);
        loadInterstitialAds();
    }

    /**
     * IRONSOURCE BANNERS CODE
     * This code creates the banner and manages banner events.
     */
    private void setBannerListeners() {
        mBannerParentLayout = findViewById(R.id.banner_container);
        // The banner is added to banner_container at index 0 before the null check below. That
        // container must exist in activity_main, which is set before initializeAds() runs.
        mBanner = IronSource.createBanner(this, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Full width, height wrapping the banner.
        mBannerParentLayout.addView(mBanner, 0, layoutParams);

        if (mBanner != null) {
            mBanner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    Log.d(TAG,"IronSource: Banner ad loaded and ready to be displayed");
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    Log.e(TAG,"IronSource: Banner ad failed to load: " + error.getErrorCode() + " - " + error.getErrorMessage());
                }

                @Override
                public void onBannerAdClicked() {
                    Log.d(TAG,"IronSource: Banner ad clicked");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    Log.d(TAG,"IronSource: Banner ad screen presented");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    Log.d(TAG,"IronSource: Banner ad screen dismissed");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    Log.d(TAG,"IronSource: Banner ad left application");
                }
            });
        }
        else {
            Log.d(TAG,"IronSource: Banner returned NULL - listeners not active");
        }
    }

    // Load banner ads
    private void loadBannerAds() {
        // Loading is skipped when no banner was created. Events are reported to the listener set
        // in setBannerListeners().
        if (mBanner != null) {
            /**
             * Request to load a banner ad placement.
             * {@see BannerListener} for the resulting events
             */
            IronSource.loadBanner(mBanner);
        }
        else {
            Log.d(TAG,"IronSource: Banner returned NULL - banner not loaded");
        }
    }

    /**
     * IRONSOURCE INTERSTITIALS CODE
     * This code manages interstitial events.
     */
    private void setInterstitialListeners() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * Invoked when the interstitial ad was loaded succesfully.
             * LOG: "IronSource: Interstitial ad loaded and ready to be displayed"
             */
            @Override
            public void onInterstitialAdReady() {
                Log.d(TAG,"IronSource: Interstitial ad loaded and ready to be displayed");
            }

            /**
             * Invoked when the interstitial ad failed to load.
             * @param error - An object which represents the reason of loading failure.
             * LOG: "IronSource: Interstitial ad failed to load"
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                Log.e(TAG,"IronSource: Interstitial ad failed to load: " + error.getErrorCode() + " - " + error.getErrorMessage());
            }

            /**
             * Invoked when the Interstitial Ad Unit has opened, and user left the application screen.
             * This is the impression indication.
             * LOG: "IronSource: Interstitial ad opened"
             */
            @Override
            public void onInterstitialAdOpened() {
                // Called each time an interstitial opens. The returned context is not used.
                LocaleHelper.onAttach(getBaseContext());
                Log.e(TAG,"IronSource: Interstitial ad opened");
            }

            /**
             * Invoked when the Interstitial Ad Unit has closed, and the user returned to the application screen.
             * LOG: "IronSource: Interstitial ad dismissed"
             */
            @Override
            public void onInterstitialAdClosed() {
                // Increment ad counter and load the next interstitial while below the cap
                mInterstitialAdCounter++;
                // Once the cap is reached, no further interstitial is loaded.
                // isInterstitialReady() then stays false and page changes show nothing.
                if ((mInterstitialAdCounter < INTERSTITIAL_SHOW_CAP))
                    IronSource.loadInterstitial();
                Log.e(TAG,"IronSource: Interstitial ad dismissed");
            }

            /**
             * Invoked when the ad fails to show.
             * @param error - An object which represents the reason of showing failure.
             * LOG: "IronSource: Interstitial ad failed to show"
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                 Log.e(TAG,"IronSource: Interstitial ad failed to show: " + error.getErrorCode() + " - " + error.getErrorMessage());
            }

            /**
             * Invoked when the end user clicked on the interstitial ad.
             * LOG: "IronSource: Interstitial ad clicked"
             */
            @Override
            public void onInterstitialAdClicked() {
                Log.d(TAG,"IronSource: Interstitial ad clicked");
            }

            /**
             * Invoked when interstitial ad shows.
             * LOG: "IronSource: Interstitial ad show succeeded"
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.d(TAG,"IronSource: Interstitial ad show succeeded");
            }
        });
    }

    // Load interstitial ads
    private void loadInterstitialAds() {
        IronSource.loadInterstitial();
    }

    /**
     * Adapter holding the tab fragments of the view pager.
     */
    static class ViewPagerAdapter extends FragmentStateAdapter {
        /**
         * Fragment instances are created up front in initialize(), and createFragment returns the
         * stored instance for a position.
         */
        private  ArrayList<Fragment> arrayList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        public void addFragment(Fragment fragment) { arrayList.add(fragment); }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public Fragment createFragment(int position) {
            // Position must lie within 0..getItemCount()-1.
            return arrayList.get(position);
        }
    }
}
