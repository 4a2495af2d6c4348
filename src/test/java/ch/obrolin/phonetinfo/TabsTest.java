/*
 * Checks each tab's rows against a simulated device that each test builds through Robolectric
 * shadows, system properties, settings and broadcasts before starting MainActivity. Each test
 * starts the activity through TestSupport.startGranted, selects a tab by pager position and
 * compares TestSupport's title-to-content map with expected strings. Several tests then change the
 * device while the tab is shown (a broadcast, a sensor event, cell info or a lifecycle change) and
 * check the reloaded rows, the row count or the registered listeners. The sensor and thermal tests
 * swap the AsyncTask executor for a list, so the test itself decides when a queued load runs.
 * After every test, endActivities tears down all activities that TestSupport recorded.
 */
package ch.obrolin.phonetinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Each tab's rows, computed from the simulated device that the test sets up. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * JUnit makes a new instance for each test method, so this field is the application of the
     * current test's Robolectric environment, whose system services the test shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endActivities() {
        // TestSupport keeps its started controllers in a static list; clearing it here stops one
        // test's activities and their receivers or listeners from living on into the next.
        TestSupport.destroyStarted();
    }

    @Test
    public void generalShowsBuildAndSystemProperties() throws Exception {
        // Build values and the property are set before startGranted, so the tab's first load
        // already sees them.
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("M-1");
        ShadowBuild.setVersionSecurityPatch("2024-08-05");
        ShadowSystemProperties.override("ro.crypto.state", "encrypted");

        Map<String, String> rows = TestSupport.showTab(TestSupport.startGranted().get(), 0);

        assertEquals("Maker", rows.get("Manufacturer"));
        assertEquals("M-1", rows.get("Model"));
        assertEquals("Aug 5, 2024", rows.get("Security patch"));
        // Ties the test to Robolectric running SDK 35; another sdk in Config would change this
        // row.
        assertEquals("35 (VANILLA_ICE_CREAM)/15", rows.get("SDK level / Release"));
        // a missing property falls back to the given default, which FormatStandardDate keeps
        assertEquals("encrypted/not available", rows.get("Encryption state/type"));
        // No property is set for the calibration date, so the row shows the fallback text.
        assertEquals("not available", rows.get("RF calibration date"));
        // A title containing "Exception" fails the test, with that title as the message.
        for (String title : rows.keySet()) assertFalse(title, title.contains("Exception"));
    }

    @Test
    public void batteryShowsEachBroadcastsValues() throws Exception {
        // Sticky, and sent before the activity starts, so the intent is already held when the tab
        // registers for battery changes.
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 4012, 315));
        MainActivity activity = TestSupport.startGranted().get();

        Map<String, String> rows = TestSupport.showTab(activity, 1);
        assertEquals("57 %", rows.get("Battery level"));
        assertEquals("Charging", rows.get("Battery status"));
        assertEquals("Good", rows.get("Battery health"));
        assertEquals("USB", rows.get("Power source"));
        assertEquals("4012 mV", rows.get("Voltage"));
        // The temperature extra is in tenths of a degree: 315 gives 31.5 °C.
        assertEquals("31.5 °C", rows.get("Temperature"));
        assertEquals("Li-ion", rows.get("Technology"));

        // A plain broadcast reaches only receivers registered now, so this checks the tab's live
        // receiver and not the sticky intent from the start.
        app.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL, 0, 4350, 280));
        ListView list = TestSupport.loadedList(activity, 1);
        // Delivers the broadcast and lets the reload it triggers finish.
        shadowOf(Looper.getMainLooper()).idle();
        // Still the seven rows asserted above: the reload replaces the rows instead of appending a
        // second set.
        assertEquals(7, list.getAdapter().getCount());
        rows = TestSupport.rows(list);
        assertEquals("100 %", rows.get("Battery level"));
        assertEquals("Full", rows.get("Battery status"));
        // A plugged extra of 0 shows as "None".
        assertEquals("None", rows.get("Power source"));
        assertEquals("28.0 °C", rows.get("Temperature"));
    }

    /**
     * Scale is fixed at 100, so the level is already a percentage; health is always Good and
     * technology always Li-ion.
     */
    private static Intent battery(int level, int status, int plugged, int millivolts, int tenthsCelsius) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, millivolts)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    @Test
    public void networkShowsTheSubscriptionBySlotAndIdAndTheLteCell() throws Exception {
        // One subscription, id 7 in SIM slot index 1; the roaming status below is set for this id.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(List.of(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).setIccId("8941")
                        .setDisplayName("Work").setCarrierName("Carrier").setCountryIso("ch")
                        .setMcc("228").setMnc("01").buildSubscriptionInfo()));
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        // Slot 0 is absent and slot 1 ready, so the only ready slot is the subscription's own.
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        MainActivity activity = TestSupport.startGranted().get();
        // The tab is shown first, so its listener is in place before the roaming change and the
        // cell arrive.
        TestSupport.showTab(activity, 2);

        // the network roams and the modem reports a cell: the tab's listener asks for cell info
        // and reloads
        List<CellInfo> cells = List.of(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("228").setMnc("01").setCi(1234).setTac(56).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build())
                .build());
        shadowOf(activity.getSystemService(SubscriptionManager.class)).setNetworkRoamingStatus(7, true);
        TelephonyManager tabTelephony = activity.getSystemService(TelephonyManager.class);
        // Cells are set both for callback requests and for direct reads, so each path gives the
        // same LTE cell.
        shadowOf(tabTelephony).setCallbackCellInfos(cells);
        shadowOf(tabTelephony).setAllCellInfo(cells);
        // The cell row appears only after the reload, so this polls until that title shows up.
        Map<String, String> rows = TestSupport.awaitRow(activity, 2, "Cell 1 - ASU level/RSSI/ARFCN");

        assertEquals("Carrier (228-01)/Switzerland (CH)", rows.get("SIM Operator/Country"));
        // Slot index 1 shows as 2: the row counts slots from one.
        assertEquals("Work/2", rows.get("SIM Display name/Slot"));
        // Only the network roaming half is fixed by the test; data roaming comes from the device's
        // defaults.
        assertTrue(rows.get("SIM Network roaming/data roaming").startsWith("Yes/"));
        assertEquals("Ready/8941", rows.get("SIM SIM state/SIM serial"));
        String signal = rows.get("Cell 1 - ASU level/RSSI/ARFCN");
        // -80 dBm is 10^-8 mW, which is 10^-11 W, that is 10 pW.
        assertTrue(signal, signal.contains("-80 dBm (10 pW/"));
    }

    @Test
    public void networkInFlightModeShowsOnlyThatRow() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);

        Map<String, String> rows = TestSupport.showTab(TestSupport.startGranted().get(), 2);

        // Comparing the whole map proves that flight mode leaves no other row.
        assertEquals(Collections.singletonMap("Flight mode", "On"), rows);
    }

    @Test
    public void wifiShowsTheConnectionAndReloadsWithoutRepeatingRows() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { 10, 0, 0, 5 }));
        // Quoted, as the framework reports an SSID.
        shadowOf(info).setSSID("\"home\"");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setRssi(-55);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100000a;  // 10.0.0.1, low byte first
        dhcp.dns1 = 0x0100000a;
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        // Makes the active network a Wi-Fi one; null leaves it with no link properties.
        activeNetwork(NetworkCapabilities.TRANSPORT_WIFI, null);
        MainActivity activity = TestSupport.startGranted().get();

        Map<String, String> rows = TestSupport.showTab(activity, 3);
        assertEquals("10.0.0.5", rows.get("IP address"));
        // The BSSID is set in lower case and shown in upper case.
        assertEquals("AA:BB:CC:DD:EE:FF", rows.get("BSSID"));
        assertEquals("10.0.0.1", rows.get("Gateway"));
        // Only dns1 is set; dns2 stays 0 and shows as "not available".
        assertEquals("10.0.0.1/not available", rows.get("DNS servers"));

        int count = TestSupport.loadedList(activity, 3).getAdapter().getCount();
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // loadedList idles the main looper, which delivers the RSSI broadcast and its reload; the
        // unchanged count shows the reload replaced the rows.
        assertEquals(count, TestSupport.loadedList(activity, 3).getAdapter().getCount());
    }

    @Test
    public void mobileDataShowsTheCellularLink() throws Exception {
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("rmnet0");
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("100.64.0.2"), 30));
        link.addDnsServer(InetAddress.getByName("100.64.0.1"));
        activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, link);

        Map<String, String> rows = TestSupport.showTab(TestSupport.startGranted().get(), 4);

        assertEquals("rmnet0", rows.get("Interface"));
        // The address keeps its prefix length of 30.
        assertEquals("100.64.0.2/30", rows.get("IP addresses"));
        assertEquals("100.64.0.1", rows.get("DNS servers"));
        // No routes are added to the link, so the row shows the fallback text.
        assertEquals("not available", rows.get("Routes"));
    }

    /**
     * Gives the default active network capabilities with this one transport and attaches the link
     * properties, which may be null.
     */
    private void activeNetwork(int transport, LinkProperties link) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        shadowOf(connectivity).setLinkProperties(network, link);
    }

    @Test
    public void sensorsListTheSensorAndShowItsLiveValue() throws Exception {
        Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).setName("Accel").build();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<MainActivity> controller = TestSupport.startGranted();
        MainActivity activity = controller.get();

        Map<String, String> rows = TestSupport.showTab(activity, 5);
        // Before any event the row shows a placeholder rather than values.
        assertEquals("No data yet", rows.get("#1 - Current acceleration"));

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, -2f, 9.81f }).build());
        ListView list = TestSupport.loadedList(activity, 5);
        assertEquals(3, list.getAdapter().getCount());
        rows = TestSupport.rows(list);
        // Each axis is shown with a sign and two decimals: 1f gives +1.00, -2f gives -2.00.
        assertEquals("x:+1.00 y:-2.00 z:+9.81 m/s²", rows.get("#1 - Current acceleration"));

        // left, shown again and left before that start's load has run: the load leaves no
        // listener behind, and the next start registers again
        SensorEventListener tab = (SensorEventListener) activity.getSupportFragmentManager().findFragmentByTag("f5");
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work now goes into the list instead of running, so each load waits until the
        // test runs it.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        controller.pause().stop();
        // The tab is left, shown again and left again while the load from the restart is still
        // queued.
        controller.restart().stop();
        while (!loads.isEmpty()) loads.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The late load must not register a listener after the tab was left.
        assertFalse(shadowOf(sensors).hasListener(tab));
        controller.restart().resume();
        while (!loads.isEmpty()) loads.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // A start that stays resumed registers for the accelerometer again once its load runs.
        assertTrue(shadowOf(sensors).hasListener(tab, accelerometer));
    }

    @Test
    public void cameraShowsTheCamerasCharacteristics() throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES,
                new int[] { CameraCharacteristics.CONTROL_AE_MODE_ON, CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH });
        // Camera id "0" is back-facing, so its rows are titled "Back camera".
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);

        Map<String, String> rows = TestSupport.showTab(TestSupport.startGranted().get(), 6);

        assertEquals("Supported", rows.get("Back camera"));
        assertEquals("Full", rows.get("Back camera - Hardware level"));
        // The two auto-exposure modes are joined with "; " in the order they were set.
        assertEquals("ON; ON_AUTO_FLASH", rows.get("Back camera - Auto-exposure modes"));
    }

    @Test
    public void memoryShowsRamAndStorage() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        // 1 GB of 4 GB total is the 25.0% shown.
        memory.availMem = 1L << 30;
        memory.threshold = 256L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 1024 blocks give 4 MB, so each block is 4096 bytes; 256 available blocks are 1 MB, again
        // 25.0%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 256, 256);

        Map<String, String> rows = TestSupport.showTab(TestSupport.startGranted().get(), 7);

        assertEquals("4 GB", rows.get("RAM total"));
        assertEquals("1 GB (25.0%)", rows.get("RAM available"));
        assertEquals("256 MB", rows.get("RAM low-memory threshold"));
        assertEquals("4 MB", rows.get("Internal storage total"));
        assertEquals("1 MB (25.0%)", rows.get("Internal storage available"));
    }

    @Test
    public void cpuShowsCoresAndAbis() throws Exception {
        ShadowBuild.setSupported32BitAbis(new String[] { "armeabi-v7a", "armeabi" });
        ShadowBuild.setSupported64BitAbis(new String[] { "arm64-v8a" });

        Map<String, String> rows = TestSupport.showTab(TestSupport.startGranted().get(), 8);

        // Compared with the processor count of the JVM running the test, whatever host that is.
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), rows.get("CPU cores"));
        // The ABIs are joined with "; " in the order set.
        assertEquals("armeabi-v7a; armeabi", rows.get("32-bit ABIs"));
        assertEquals("arm64-v8a", rows.get("64-bit ABIs"));
    }

    @Test
    @Config(shadows = ShadowPowerManagerRemovingAddedListenersOnly.class)
    public void thermalShowsTheThermalStatus() throws Exception {
        shadowOf(app.getSystemService(PowerManager.class)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        ActivityController<MainActivity> controller = TestSupport.startGranted();

        Map<String, String> rows = TestSupport.showTab(controller.get(), 9);

        assertEquals("Severe", rows.get("Thermal status"));

        // left, shown again and left again: no refresh runs while it is left
        controller.pause().stop();
        // Leaving, showing and leaving again would throw from the shadow below if the tab removed
        // a thermal listener it had not added.
        controller.restart().resume();
        controller.pause().stop();
        List<Runnable> refreshes = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(refreshes::add);
        // Two minutes of looper time pass with the tab left; no queued refresh means no periodic
        // refresh is scheduled while stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0, refreshes.size());
    }

    /** As the framework's PowerManager, refuses to remove a thermal listener that is not added */
    @Implements(PowerManager.class)
    public static class ShadowPowerManagerRemovingAddedListenersOnly extends ShadowPowerManager {
        /**
         * Thermal status listeners exist from API 29, so the override applies only from there.
         */
        @Implementation(minSdk = 29)
        @Override
        protected void removeThermalStatusListener(@ClassName("android.os.PowerManager$OnThermalStatusChangedListener") Object listener) {
            // Checks against the listeners the base shadow has recorded, then removes as usual.
            if (!getThermalStatusListeners().contains(listener)) throw new IllegalArgumentException("Listener was not added");
            super.removeThermalStatusListener(listener);
        }
    }

    @Test
    public void secretCodesListTheCodesInInstalledManifests() throws Exception {
        // With no package declaring codes, the tab shows only its fallback row.
        Map<String, String> rows = TestSupport.showTab(TestSupport.startGranted().get(), 10);
        assertEquals(Collections.singletonMap("Secret codes", "not available"), rows);

        // a package whose manifest (src/test/secretcodes, made into an APK by scripts/aapt.sh)
        // holds the codes 4636 and 225, and a data tag with an empty host between them
        PackageInfo codes = new PackageInfo();
        codes.packageName = "test.secretcodes";
        codes.applicationInfo = new ApplicationInfo();
        codes.applicationInfo.packageName = codes.packageName;
        // Resolved from the working directory, so the test must run where target/secretcodes.apk
        // exists.
        codes.applicationInfo.sourceDir = new File("target/secretcodes.apk").getAbsolutePath();
        codes.applicationInfo.publicSourceDir = codes.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(codes);

        // A new activity makes the tab load again, now seeing the installed package.
        rows = TestSupport.showTab(TestSupport.startGranted().get(), 10);
        // Only two rows, in manifest order: the data tag with the empty host yields no code.
        assertEquals(List.of("#1 - *#*#4636#*#*", "#2 - *#*#225#*#*"), List.copyOf(rows.keySet()));
        // Each code's content is the package whose manifest declares it.
        assertEquals("test.secretcodes", rows.get("#1 - *#*#4636#*#*"));
    }
}
