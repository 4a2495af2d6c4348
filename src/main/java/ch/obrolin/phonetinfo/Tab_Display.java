/*
 * Gathers display, screen-setting and GPU graphics details and shows them as title/content rows in
 * a RecyclerView. onViewCreated wires up the pull-to-refresh container, the spinner and an empty
 * adapter. Both onResume and each pull-to-refresh start a backgroundLoadList task. Its
 * doInBackground calls getTabDisplayList, and its onPostExecute replaces the adapter rows and
 * hides both progress indicators. getTabDisplayList picks APIs by SDK level and works through
 * three independent try sections. The menu's save and send items open a trial dialog, while the
 * export helpers turn the current rows into semicolon-separated lines, with saving routed through
 * an activity result launcher.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.display.DeviceProductInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.Locale;

public class Tab_Display extends Fragment {
    private static final String TAG = "PhoNetInfo";
    // store the context
    private Context mContext;
    // UI related elements
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Made visible in onPreExecute and hidden again in onPostExecute, so it shows only while a
     * load is running.
     */
    private CircularProgressIndicator mSpinner;
    /**
     * Holds the displayed rows; each load replaces its whole data set, and sendData/saveData read
     * its listItems to build the export text.
     */
    private CustomArrayAdapter adapter;

    /*
     * Override routines and lifecycle calls
     * -------------------------------------
     */

    //Called when the fragment is first attached to its context received by argument
    @Override
    public void onAttach(@NonNull Context defaultContext) {
        // mContext is read by getTabDisplayList and the export helpers, so it must be set before
        // any load starts; onResume, which starts the first load, always comes after attach in the
        // fragment lifecycle.
        super.onAttach(defaultContext);
        // store the default context for further use
        mContext = defaultContext;
    }

    //Called to do the initial creation of the fragment
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        // Nothing beyond the superclass runs here; the result launcher is registered in its field
        // initializer instead.
        super.onCreate(savedInstance);
    }

    // Called to create the content view for this Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tab_display, container, false);
    }

    //Called immediately after onCreateView has returned
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setupMenu runs here rather than in onCreate because it passes getViewLifecycleOwner(),
        // which only exists once the view has been created. With Lifecycle.State.RESUMED, the menu
        // provider is active only while the view is resumed and is removed when the view is
        // destroyed.
        super.onViewCreated(view, savedInstanceState);
        // Declare to use the menu
        setupMenu();
        // init reload/refresh layout
        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        // Each pull builds a fresh task instead of reusing one; the spinning refresh indicator is
        // cleared in onPostExecute once the new rows are in place.
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                backgroundLoadList backgroundLoadListDisplay = new backgroundLoadList("THR:Display");
                backgroundLoadListDisplay.execute();
            }
        });
        // Colours come from theme resources, so the refresh indicator follows the app palette.
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);
        // init main CircularProgressIndicator object
        mSpinner = view.findViewById(R.id.progressBar);
        // Explicitly set visibility of progress bar to false
        mSpinner.setVisibility(View.GONE);
        // init RecycleView and list adapter - at this point no data is available (yet)
        RecyclerView list = view.findViewById(R.id.tabDisplayListView);
        // The adapter starts with an empty list, so the screen stays blank until the first
        // background load posts its rows.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());
        list.setAdapter(adapter);
        // A vertical linear layout shows one row per CustomDataStructure, in the order
        // getTabDisplayList added them.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // get vertical (item) space from defaults and (with that) construct the item decoration
        list.addItemDecoration(new CustomVerticalSpaceListItem(getResources().getInteger(R.integer.listitem_vertical_space)));
    }

    //Called when the fragment is visible to the user and actively running
    @Override
    public void onResume() {
        // Every return to the resumed state reruns the full query, so the values are re-read each
        // time the tab comes back.
        super.onResume();
        // again, initial refresh all displayed data in a background task
        backgroundLoadList backgroundLoadListDisplay = new backgroundLoadList("THR:Display");
        backgroundLoadListDisplay.execute();
    }

    //Called when the fragment is no longer resumed
    @Override
    public void onPause() {
        super.onPause();
    }

    // Called when the view previously created by onCreateView has been detached from the fragment
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds the ordered row list in three sections, each wrapped in its own try. An exception
     * adds one row holding the exception text, while the rows already added stay and the later
     * sections still run. The result is never null, though it may hold only exception rows.
     */
    @SuppressWarnings("deprecation")
    private ArrayList<CustomDataStructure> getTabDisplayList() {
        ArrayList<CustomDataStructure> listData = new ArrayList<>();

        // The label sits on the try block, so the break for a null display leaves only the display
        // section; the settings and GPU sections after it still run.
        displayDetails:
        try {
            // get reference(s) to display elements
            Display currentDisplay;
            // On API 30 and up the display comes from the context itself; older levels ask the
            // WindowManager for its default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) currentDisplay = mContext.getDisplay();
            else currentDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // check for null(ptr) and skip the remaining display details
            if (currentDisplay == null) {
                // A missing display yields a single Name row marked not available, and no other
                // display rows.
                listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Name), getResources().getString(R.string.textNotAvailable)));
                break displayDetails;
            }

            // display and dpi metrics related values we are interested in
            int widthPixel;
            int heightPixel;
            float densityDpi;
            float density;
            float xDpi;
            float yDpi;
            float widthInch;
            float heightInch;
            float widthCm;
            double diagonalInch;
            float heightCm;
            double diagonalCm;
            float widthlDip;
            float heightDp;
            float refreshRatePrimary;

            // get primary display refresh rate
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) refreshRatePrimary = currentDisplay.getRefreshRate();
            else refreshRatePrimary = currentDisplay.getMode().getRefreshRate();

            // start metrics related info
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // default display
                DisplayMetrics defaultDisplayMetrics = new DisplayMetrics();
                // real display size (including system decorations)
                currentDisplay.getRealMetrics(defaultDisplayMetrics);
                // Below API 30, getRealMetrics reports the full display size including system
                // decorations, and physical size is pixels divided by the per-axis dpi.
                widthPixel = defaultDisplayMetrics.widthPixels;
                heightPixel = defaultDisplayMetrics.heightPixels;
                densityDpi = defaultDisplayMetrics.densityDpi;
                // Density is the scale against the 160 dpi baseline; for example, 420 dpi gives
                // 420 / 160 = 2.625.
                density = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
                xDpi = defaultDisplayMetrics.xdpi;
                yDpi = defaultDisplayMetrics.ydpi;
                // Example: 1080 px at 432 xdpi gives 2.5 in, and 2.5 * 2.54 = 6.35 cm.
                widthInch = widthPixel / xDpi;
                heightInch = heightPixel / yDpi;
                widthCm = widthInch * 2.54f;
                heightCm = heightInch * 2.54f;
                // The diagonal is the Pythagorean length of width and height; for 3 in by 4 in
                // this gives 5.00 in, and 7.62 cm by 10.16 cm gives 12.70 cm.
                diagonalInch = Math.sqrt(Math.pow(widthInch, 2) + Math.pow(heightInch, 2));
                diagonalCm = Math.sqrt(Math.pow(widthCm, 2) + Math.pow(heightCm, 2));
                // device resolution (width and height in px)
                listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Resolution), String.format(Locale.getDefault(), "%1$,dx%2$,d %3$s", widthPixel, heightPixel, getResources().getString(R.string.textPixel))));
                // device resolution (width and height in dip)
                widthlDip = (widthPixel * DisplayMetrics.DENSITY_DEFAULT) / densityDpi;
                // Dp is px * 160 / dpi; for example, 1080 px at 420 dpi gives 411.43, shown
                // rounded as 411 by %.0f.
                heightDp = (heightPixel * DisplayMetrics.DENSITY_DEFAULT) / densityDpi;
                // Here the dpi is cast to int and printed with %2d, and the density keeps three
                // decimals, e.g. "2.625x/420".
                listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_ResolutionDip), String.format(Locale.getDefault(), "%1$.0fx%2$.0f %3$s (%4$.3fx/%5$2d %6$s)", widthlDip, heightDp, getResources().getString(R.string.textDp), density, (int) densityDpi, getResources().getString(R.string.textDpi))));
            } else {
                // for Android API 30 and up use the window metrics instead of the deprecated getRealMetrics()
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // display info as reported from the context and window manager
                WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // get the maximum window bounds
                WindowMetrics windowMetrics = windowManager.getMaximumWindowMetrics();
                // The pixel size comes from the bounds of the largest window the system allows,
                // not from the display's real metrics.
                Rect windowBounds = windowMetrics.getBounds();
                widthPixel = windowBounds.width();
                heightPixel = windowBounds.height();

                // On API 30 to 33, density and dpi come from the resources' DisplayMetrics, while
                // the pixel counts come from the window bounds above.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    density = displayMetrics.density;
                    densityDpi = displayMetrics.densityDpi;
                    xDpi = displayMetrics.xdpi;
                    yDpi = displayMetrics.ydpi;
                    widthInch = widthPixel / xDpi;
                    heightInch = heightPixel / yDpi;
                    widthCm = widthInch * 2.54f;
                    heightCm = heightInch * 2.54f;
                    // Same px * 160 / dpi conversion as the pre-30 branch.
                    widthlDip = (widthPixel * DisplayMetrics.DENSITY_DEFAULT) / densityDpi;
                    heightDp = (heightPixel * DisplayMetrics.DENSITY_DEFAULT) / densityDpi;
                } else {
                    // On API 34 and up the density comes from the window metrics and dpi is
                    // derived from it; for example, 2.625 * 160 = 420, printed with %.0f.
                    density = windowMetrics.getDensity();
                    densityDpi = 160f * density;
                    xDpi = displayMetrics.xdpi;
                    yDpi = displayMetrics.ydpi;
                    // deriveDimension converts a pixel count back into the given unit using
                    // displayMetrics. Centimetres come from millimetres divided by 10, e.g. 65 mm
                    // gives 6.5 cm.
                    widthInch = TypedValue.deriveDimension(android.util.TypedValue.COMPLEX_UNIT_IN, widthPixel, displayMetrics);
                    heightInch = TypedValue.deriveDimension(android.util.TypedValue.COMPLEX_UNIT_IN, heightPixel, displayMetrics);
                    widthCm = TypedValue.deriveDimension(android.util.TypedValue.COMPLEX_UNIT_MM, widthPixel, displayMetrics)/10.0F;
                    heightCm = TypedValue.deriveDimension(android.util.TypedValue.COMPLEX_UNIT_MM, heightPixel, displayMetrics)/10.0F;
                    widthlDip = TypedValue.deriveDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, widthPixel, displayMetrics);
                    heightDp = TypedValue.deriveDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, heightPixel, displayMetrics);
                }

                // This diagonal is shared by both API 30+ branches and uses the same Pythagorean
                // formula as the pre-30 path.
                diagonalInch = Math.sqrt(Math.pow(widthInch, 2) + Math.pow(heightInch, 2));
                diagonalCm = Math.sqrt(Math.pow(widthCm, 2) + Math.pow(heightCm, 2));
                // device resolution in px and dip
                listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Resolution), String.format(Locale.getDefault(), "%1$,dx%2$,d %3$s", widthPixel, heightPixel, getResources().getString(R.string.textPixel))));
                // Unlike the pre-30 row, dpi is a float here and is printed with %.0f.
                listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_ResolutionDip), String.format(Locale.getDefault(), "%1$.0fx%2$.0f %3$s (%4$.3fx/%5$.0f %6$s)", widthlDip, heightDp, getResources().getString(R.string.textDp), density, densityDpi, getResources().getString(R.string.textDpi))));
            }

            // rest of the dpi metrics
            listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Dimension), String.format(Locale.getDefault(), "%1$.2fx%2$.2f %3$s/%4$.2fx%5$.2f %6$s", widthInch, heightInch, getResources().getString(R.string.textInches), widthCm, heightCm, getResources().getString(R.string.textCm))));
            // Diagonal size in inches and centimetres, two decimals each, from the values computed
            // in whichever branch ran.
            listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Size), String.format(Locale.getDefault(), "%1$.2f %2$s/%3$.2f %4$s", diagonalInch, getResources().getString(R.string.textInches), diagonalCm, getResources().getString(R.string.textCm))));
            // Horizontal and vertical dpi, rounded to whole numbers.
            listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Density), String.format(Locale.getDefault(), "%1$.0fx%2$.0f %3$s", xDpi, yDpi, getResources().getString(R.string.textDpi))));
            // screen refresh rate
            listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_RefreshRate), String.format(Locale.getDefault(), "%1$.2f %2$s", refreshRatePrimary, getResources().getString(R.string.textFps))));

            // For Android API 24 and up support for HDR infos
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and up the luminance row is always added, even when no HDR types are
                // reported.
                Display.HdrCapabilities hdrCapabilities = currentDisplay.getHdrCapabilities();
                // desired luminance values
                float hdrLuminanceMinimum = hdrCapabilities.getDesiredMinLuminance();
                float hdrLuminanceMaximum = hdrCapabilities.getDesiredMaxLuminance();
                float hdrLuminanceAverageMaximum = hdrCapabilities.getDesiredMaxAverageLuminance();
                int[] hdrCapabilityTypes;
                // API 34 and preferred way to get HDR types
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // On API 34 the supported types come from the current display mode rather than
                    // from HdrCapabilities.
                    Display.Mode currentDisplayMode = currentDisplay.getMode();
                    hdrCapabilityTypes = currentDisplayMode.getSupportedHdrTypes();
                } else {
                    hdrCapabilityTypes = hdrCapabilities.getSupportedHdrTypes();
                }
                // HDR supported types summary
                if (hdrCapabilityTypes.length > 0) {
                    // Each label is followed by ", " and the last two characters are cut off; for
                    // example, [HDR10, HLG] becomes "HDR10, HLG, " and then "HDR10, HLG". The
                    // length check above ensures there are at least two characters to remove.
                    StringBuilder stringBuilderSupportedHdrTypes = new StringBuilder();
                    for (int singleHdrType: hdrCapabilityTypes) {
                        // Any type value without a matching case in getHdrCapabilityString shows
                        // as the unknown text.
                        stringBuilderSupportedHdrTypes.append(String.format(Locale.getDefault(), "%1$s, ", this.getHdrCapabilityString(singleHdrType)));
                    }
                    listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_HdrCapabilities), stringBuilderSupportedHdrTypes.substring(0, stringBuilderSupportedHdrTypes.length() - 2)));
                } else listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_HdrCapabilities), getResources().getString(R.string.textNotAvailable)));
                // HDR Luminance (desired minimum, maximum and maximum average luminance)
                listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Luminance), String.format(Locale.getDefault(), "%1$.2f/%2$.2f/%3$.2f %4$s", hdrLuminanceMinimum, hdrLuminanceMaximum, hdrLuminanceAverageMaximum, getResources().getString(R.string.textCdM))));
            }

            // Get HDR/SDR dynamic range ratio (factor)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // The HDR/SDR ratio is queried only on API 34 and up, printed with two decimals.
                float hdrSdrRatio = currentDisplay.getHdrSdrRatio();
                listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_HdrSdrRatio), String.format(Locale.getDefault(), "%1$.2f", hdrSdrRatio)));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // enumerate each supported display mode of the display
                Display.Mode[] availableDisplayModes = currentDisplay.getSupportedModes();
                // Each supported mode adds its own row titled with the mode text plus "ID#" and
                // the mode id.
                if (availableDisplayModes != null) {
                    for (Display.Mode availableDisplayMode : availableDisplayModes) {
                        // get current display parameters
                        int modeId = availableDisplayMode.getModeId();
                        int modeWidthPixel = availableDisplayMode.getPhysicalWidth();
                        int modeHeightPixel = availableDisplayMode.getPhysicalHeight();
                        float modeRefreshRate = availableDisplayMode.getRefreshRate();
                        // %,d applies the default locale's grouping; for example, mode 1 at
                        // 1080x2400 and 120 Hz prints as "1,080x2,400" in an English locale,
                        // followed by the pixel and fps labels.
                        listData.add(new CustomDataStructure(getResources().getString(R.string.textMode) + " ID#" + modeId, String.format(Locale.getDefault(), "%1$,dx%2$,d %3$s@%4$.2f %5$s", modeWidthPixel, modeHeightPixel, getResources().getString(R.string.textPixel), modeRefreshRate, getResources().getString(R.string.textFps))));
                    }
                }
            }

            // Bool Flags
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // get if current(primary) display and the whole screen is capable of a wide color gamut
                boolean primaryWideColorGamut = currentDisplay.isWideColorGamut();
                // The row pairs the display's own wide-gamut flag with the current configuration's
                // screen flag, as "display/screen".
                boolean screenWideColorGamut = getResources().getConfiguration().isScreenWideColorGamut();
                listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_WideColorGamut), String.format(Locale.getDefault(), "%1$s/%2$s", !primaryWideColorGamut ? getResources().getString(R.string.textNotSupported) : getResources().getString(R.string.textSupported), !screenWideColorGamut ? getResources().getString(R.string.textNotSupported) : getResources().getString(R.string.textSupported))));
            }

            // get the device display name and manufacturing details (empty values are shown as not available)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // A null product info gives a single ManufacturingDetails row; otherwise a Name
                // row and a ManufacturingDate row are added.
                DeviceProductInfo deviceProductInfo = currentDisplay.getDeviceProductInfo();
                if (deviceProductInfo != null) {
                    String deviceDisplayName = deviceProductInfo.getName();
                    String deviceManufacturer = deviceProductInfo.getManufacturerPnpId();
                    String deviceProductId = deviceProductInfo.getProductId();
                    int deviceManufacturerDateYear = deviceProductInfo.getManufactureYear();
                    int deviceManufacturerDateWeek = deviceProductInfo.getManufactureWeek();
                    int deviceModelYear = deviceProductInfo.getModelYear();
                    // Name, manufacturer id and product id are joined with "/", and an empty part
                    // is replaced by the short not-available text.
                    listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Name), String.format(Locale.getDefault(), "%1$s/%2$s/%3$s", (deviceDisplayName == null || deviceDisplayName.isEmpty()) ? getResources().getString(R.string.textNotAvailableShort) : deviceDisplayName, deviceManufacturer.isEmpty() ? getResources().getString(R.string.textNotAvailableShort) : deviceManufacturer, deviceProductId.isEmpty() ? getResources().getString(R.string.textNotAvailableShort) : deviceProductId)));
                    // -1 is treated as "value not provided". Each ternary yields either the
                    // Integer or the not-available String, and both print through %s. The words
                    // Year, Week and Model Year are fixed in the format string.
                    listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_ManufacturingDate), String.format(Locale.getDefault(), "Year: %1$s Week: %2$s Model Year: %3$s", deviceManufacturerDateYear != -1 ? deviceManufacturerDateYear : getResources().getString(R.string.textNotAvailableShort), deviceManufacturerDateWeek != -1 ? deviceManufacturerDateWeek : getResources().getString(R.string.textNotAvailableShort), deviceModelYear != -1 ? deviceModelYear : getResources().getString(R.string.textNotAvailableShort))));
                } else listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_ManufacturingDetails), getResources().getString(R.string.textNotAvailable)));
            }
        } catch (Exception ee) {
            // The exception text becomes a visible row, so the reason for the gap shows in the
            // list.
            listData.add(new CustomDataStructure("Display Status I Exception", ee.toString()));
        }

        // Screen on time (wakeup), display brightness mode (manual, automatic)
        try {
            // Settings.System.getInt without a default throws SettingNotFoundException when a
            // setting is absent. That lands in the catch, which adds the Status II exception row
            // and no timeout or brightness row.
            @SuppressWarnings("deprecation") int systemSettingsTimeout = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            @SuppressWarnings("deprecation") int systemSettingsDisplayBrightnessMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            // Integer.MAX_VALUE is shown as undefined instead of being split into hours, minutes
            // and seconds.
            if (systemSettingsTimeout != Integer.MAX_VALUE) {
                // Integer division splits the milliseconds; for example, 90000 gives 0 h, 1 min,
                // 30 s. Hours are taken modulo 24, so a 25-hour value would show as 1 h.
                long timeoutHours = (systemSettingsTimeout / 1000 / 60 / 60) % 24;
                long timeoutMinutes = (systemSettingsTimeout / 1000 / 60) % 60;
                long timeoutSeconds = (systemSettingsTimeout / 1000) % 60;
                listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Timeout), String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s %5$d %6$s", (int) timeoutHours, getResources().getString(R.string.textHoursShort), (int) timeoutMinutes, getResources().getString(R.string.textMinutesShort), (int) timeoutSeconds, getResources().getString(R.string.textSecondsShort))));
            } else {
                listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Timeout), getResources().getString(R.string.textUndefined)));
            }
            // The brightness mode is mapped to manual, automatic or the unknown text.
            listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_BrightnessMode), String.format(Locale.getDefault(),"%1$s", getScreenBrightnessModeString(systemSettingsDisplayBrightnessMode))));
        } catch (Exception ee) {
            listData.add(new CustomDataStructure("Display Status II Exception", ee.toString()));
        }

        // OpenGLES information from GPU
        try {
            // Each value defaults to not available and is read in its own try, so a short list
            // keeps the default for each missing index. For example, a two-element list leaves the
            // version as not available.
            String mString1 = getResources().getString(R.string.textNotAvailable);
            String mString2 = getResources().getString(R.string.textNotAvailable);
            String mString3 = getResources().getString(R.string.textNotAvailable);
            // Going by the log tags, index 0 is the vendor, 1 the renderer and 2 the version.
            if (!Helpers_GLES.getOpenGLESInformation().isEmpty()) {
                try {
                    mString1 = Helpers_GLES.getOpenGLESInformation().get(0);
                } catch (Exception ee) {
                    Log.d("getOpenGLESInformation", "Exception (vendor): " + ee);
                }
                try {
                    mString2 = Helpers_GLES.getOpenGLESInformation().get(1);
                } catch (Exception ee) {
                    Log.d("getOpenGLESInformation", "Exception (renderer): " + ee);
                }
                try {
                    mString3 = Helpers_GLES.getOpenGLESInformation().get(2);
                } catch (Exception ee) {
                    Log.d("getOpenGLESInformation", "Exception (version): " + ee);
                }
            }
            // The GPU row shows vendor and renderer joined by "/"; the version gets its own row.
            listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Gpu), String.format(Locale.getDefault(),"%1$s/%2$s", mString1, mString2)));
            listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_GlesVersion), mString3));

            // vulkan feature info is only queried on API 24 and up
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Scans all system features for the three Vulkan entries; each stays short
                // not-available if absent. The row is added only when the feature array is not
                // null.
                PackageManager pm = mContext.getPackageManager();
                FeatureInfo[] features = pm.getSystemAvailableFeatures();
                if (features != null) {
                    String vulkanVersionName = getResources().getString(R.string.textNotAvailableShort);
                    String vulkanVersionLevel = getResources().getString(R.string.textNotAvailableShort);
                    String vulkanVersionCompute = getResources().getString(R.string.textNotAvailableShort);
                    for (FeatureInfo f: features) {
                        if (PackageManager.FEATURE_VULKAN_HARDWARE_VERSION.equals(f.name)) {
                            // The value is unpacked using the Vulkan version encoding: 10 bits of
                            // major from bit 22, 10 bits of minor from bit 12, and the low 12 bits
                            // as patch. For example, 0x401000 gives "1.1.0 (0x401000)".
                            int major = (f.version >> 22) & 0x3ff;
                            int minor = (f.version >> 12) & 0x3ff;
                            int patch = (f.version) & 0xfff;
                            vulkanVersionName = major + "." + minor + "." + patch + " (0x" + Integer.toHexString(f.version).toUpperCase() + ")";
                        } else if (PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL.equals(f.name)) {
                            // Level and compute are shown as plain decimal integers.
                            vulkanVersionLevel = Integer.toString(f.version);
                        } else if (PackageManager.FEATURE_VULKAN_HARDWARE_COMPUTE.equals(f.name)) {
                            vulkanVersionCompute = Integer.toString(f.version);
                        }
                    }
                    // The Vulkan row is shown as "version/level/compute".
                    listData.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_VulkanVersion), String.format(Locale.getDefault(),"%1$s/%2$s/%3$s", vulkanVersionName, vulkanVersionLevel, vulkanVersionCompute)));
                }
            }
        } catch (Exception ee) {
            // This catch covers both the GLES and the Vulkan parts, so a failure in either adds
            // only this row.
            listData.add(new CustomDataStructure("Display Status III Exception", ee.toString()));
        }

        // The caller receives the list as built; rows are in insertion order, with no sorting.
        return listData;
    }

    /**
     * Maps a Display.HdrCapabilities type constant to its label; any other value falls back to the
     * unknown text.
     */
    private String getHdrCapabilityString(int hdrCapability){
        String returnString = getResources().getString(R.string.textUnknown);
        switch (hdrCapability){
            case Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION: {
                returnString = getResources().getString(R.string.textHdrDolby);
                break;
            }
            case Display.HdrCapabilities.HDR_TYPE_HDR10: {
                returnString = getResources().getString(R.string.textHdr10);
                break;
            }
            case Display.HdrCapabilities.HDR_TYPE_HLG: {
                returnString = getResources().getString(R.string.textHdrHlg);
                break;
            }
            case Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS: {
                returnString = getResources().getString(R.string.textHdr10Plus);
                break;
            }
        }
        return returnString;
    }

    /**
     * Only the manual and automatic Settings constants are mapped; any other value returns the
     * unknown text.
     */
    private String getScreenBrightnessModeString(int screenBrightnessMode) {
        String returnString = getResources().getString(R.string.textUnknown);
        switch (screenBrightnessMode) {
            case Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
                returnString = getResources().getString(R.string.textManual);
                break;
            case Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
                returnString = getResources().getString(R.string.textAutomatic);
                break;
        }
        return returnString;
    }

    /*
     * Menu handling and data export
     * -----------------------------
     */

    private void setupMenu() {
        // Declaration of menu items that should be visible
        MenuProvider menuProvider = new MenuProvider() {
            // No items are inflated here, so this provider only reacts to selection of items that
            // already exist in the host menu.
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            }
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Save and send both open the trial dialog and return true to consume the click;
                // any other item returns false so other handlers can process it.
                int itemId = item.getItemId();
                if (itemId == R.id.menu_action_save) {
                    Helpers.showTrialDialog(mContext, getActivity());
                    return true;
                }
                if (itemId == R.id.menu_action_send) {
                    Helpers.showTrialDialog(mContext, getActivity());
                    return true;
                }
                return false;
            }
        };
        // Add menu items to the MenuHost
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Each row becomes "title;content" followed by a newline, e.g. "Resolution;1,080x2,400 px".
     * Whitespace in the file name becomes underscores, so "Display Info" turns into
     * "Display_Info". Delivery is left to Helpers.sendData.
     */
    private void sendData(@NonNull String subject, @NonNull String text, @NonNull String fileName) {
        // parse the dataList (and the nested variable) and turn them into a semicolon separated text file structure
        StringBuilder stringBuilder = new StringBuilder();
        for (CustomDataStructure customDataStructure: adapter.listItems) {
            stringBuilder.append(customDataStructure.getTitle()).append(";").append(customDataStructure.getContent()).append("\n");
        }
        // send data as file or directly with intent
        Helpers.sendData(mContext, stringBuilder, subject, text, fileName.replaceAll("\\s", "_"));
    }

    /**
     * Builds the same semicolon text as sendData; Helpers.saveData turns it into an Intent, which
     * is then launched for a result.
     */
    private void saveData(@NonNull String subject, @NonNull String text, @NonNull String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        for (CustomDataStructure customDataStructure: adapter.listItems) {
            stringBuilder.append(customDataStructure.getTitle()).append(";").append(customDataStructure.getContent()).append("\n");
        }
        Intent intent = Helpers.saveData(mContext, stringBuilder, subject, text, fileName.replaceAll("\\s", "_"));
        // try to save/write the data via this created intent
        try {
            // If launching fails, for example when no activity handles the intent, an error
            // snackbar is shown on the tabItem12 view instead.
            saveDataActivityResultLauncher.launch(intent);
        } catch (Exception ee) {
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem12), null, getResources().getString(R.string.export_dialog_savingError), getResources().getInteger(R.integer.snackbar_duration_4000));
        }
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, which AndroidX requires to happen before the fragment is created.
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResult) {
            Intent data = activityResult.getData();
            // RESULT_OK with a returned Uri writes the file and shows the success snackbar.
            // RESULT_OK without a Uri shows nothing. Cancel shows the canceled snackbar, and any
            // other result code is ignored.
            switch (activityResult.getResultCode()) {
                case Activity.RESULT_OK:
                    if (data != null && data.getData() != null) {
                        Helpers.writeFileToUri(mContext, data.getData(), getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));
                        Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem12), null, getResources().getString(R.string.export_dialog_savingOk), getResources().getInteger(R.integer.snackbar_duration_4000));
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem12), null, getResources().getString(R.string.export_dialog_savingCanceled), getResources().getInteger(R.integer.snackbar_duration_4000));
                    break;
            }
        }
    });

    /**
     * Being an inner class, the task reaches the fragment's mSpinner, adapter and mSwipeContainer
     * directly.
     */
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {
        public backgroundLoadList(String threadName) {
            // Both callers pass "THR:Display" as the thread name.
            super(threadName);
        }
        // On the main thread, before background thread
        @Override
        public void onPreExecute() {
            // show the progressIndicator with whatever is currently within the list view
            mSpinner.setVisibility(View.VISIBLE);
        }
        // On a background thread
        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
            // All queries, including resource and Settings reads, run in this one call, and the
            // finished list goes to onPostExecute.
            return getTabDisplayList();
        }
        // Back in the main thread again and assign data to main thread activities
        @Override
        public void onPostExecute(ArrayList<CustomDataStructure> onPostExecuteResponse) {
            // update main thread content
            adapter.setData(onPostExecuteResponse);
            // The whole data set is reported as changed because the entire list is replaced.
            // setRefreshing(false) clears the indicator whether the load came from a swipe or from
            // onResume.
            adapter.notifyDataSetChanged();
            // stop showing the progressIndicator
            mSpinner.setVisibility(View.GONE);
            // stop showing the swipeContainer refresh indicate
            mSwipeContainer.setRefreshing(false);
        }
    }
}
