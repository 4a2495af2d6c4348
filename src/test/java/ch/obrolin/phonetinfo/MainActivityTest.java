/*
 * Robolectric tests that start MainActivity or SettingsActivity through TestSupport and check what
 * a user sees: toolbar, tabs and banner, the handling of denied permissions, menu links, the trial
 * dialog, the rate dialog's timing and buttons, the limit on interstitials, the CPU tab's update
 * period and the applied theme and language. Stored preferences, the package's install time and
 * the main looper are set or driven by hand so each case runs the same way every time. Night mode,
 * the default locale and the started activities outlive a single test, so resetProcessWideSettings
 * restores them after each one.
 */
package ch.obrolin.phonetinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Within one test every start reads and writes these same preferences, which lets the
     * rate-dialog tests chain several launches.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void resetProcessWideSettings() {
        // Night mode and the default locale are static, so without this reset they would carry
        // into the next test.
        TestSupport.destroyStarted();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Locale.setDefault(Locale.US);
    }

    @Test
    public void startShowsToolbarElevenTabsAndBanner() {
        MainActivity activity = TestSupport.startGranted().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(6, toolbar.getMenu().size());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = { "General", "Battery", "Network", "Wi-Fi", "Mobile data", "Sensors", "Camera",
                "Memory", "CPU", "Thermal", "Secret codes" };
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            // Only the selected first tab's icon is fully opaque (255); the others are dimmed to
            // 128.
            assertEquals(i == 0 ? 255 : 128, tabs.getTabAt(i).getIcon().getAlpha());
        }
        FrameLayout banner = activity.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof IronSourceBannerLayout);
    }

    @Test
    public void deniedPermissionsAreCountedAndTheTabsStillBuilt() {
        // start, unlike startGranted, leaves the permission request unanswered so the test can
        // answer it.
        MainActivity activity = TestSupport.start(MainActivity.class).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // The rest of the array stays 0, which is PERMISSION_GRANTED, so exactly two denials are
        // counted.
        results[0] = results[1] = android.content.pm.PackageManager.PERMISSION_DENIED;

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        assertEquals("2 permission(s) denied", ShadowToast.getTextOfLatestToast());
        // Denial must not stop the tabs from being built: all eleven still appear.
        assertEquals(11, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void menuOpensSettingsAboutAndStorePages() {
        MainActivity activity = TestSupport.startGranted().get();

        // getNextStartedActivity pops started activities in order, so each check must follow its
        // own click.
        shadowOf(activity).clickMenuItem(R.id.menu_action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_action_buy);
        assertViewed(activity, R.string.store_url_paid);
        shadowOf(activity).clickMenuItem(R.id.menu_action_rate);
        assertViewed(activity, R.string.store_url_free);

        shadowOf(activity).clickMenuItem(R.id.menu_action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) about.findViewById(R.id.aboutTxt)).getText().toString().startsWith("Version 1.0 (2026-08-01)"));
        assertTrue(((TextView) about.findViewById(R.id.aboutTxtAdd)).getText().toString().contains("Ad SDK stand-in, ads 6.7.0"));
        // The three links open the developer's main and contact pages and the free store page.
        about.findViewById(R.id.aboutLink1).performClick();
        assertViewed(activity, R.string.developer_main_url);
        about.findViewById(R.id.aboutLink2).performClick();
        assertViewed(activity, R.string.developer_contact_url);
        about.findViewById(R.id.aboutLink3).performClick();
        assertViewed(activity, R.string.store_url_free);
    }

    /**
     * Pops the next started activity and checks that it views the URL held by the string resource.
     */
    private static void assertViewed(MainActivity activity, int url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(url), intent.getDataString());
    }

    @Test
    public void saveAndSendShowTheTrialDialogAndExportNothing() throws Exception {
        MainActivity activity = TestSupport.startGranted().get();
        // Shows the first tab so a fragment's menu handling is in place for the clicks.
        TestSupport.showTab(activity, 0);

        for (int item : new int[] { R.id.menu_action_save, R.id.menu_action_send }) {
            shadowOf(activity).clickMenuItem(item);
            AlertDialog trial = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(trial.isShowing());
            assertEquals(activity.getString(R.string.trial_dialog_text),
                    ((TextView) trial.findViewById(android.R.id.message)).getText().toString());
            // The click itself starts nothing: no share chooser and no document picker.
            assertNull(shadowOf(activity).getNextStartedActivity());
            trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The dialog button's click arrives as a posted message, so the looper is idled before
            // checking its result.
            shadowOf(Looper.getMainLooper()).idle();
            assertViewed(activity, R.string.store_url_paid);
        }
    }

    /** Stores what the earlier launches left: their count and the install date */
    private void earlierLaunches(int launches, long installedAgoMillis) {
        // commit writes synchronously, so the next start reads the new count.
        prefs.edit().putInt(app.getString(R.string.KEY_SP_RATING_LAUNCHCOUNT), launches).commit();
        // Moves the install time back by installedAgoMillis, the age the activity compares with
        // its seven-day wait.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - installedAgoMillis;
    }

    private static AlertDialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning a dialog after it closed, so only a showing one counts.
        return (dialog != null && dialog.isShowing()) ? (AlertDialog) dialog : null;
    }

    @Test
    public void rateDialogWaitsSevenDaysAfterInstall() {
        // One minute short of seven days: too early for the dialog; one minute past it with 10
        // earlier launches, it shows.
        earlierLaunches(4, TimeUnit.DAYS.toMillis(7) - TimeUnit.MINUTES.toMillis(1));
        TestSupport.startGranted();
        assertNull(rateDialog());

        earlierLaunches(10, TimeUnit.DAYS.toMillis(7) + TimeUnit.MINUTES.toMillis(1));
        TestSupport.startGranted();
        assertNotNull(rateDialog());
    }

    @Test
    public void rateDialogShowsOnListedLaunchCountsOnly() {
        long old = TimeUnit.DAYS.toMillis(30);
        earlierLaunches(5, old);
        TestSupport.startGranted();
        // 5 earlier launches hit no listed count; after 499 the start raises the stored count to
        // 500, which shows the dialog.
        assertNull(rateDialog());

        earlierLaunches(499, old);
        TestSupport.startGranted();
        assertNotNull(rateDialog());
        assertEquals(500, prefs.getInt(app.getString(R.string.KEY_SP_RATING_LAUNCHCOUNT), 0));
    }

    @Test
    public void rateDialogOkAndNoStopItCancelDoesNot() {
        String reviewed = app.getString(R.string.KEY_SP_RATING_ISREVIEWED);
        long old = TimeUnit.DAYS.toMillis(30);

        earlierLaunches(4, old);
        MainActivity activity = TestSupport.startGranted().get();
        // The neutral button postpones: the default of true in the check proves the key was
        // written as false.
        rateDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean(reviewed, true));

        earlierLaunches(10, old);
        activity = TestSupport.startGranted().get();
        // The positive button marks the app reviewed and opens the free store page.
        rateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(reviewed, false));
        assertViewed(activity, R.string.store_url_free);

        earlierLaunches(17, old);
        // Clears the last dialog so rateDialog cannot find the earlier one; with reviewed stored
        // as true the start shows none.
        ShadowDialog.reset();
        TestSupport.startGranted();
        assertNull(rateDialog());

        // Resets reviewed so the negative button can be checked; it marks the app reviewed as
        // well.
        prefs.edit().putBoolean(reviewed, false).commit();
        earlierLaunches(25, old);
        TestSupport.startGranted();
        rateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(reviewed, false));
    }

    @Test
    public void interstitialsOnPageChangesStopAfterThree() {
        MainActivity activity = TestSupport.startGranted().get();
        ViewPager2 pager = activity.findViewById(R.id.container);

        // Sixty switches between pages 0 and 1, idling after each so every page change is handled.
        for (int i = 1; i <= 60; i++) {
            pager.setCurrentItem(i % 2, false);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Counts the opened interstitials from the log; exactly three must appear however many
        // page changes there were.
        long opened = ShadowLog.getLogsForTag("PhoNetInfo").stream()
                .filter(log -> log.msg.equals("IronSource: Interstitial ad opened")).count();
        assertEquals(3, opened);
    }

    @Test
    public void cpuIntervalChosenInSettingsIsTheCpuTabsPeriod() throws Exception {
        SettingsActivity settings = TestSupport.start(SettingsActivity.class).get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference cpu = screen.findPreference(app.getString(R.string.KEY_SP_SETTINGS_CPUFREQ_UPDT_INTV));
        // setValue stores "2000" as a String in the default preferences, where the CPU tab reads
        // its interval.
        cpu.setValue("2000");

        MainActivity activity = TestSupport.startGranted().get();
        // Index 8 is the CPU tab in the titles list.
        TestSupport.showTab(activity, 8);

        // Idling up to the first update runs it, which schedules the next; the gap between the two
        // must be the 2000 ms chosen above.
        long first = cpuTabUpdate().getWhen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(first - SystemClock.uptimeMillis()));
        assertEquals(2000, cpuTabUpdate().getWhen() - first);
    }

    /** The CPU tab's next scheduled update in the main looper's queue */
    private static Message cpuTabUpdate() throws Exception {
        // MessageQueue has no public way to list its messages, so its private linked list is
        // walked by reflection.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // Takes the first message whose callback class is nested in Tab_HAL.
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(Tab_HAL.class.getName() + "$")) {
                return m;
            }
        }
        // Fails the test when no such update is queued.
        throw new AssertionError("no CPU tab update scheduled");
    }

    @Test
    public void themeModeAndLanguageAreAppliedWhenMainActivityIsCreated() {
        // Written before the start so the activity reads them while it is created.
        prefs.edit().putString(app.getString(R.string.KEY_SP_SETTINGS_THEME_MODE), "dark")
                .putString(app.getString(R.string.KEY_SP_SETTINGS_LANGUAGE), "en").commit();

        MainActivity activity = TestSupport.startGranted().get();

        // Both the static default night mode and the activity's own configuration must be dark.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(new Locale("en"), Locale.getDefault());
        // The language must be both the JVM default and the locale of the activity's resources.
        assertEquals(new Locale("en"), activity.getResources().getConfiguration().getLocales().get(0));
    }
}
