/*
 * Builds and shows the General tab, a two-column list of device, OS, display, GPU and vendor
 * system-property facts. onAttach stores the Context, and onCreateView then builds the whole list
 * once through getTabGeneralList. It puts the list in a CustomArrayAdapter, and the adapter's
 * listItems is what sendData and saveData later serialise. The list is built in two try blocks, so
 * a failure in the first still lets the vendor-property rows of the second appear. Exports go
 * through saveDataActivityResultLauncher, whose callback writes the file only after the picker
 * returns OK.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("RedundantThrows")
public class Tab_General extends Fragment {

    private static final String TAG = "PhoNetInfo";

    /**
     * Set in onAttach and used by the list builder, menu handler and export code. It is valid only
     * while the fragment is attached, so none of these may run before onAttach.
     */
    private Context mContext;
    /**
     * Assigned only in onCreateView. sendData and saveData read adapter.listItems, so they must
     * not run before the view has been created.
     */
    private CustomArrayAdapter adapter;

    /**
     * The list is gathered synchronously here, so every row's value is fixed at the moment the
     * view is created. The uptime row, for example, does not advance while the tab stays open.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // *************************************
        // Setup Layout
        // *************************************
        View v = inflater.inflate(R.layout.tab_general, container, false);

        // *************************************
        // Setup ListView
        // *************************************
        ListView listView = v.findViewById(R.id.tabGeneralListView);

        // *************************************
        // Add custom data structure
        // *************************************
        adapter = new CustomArrayAdapter(getActivity(), getTabGeneralList());

        // *************************************
        // Assign adapter to ListView
        // *************************************
        listView.setAdapter(adapter);

        // *************************************
        // Return view
        // *************************************
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // setHasOptionsMenu below must be called so that the host routes menu clicks to
        // onOptionsItemSelected in this fragment.
        super.onCreate(savedInstanceState);

        // *****************************
        // Enable fragment option menu
        // *****************************
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        // The context is kept because later calls need a Context that outlives a single callback,
        // such as the PackageManager, WebSettings and the Display lookup.
        super.onAttach(context);

        // *****************************
        // Assign Context
        // *****************************
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Both handled items give the same result, the trial dialog, and return true so the click
        // is consumed. Any other id falls through to the default handling, which returns false for
        // ids it does not know.
        switch (item.getItemId())
        {
            case R.id.menu_action_save:
                Helpers.showTrialDialog(mContext, getActivity());
                return true;
            case R.id.menu_action_send:
                Helpers.showTrialDialog(mContext, getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns one CustomDataStructure per row, in display order. Rows whose API is missing on the
     * running SDK are left out, not filled with placeholders. A runtime exception in either block
     * ends only that block, which adds one exception row holding e.toString(), and rows added
     * earlier are kept.
     */
    private ArrayList<CustomDataStructure> getTabGeneralList()
    {
        // Shared by both try blocks, so rows from the first block survive a failure in the second
        // and the reverse.
        ArrayList<CustomDataStructure> result = new ArrayList<>();

        try
        {
            {
                // *************************************
                // Add custom data structure elements
                // *************************************
                String title = getResources().getString(R.string.itemGeneral_Manufacturer);
                String content = Build.MANUFACTURER;
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Model);
                content = Build.MODEL;
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Brand);
                content = Build.BRAND;
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Device);
                content = Build.DEVICE;
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Product);
                content = Build.PRODUCT;
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_LastReboot);
                // Turns milliseconds since boot into days, hours and minutes by integer division.
                // For example, 90,061,000 ms is 90,061 s, which is 1,501 min and then 25 h. That
                // gives 1 day, 25 % 24 = 1 hour and 1,501 % 60 = 1 minute, each followed by its
                // short unit string.
                content = String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s %5$d %6$s",
                        (SystemClock.elapsedRealtime() / 1000 / 60 / 60 / 24),
                        getResources().getString(R.string.textDaysShort),
                        (SystemClock.elapsedRealtime() / 1000 / 60 / 60 % 24),
                        getResources().getString(R.string.textHoursShort),
                        (SystemClock.elapsedRealtime() / 1000 / 60 % 60),
                        getResources().getString(R.string.textMinutesShort));
                result.add(new CustomDataStructure(title, content));
                // The name of the running SDK level is that of the public int field of
                // Build.VERSION_CODES whose value equals it; any exception here falls to the outer
                // catch and ends the first block.
                Field[] versionCodeFields = Build.VERSION_CODES.class.getFields();
                String relName = null;
                // The relName == null test keeps the first matching field, so a later alias with
                // the same value does not replace it. The int type check runs before getInt, so
                // fields of other types never reach getInt. If no field matches, relName stays
                // null and the %2$s below prints the text "null".
                for (Field field : versionCodeFields)
                    if (relName == null && field.getType() == int.class
                            && field.getInt(null) == Build.VERSION.SDK_INT) relName = field.getName();
                // The title joins two labels with " / ", matching the two parts of the value line
                // below.
                title = String.format(Locale.getDefault(),"%1$s / %2$s",
                        getResources().getString(R.string.itemGeneral_SdkCurr),
                        getResources().getString(R.string.itemGeneral_Release));
                // Example: with SDK_INT 30, whose field in VERSION_CODES is R, and release 11, the
                // value reads "30 (R)/11".
                content = String.format(Locale.getDefault(), "%1$s (%2$s)/%3$s",
                        Build.VERSION.SDK_INT, relName, Build.VERSION.RELEASE);
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Incremental);
                content = Build.VERSION.INCREMENTAL;
                result.add(new CustomDataStructure(title, content));
                // Build.VERSION.SECURITY_PATCH exists only from API 23, so older systems get no
                // security-patch row at all.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    title = getResources().getString(R.string.itemGeneral_SecPatch);
                    content = Helpers.FormatStandardDate(Build.VERSION.SECURITY_PATCH);
                    result.add(new CustomDataStructure(title, content));
                }
                title = getResources().getString(R.string.itemGeneral_Codename);
                content = Build.VERSION.CODENAME;
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Os);
                content = String.format(Locale.getDefault(),"%1$s %2$s",
                        System.getProperty("os.name"), System.getProperty("os.version"));
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_OsArch);
                content = System.getProperty("os.arch");
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_OsBuildTime);
                content = Helpers.FormatEpochTimeStamp(Build.TIME);
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Board);
                content = Build.BOARD;
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Bootloader);
                content = Build.BOOTLOADER;
                result.add(new CustomDataStructure(title, content));
                // Build.getSerial exists only from API 26, so on older systems the serial row is
                // omitted. A SecurityException does not end the block; it is caught here and
                // turned into a row of its own.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    try
                    {
                        title = getResources().getString(R.string.itemGeneral_Serial);
                        content = Build.getSerial();
                        result.add(new CustomDataStructure(title, content));
                    }
                    catch(SecurityException e1)
                    {
                        // From API 29 the serial is withheld from ordinary apps even when they
                        // hold phone-state permission. That case gets the privacy wording, while
                        // older levels get the plain not-available text.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            title = getResources().getString(R.string.itemGeneral_Serial);
                            content = getResources().getString(R.string.textNotAvailablePrivacy);
                            result.add(new CustomDataStructure(title, content));
                        }
                        else
                        {
                            title = getResources().getString(R.string.itemGeneral_Serial);
                            content = getResources().getString(R.string.textNotAvailable);
                            result.add(new CustomDataStructure(title, content));
                        }
                    }
                }
                title = getResources().getString(R.string.itemGeneral_Hardware);
                content = Build.HARDWARE;
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Id);
                // Shows the build ID and the display build string together, separated by a slash.
                content = String.format(Locale.getDefault(),"%1$s/%2$s", Build.ID, Build.DISPLAY);
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Host);
                content = Build.HOST;
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Type);
                content = Build.TYPE;
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Tags);
                content = Build.TAGS;
                result.add(new CustomDataStructure(title, content));
                // Build.SKU and Build.ODM_SKU were added in API 31, so the combined SKU row is
                // added only from that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    title = String.format(Locale.getDefault(),"%1$s / %2$s",
                            getResources().getString(R.string.itemGeneral_Sku),
                            getResources().getString(R.string.itemGeneral_SkuOdm));
                    content = String.format(Locale.getDefault(), "%1$s / %2$s",
                            Build.SKU, Build.ODM_SKU);
                    result.add(new CustomDataStructure(title, content));
                }
                title = getResources().getString(R.string.itemGeneral_RadioVersion);
                // getRadioVersion can return null when no radio firmware is known. The row then
                // shows whatever the adapter renders for a null content.
                content = Build.getRadioVersion();
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_Fingerprint);
                content = Build.FINGERPRINT;
                result.add(new CustomDataStructure(title, content));
                // System.getProperty returns null for an unset key, so calling startsWith on it
                // would throw a NullPointerException. The catch below turns that case into a
                // not-available row instead of aborting the block.
                try
                {
                    title = getResources().getString(R.string.itemGeneral_JavaVmVersion);
                    // Chooses the label from the version prefix: a value starting with "2." gets
                    // the ART label and any other value gets the Dalvik label. For example,
                    // "2.1.0" is shown as the ART label followed by " 2.1.0".
                    content = String.format(Locale.getDefault(),"%1$s %2$s",
                            (System.getProperty("java.vm.version").startsWith("2.") ?
                                    getResources().getString(R.string.itemGeneral_JavaVmVersionArt) :
                                    getResources().getString(R.string.itemGeneral_JavaVmVersionDalvik)),
                            System.getProperty("java.vm.version"));
                    result.add(new CustomDataStructure(title, content));
                }
                catch (NullPointerException e)
                {
                    // Reached only when java.vm.version is unset, so the row keeps its usual title
                    // and only the value changes.
                    title = getResources().getString(R.string.itemGeneral_JavaVmVersion);
                    content = getResources().getString(R.string.textNotAvailable);
                    result.add(new CustomDataStructure(title, content));
                }
                // WebSettings.getDefaultUserAgent was added in API 17, so the user-agent row is
                // skipped below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    title = getResources().getString(R.string.itemGeneral_Ua);
                    content = WebSettings.getDefaultUserAgent(mContext);
                    result.add(new CustomDataStructure(title, content));
                }

                // *************************************
                // Feature: NFC
                // *************************************
                PackageManager pm = mContext.getPackageManager();
                // The same PackageManager is reused below for the Bluetooth checks.
                boolean nfcFeatureSupported  = pm.hasSystemFeature(PackageManager.FEATURE_NFC);
                if (nfcFeatureSupported)
                {
                    // Each supported feature appends its label and then ", ". The builder
                    // therefore always ends in that separator once the base "standard NFC" text is
                    // in.
                    StringBuilder nfcFeatureSB = new StringBuilder();
                    nfcFeatureSB.append(getResources().getString(R.string.textStandard));
                    nfcFeatureSB.append(" ");
                    nfcFeatureSB.append(getResources().getString(R.string.textNfc));
                    nfcFeatureSB.append(", ");
                    // Each optional NFC capability is checked on its own, so any subset of them
                    // can appear, in this fixed order.
                    if (pm.hasSystemFeature(PackageManager.FEATURE_NFC_BEAM))
                    {
                        nfcFeatureSB.append(getResources().getString(R.string.itemGeneral_NfcBeam));
                        nfcFeatureSB.append(", ");
                    }
                    if (pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION))
                    {
                        nfcFeatureSB.append(getResources().getString(R.string.itemGeneral_NfcHce));
                        nfcFeatureSB.append(", ");
                    }
                    if (pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION_NFCF))
                    {
                        nfcFeatureSB.append(getResources().getString(R.string.itemGeneral_NfcHceF));
                        nfcFeatureSB.append(", ");
                    }
                    if (pm.hasSystemFeature(PackageManager.FEATURE_NFC_OFF_HOST_CARD_EMULATION_ESE))
                    {
                        nfcFeatureSB.append(getResources().getString(R.string.itemGeneral_NfcESE));
                        nfcFeatureSB.append(", ");
                    }
                    if (pm.hasSystemFeature(PackageManager.FEATURE_NFC_OFF_HOST_CARD_EMULATION_UICC))
                    {
                        nfcFeatureSB.append(getResources().getString(R.string.itemGeneral_NfcUicc));
                        nfcFeatureSB.append(", ");
                    }
                    title = String.format(Locale.getDefault(),"%1$s - %2$s",
                            getResources().getString(R.string.textNfc),
                            getResources().getString(R.string.textFeatures));
                    // Removes the final ", " left by the last append. Example: base NFC plus HCE
                    // builds "<standard> <NFC>, <HCE>, " and shows "<standard> <NFC>, <HCE>". The
                    // cut is safe because the base text always ends in that two-character
                    // separator.
                    content = nfcFeatureSB.substring(0, nfcFeatureSB.length() - 2);
                    result.add(new CustomDataStructure(title, content));
                }
                else
                {
                    // With no NFC at all, the title is just the NFC label and there is no features
                    // suffix.
                    title = getResources().getString(R.string.textNfc);
                    content = getResources().getString(R.string.textNotSupported);
                    result.add(new CustomDataStructure(title, content));
                }

                // *************************************
                // Feature: Bluetooth
                // *************************************
                boolean btFeatureSupported  = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
                // Follows the same pattern as NFC: a base text with a trailing separator, optional
                // LE support, then the last two characters are cut.
                if (btFeatureSupported)
                {
                    StringBuilder btFeatureSB = new StringBuilder();
                    btFeatureSB.append(getResources().getString(R.string.textStandard));
                    btFeatureSB.append(" ");
                    btFeatureSB.append(getResources().getString(R.string.textBluetooth));
                    btFeatureSB.append(", ");
                    if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                    {
                        btFeatureSB.append(getResources().getString(R.string.itemGeneral_BtLe));
                        btFeatureSB.append(", ");
                    }
                    title = String.format(Locale.getDefault(),"%1$s - %2$s",
                            getResources().getString(R.string.textBluetooth),
                            getResources().getString(R.string.textFeatures));
                    // Example: with BLE support the builder holds "<standard> <Bluetooth>, <BLE>,
                    // " and the row shows it without the final ", ".
                    content = btFeatureSB.substring(0, btFeatureSB.length() - 2);
                    result.add(new CustomDataStructure(title, content));
                }
                else
                {
                    title = getResources().getString(R.string.textBluetooth);
                    content = getResources().getString(R.string.textNotSupported);
                    result.add(new CustomDataStructure(title, content));
                }

                // *************************************
                // Display
                // *************************************
                try
                {
                    // *****************************
                    // Access WindowManager Display
                    // *****************************
                    Display d;
                    // From API 30 the display comes from the Context. If that Context has no
                    // display, an exception is thrown and lands in the catch below, which writes a
                    // single Display error row.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        d = mContext.getDisplay();
                    }
                    else {
                        // Before API 30 the default display of the window service is used. The
                        // WindowManager cast relies on WINDOW_SERVICE returning that type.
                        d = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    }
                    // The object is filled by one of the two calls below, and all size and density
                    // values are then read from it.
                    DisplayMetrics metrics = new DisplayMetrics();

                    // *****************************
                    // Add real display metrics for API level 17 and above
                    // *****************************
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        // From API 17, real metrics give the full panel size, including areas that
                        // system bars cover.
                        d.getRealMetrics(metrics);
                    }
                    else
                    {
                        // Below API 17 only the app-usable area is available, so the size and
                        // diagonal can come out smaller than the physical panel.
                        d.getMetrics(metrics);
                    }

                    // *****************************
                    // Display refresh rate
                    // *****************************
                    float refreshRate = d.getRefreshRate();

                    // *****************************
                    // Display size
                    // *****************************
                    int wPx = metrics.widthPixels;
                    int hPx = metrics.heightPixels;
                    int dpi = metrics.densityDpi;
                    float xDpi = metrics.xdpi;
                    float yDpi = metrics.ydpi;

                    // *****************************
                    // Calculate diagonal in inches
                    // *****************************
                    double wIn = (double) wPx / xDpi;
                    // Dividing pixels by physical dots per inch on each axis gives the side
                    // lengths in inches. The casts to double keep the fractions.
                    double hIn = (double) hPx / yDpi;
                    // Pythagoras on the two sides. Example: 1080x2400 at 400 dpi on both axes
                    // gives 2.7 and 6.0 inches, so the diagonal is sqrt(7.29 + 36) ≈ 6.58.
                    double dIn = Math.sqrt(Math.pow(wIn, 2) + Math.pow(hIn, 2));

                    // *****************************
                    // Add display entries
                    // *****************************
                    title = getResources().getString(R.string.itemGeneral_DisplaySize);
                    // The %,d flag adds locale grouping, so the example size reads "1,080x2,400"
                    // in an English locale. The diagonal is rounded to two decimals.
                    content = String.format(Locale.getDefault(),"%1$,dx%2$,d %3$s (%4$.2f %5$s)",
                            wPx, hPx, getResources().getString(R.string.textPixel), dIn,
                            getResources().getString(R.string.textInches));
                    result.add(new CustomDataStructure(title, content));
                    title = getResources().getString(R.string.itemGeneral_DisplayDensity);
                    // densityDpi is the bucketed density the system reports, which can differ from
                    // the measured xdpi and ydpi used for the diagonal.
                    content = String.format(Locale.getDefault(),"%1$d %2$s",
                            dpi, getResources().getString(R.string.textDpi));
                    result.add(new CustomDataStructure(title, content));
                    title = getResources().getString(R.string.itemGeneral_DisplayRefreshRate);
                    // The refresh rate is shown with two decimals, for example 60.00 or 119.88.
                    content = String.format(Locale.getDefault(),"%1$.2f %2$s",
                            refreshRate, getResources().getString(R.string.textFps));
                    result.add(new CustomDataStructure(title, content));
                }
                catch(Exception e)
                {
                    // Any failure in the display section gives one row that carries the exception
                    // text, in place of the three display rows.
                    title = getResources().getString(R.string.itemGeneral_Display);
                    content = String.format("%1$s: %2$s", getResources().getString(R.string.textError), e);
                    result.add(new CustomDataStructure(title, content));
                }

                // *************************************
                // GPU
                // *************************************
                try
                {
                    // Defaults stay in place for any part that cannot be read, so a partial result
                    // still produces a row.
                    String gpuVendor = getResources().getString(R.string.textNotAvailable);
                    String gpuRenderer = getResources().getString(R.string.textNotAvailable);
                    // getOpenGLESInformation is called afresh for each check and index in this
                    // section and the next. Judging by how the code reads it, index 0 holds the
                    // vendor, 1 the renderer and 2 the version.
                    if (HelperGLES.getOpenGLESInformation().isEmpty())
                    {
                        title = getResources().getString(R.string.itemGeneral_Gpu);
                        content = getResources().getString(R.string.textNotAvailable);
                        result.add(new CustomDataStructure(title, content));
                    }
                    else
                    {
                        try
                        {
                            // Each index is read in its own try, so a list that is too short only
                            // keeps the not-available default for the part that is missing.
                            gpuVendor = HelperGLES.getOpenGLESInformation().get(0);
                        }
                        catch (Exception e)
                        {
                            Log.d("getOpenGLESInformation", "Exception (vendor): " + e);
                        }
                        try
                        {
                            // A missing renderer is logged at debug level only. The vendor found
                            // above is still shown with the default renderer.
                            gpuRenderer = HelperGLES.getOpenGLESInformation().get(1);
                        }
                        catch (Exception e)
                        {
                            Log.d("getOpenGLESInformation", "Exception (renderer): " + e);
                        }
                        title = getResources().getString(R.string.itemGeneral_Gpu);
                        // The format has no Locale here because it only joins two strings with a
                        // slash.
                        content = String.format("%1$s/%2$s", gpuVendor, gpuRenderer);
                        result.add(new CustomDataStructure(title, content));
                    }
                }
                catch(Exception e)
                {
                    title = getResources().getString(R.string.itemGeneral_Gpu);
                    content = String.format("%1$s: %2$s", getResources().getString(R.string.textError), e);
                    result.add(new CustomDataStructure(title, content));
                }

                // *************************************
                // OpenGL ES version
                // *************************************
                try
                {
                    // Runs separately from the GPU section, so a failure there does not stop this
                    // row.
                    String glEsVersion = getResources().getString(R.string.textNotAvailable);
                    if (HelperGLES.getOpenGLESInformation().isEmpty())
                    {
                        title = getResources().getString(R.string.itemGeneral_GlesVersion);
                        content = getResources().getString(R.string.textNotAvailable);
                        result.add(new CustomDataStructure(title, content));
                    }
                    else
                    {
                        try
                        {
                            // Index 2 is the third entry. A shorter list logs the exception and
                            // leaves the not-available text as the value.
                            glEsVersion = HelperGLES.getOpenGLESInformation().get(2);
                        }
                        catch (Exception e)
                        {
                            Log.d("getOpenGLESInformation", "Exception (version): " + e);
                        }
                        title = getResources().getString(R.string.itemGeneral_GlesVersion);
                        // Shows the raw version string without further formatting.
                        content = glEsVersion;
                        result.add(new CustomDataStructure(title, content));
                    }
                }
                catch(Exception e)
                {
                    // Errors in this section produce one row holding the exception text, in place
                    // of a version row.
                    title = getResources().getString(R.string.itemGeneral_GlesVersion);
                    content = String.format("%1$s: %2$s", getResources().getString(R.string.textError), e);
                    result.add(new CustomDataStructure(title, content));
                }
            }
        }
        catch(Exception e)
        {
            // Uses a fixed English title instead of a string resource. Any rows added before the
            // failure stay in the list above this one.
            result.add(new CustomDataStructure("General Status I Exception", e.toString()));
        }

        // The second block only reads named system properties through Helpers.GetSystemProperty,
        // passing the text to use as its fallback argument.
        try
        {
            {

                // *************************************
                // Crypto
                // *************************************
                String title = getResources().getString(R.string.itemGeneral_CryptoStateType);
                // Combines the crypto state and crypto type properties into one "state/type"
                // value.
                String content = String.format(Locale.getDefault(), "%1$s/%2$s",
                        Helpers.GetSystemProperty(
                                "ro.crypto.state", getResources().getString(R.string.textNotAvailable)),
                        Helpers.GetSystemProperty(
                                "ro.crypto.type", getResources().getString(R.string.textNotAvailable)));
                result.add(new CustomDataStructure(title, content));

                // *************************************
                // Radio
                // *************************************
                title = getResources().getString(R.string.itemGeneral_RfcalDate);
                // The raw calibration property, or its fallback text, goes through
                // FormatStandardDate before it is shown.
                content = Helpers.FormatStandardDate(Helpers.GetSystemProperty(
                        "ril.rfcal_date", getResources().getString(R.string.textNotAvailable)));
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_ProductCode);
                content = Helpers.GetSystemProperty(
                        "ril.product_code", getResources().getString(R.string.textNotAvailable));
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_SalesCode);
                content = String.format(Locale.getDefault(), "%1$s/%2$s",
                        Helpers.GetSystemProperty(
                                "ril.sales_code", getResources().getString(R.string.textNotAvailable)),
                        Helpers.GetSystemProperty(
                                "ro.csc.sales_code", getResources().getString(R.string.textNotAvailable)));
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_OrigCountryCode);
                // Shows the country code followed by the ISO code in parentheses. The ISO code
                // falls back to "-" instead of the not-available text.
                content = String.format(Locale.getDefault(), "%1$s (%2$s)",
                        Helpers.GetSystemProperty(
                                "ro.csc.country_code", getResources().getString(R.string.textNotAvailable)),
                        Helpers.GetSystemProperty(
                                "ro.csc.countryiso_code", "-"));
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_OffCscVer);
                content = Helpers.GetSystemProperty(
                        "ril.official_cscver", getResources().getString(R.string.textNotAvailable));
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_EmergNumNoSim);
                content = Helpers.GetSystemProperty(
                        "ril.ecclist", getResources().getString(R.string.textNotAvailable));
                result.add(new CustomDataStructure(title, content));

                // *************************************
                // Knox general
                // *************************************
                content = Helpers.GetSystemProperty(
                        "ro.boot.warranty_bit", null);
                // The fallback is null here, so that an empty result can be detected. The ro.boot
                // key is tried first and ro.warranty_bit only when it gives nothing.
                if (TextUtils.isEmpty(content))
                {
                    content = Helpers.GetSystemProperty(
                            "ro.warranty_bit", null);
                }
                // Chooses among four cases. Empty means not-available. A value already starting
                // with "0x" is left as it is. "0" becomes "0x0" with the valid label and "1"
                // becomes "0x1" with the void label.
                if (TextUtils.isEmpty(content))
                {
                    content = getResources().getString(R.string.textNotAvailable);
                }
                else if (!content.startsWith("0x"))
                {
                    // Uses equals on the literal, so a null content could not throw here. The
                    // empty case has already been handled above in any event.
                    if ("0".equals(content))
                    {
                        content = String.format("0x%1$s (%2$s)", content,
                                getResources().getString(R.string.itemGeneral_KnoxWarrantyValid));
                    }
                    else if ("1".equals(content))
                    {
                        content = String.format("0x%1$s (%2$s)", content,
                                getResources().getString(R.string.itemGeneral_KnoxWarrantyVoid));
                    }
                    else
                    {
                        // Any other value, such as "2", only gets the hex prefix, giving "0x2",
                        // with no label.
                        content = String.format("0x%s", content);
                    }
                }
                // The title is set after the branches because content held the property value
                // while they ran.
                title = getResources().getString(R.string.itemGeneral_KnoxWarrantyBit);
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_KnoxScep);
                content = Helpers.GetSystemProperty(
                        "net.knoxscep.version", getResources().getString(R.string.textNotAvailable));
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_KnoxSso);
                content = Helpers.GetSystemProperty(
                        "net.knoxsso.version", getResources().getString(R.string.textNotAvailable));
                result.add(new CustomDataStructure(title, content));
                title = getResources().getString(R.string.itemGeneral_KnoxVpn);
                content = Helpers.GetSystemProperty(
                        "net.knoxvpn.version", getResources().getString(R.string.textNotAvailable));
                result.add(new CustomDataStructure(title, content));
            }
        }
        catch(Exception e)
        {
            // Gives a second failure its own row, told apart from the first block's row by its
            // fixed title.
            result.add(new CustomDataStructure("General Status II Exception", e.toString()));
        }

        // *************************************
        // Return
        // *************************************
        return result;
    }

    /**
     * Serialises every row currently in the adapter as "title;content" lines ending in a newline.
     * The text is passed with the e-mail title, the e-mail text and the cleaned file name to
     * Helpers.sendData. A semicolon inside a title or value is not escaped.
     */
    private void sendData(String emailTitle, String emailText, String fileName)
    {
        // *****************************
        // Create StringBuilder
        // *****************************
        StringBuilder sb = new StringBuilder();

        // *****************************
        // Build data
        // *****************************
        for (CustomDataStructure structure : adapter.listItems)
        {
            // Each row becomes one line. Example: a model row gives "<model label>;<model>\n".
            sb.append(structure.getTitle());
            sb.append(";");
            sb.append(structure.getContent());
            sb.append("\n");
        }

        // Replaces each whitespace character with an underscore, so a name such as "My Phone"
        // becomes "My_Phone".
        fileName = fileName.replaceAll("\\s","_");

        // *****************************
        // Send data
        // *****************************
        Helpers.sendData(mContext, sb, emailTitle, emailText, fileName);
    }

    /**
     * Builds the same "title;content" text as sendData and gets an Intent for it from
     * Helpers.saveData. It then starts that Intent through the result launcher, which writes the
     * file once the result comes back. This is done only on API 19 and above; older systems just
     * get a toast.
     */
    private void saveData(String emailTitle, String emailText, String fileName)
    {
        // *****************************
        // Save data to text file
        // *****************************
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // *****************************
            // Create StringBuilder
            // *****************************
            StringBuilder sb = new StringBuilder();

            // *****************************
            // Build data
            // *****************************
            for (CustomDataStructure structure : adapter.listItems)
            {
                // Uses the same line format as sendData, so both exports produce identical text
                // for the same list.
                sb.append(structure.getTitle());
                sb.append(";");
                sb.append(structure.getContent());
                sb.append("\n");
            }

            // Whitespace in the file name becomes underscores, matching sendData.
            fileName = fileName.replaceAll("\\s","_");

            // *****************************
            // Get intent
            // *****************************
            Intent intent = Helpers.saveData(mContext, sb, emailTitle, emailText, fileName);

            // *****************************
            // Starting target activity
            // *****************************
            try
            {
                // Launching through the registered launcher sends the result to the callback
                // below. If the launch fails, for example because no activity handles the Intent,
                // the toast below is shown and nothing is written.
                saveDataActivityResultLauncher.launch(intent);
            }
            catch(Exception e)
            {
                // The application context is used for the toast, with a period appended to the
                // resource text.
                Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportError) + '.', Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Reached below API 19, where this export path is not offered at all.
            Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportNoSupport) + '.', Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed. The launcher must be registered before the fragment is created, so moving this
     * into a later callback would fail. Only results from saveData's launch arrive here.
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled or failed picker returns another code and nothing is written.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        // Both the result Intent and its URI are checked, since writing needs a
                        // concrete target location.
                        if (data != null) {
                            if (data.getData() != null) {
                                // Hands the chosen URI to Helpers.writeFileToUri together with the
                                // export file-name and extension strings from resources.
                                Helpers.writeFileToUri(mContext,
                                        data.getData(),
                                        getResources().getString(R.string.export_dialog_fileName),
                                        getResources().getString(R.string.export_dialog_fileExtension));
                            }
                        }
                    }
                }
            });
}
