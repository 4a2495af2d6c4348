/*
 * Builds a read-only table of camera capabilities for every camera that the Camera2 CameraManager
 * reports, and shows it in a ListView. When the view is created, an AsyncTask shows a spinner and
 * runs getTabCameraList on a worker thread, which reads each camera's CameraCharacteristics. The
 * task then passes the rows back on the UI thread to the adapter and hides the spinner. Static
 * lookup methods turn integer mode constants into Helpers enum values before the rows join them
 * into text. The adapter's rows are also what the export paths write out as title;content lines,
 * and the context captured in onAttach goes to the system-service lookup and to each Helpers call.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lifecycle order matters here: onAttach sets mContext before onCreateView starts the load, and
 * onDestroy cancels a load that has not finished, so the worker never delivers rows to a destroyed
 * fragment.
 */
public class Tab_Camera extends Fragment {

    private static final String TAG = "PhoNetInfo";
    /**
     * Set in onAttach and read on the background thread by getTabCameraList for the camera service
     * lookup, and on the UI thread by the export paths; it is null until the fragment is attached.
     */
    private Context mContext;
    /**
     * Holds the load started by the latest onCreateView; a newly created view replaces the
     * reference, and onDestroy checks and cancels only the task held here.
     */
    private backgroundLoadList mBackgroundLoadListTask;
    /**
     * Hidden when the layout is inflated, shown by onPreExecute while the cameras are queried, and
     * hidden again by onPostExecute once the rows are in place.
     */
    private ProgressBar mSpinner;

    /**
     * Created empty in onCreateView; its listItems list is filled on the UI thread in
     * onPostExecute and is the source that sendData and saveData serialise.
     */
    private CustomArrayAdapter adapter;

    /**
     * Registered in a field initialiser so registration happens while the fragment is being
     * constructed, because androidx requires launchers to be registered before the fragment is
     * created. The callback writes only when the picker returns RESULT_OK with a non-null Intent
     * that carries a URI; a cancelled picker, or a result without data, does nothing.
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),  new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent resultData = result.getData();
            // The result data contains a URI for the document or directory that
            // the user selected.
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (resultData != null) {
                    if (resultData.getData() != null) {
                        // The base file name and extension passed to the writer come from string
                        // resources, while the URI is the one the user chose in the picker.
                        String FILE_NAME = getResources().getString(R.string.export_dialog_fileName);
                        String FILE_EXTENSION = getResources().getString(R.string.export_dialog_fileExtension);

                        Uri uri = resultData.getData();
                        Helpers.writeFileToUri(mContext, uri, FILE_NAME, FILE_EXTENSION);
                    }
                }
            }
        }
    });

    /* ====================================
     * Overrides
     * ===================================*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and send both open the trial dialog and return true, so the menu event counts as
        // handled; every other item falls through to the default handling in super.
        final int id = item.getItemId();

        if (id == R.id.menu_action_save) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        }
        if (id == R.id.menu_action_send) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment does not take part in the options menu, so
        // onOptionsItemSelected above would not receive the save and send items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(@NonNull Context context){
        super.onAttach(context);
        // Stored for the camera query and the Helpers calls; the background load reads it, and the
        // fragment lifecycle runs onAttach before onCreateView, so it is set before any load
        // starts.
        this.mContext = context;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // in case we are in the middle of an async task, cancel it
        if (mBackgroundLoadListTask != null && mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the adapter and
            // spinner are not updated after destruction; passing true also asks to interrupt the
            // worker thread if it is still running.
            mBackgroundLoadListTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        View rootView = inflater.inflate(R.layout.tab_camera, viewGroup, false);

        mSpinner = rootView.findViewById(R.id.progressBar);
        mSpinner.setVisibility(View.GONE);

        ListView mListView = rootView.findViewById(R.id.tabCameraListView);

        // A new empty list on every view creation, so the rows delivered by onPostExecute start
        // from nothing rather than being mixed with an earlier view's rows.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<CustomDataStructure>());
        mListView.setAdapter(adapter);

        mBackgroundLoadListTask = new backgroundLoadList();
        // execute must be called on the UI thread; it runs onPreExecute at once on this thread,
        // which shows the spinner, and then starts doInBackground on a worker.
        mBackgroundLoadListTask.execute();

        return rootView;
    }

    /* Check the camera and create list */
    private ArrayList<CustomDataStructure> getTabCameraList(){
        // Runs on the AsyncTask worker thread. Each camera yields a header row titled with its
        // facing name and holding the supported text, then one row per capability the camera
        // reports, each titled "name - label". A key the camera does not report adds no row. Any
        // exception inside the loop ends the scan and appends one exception row after the rows
        // already collected.
        ArrayList<CustomDataStructure> listItems = new ArrayList<>();

        // Camera2 needs API 21; on older releases the returned list holds only the single
        // not-available status row built in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This lookup sits before the try block, so only failures from the ID list onward are
            // turned into the exception row.
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

            try {
                // keeps the previous camera's name when the lens facing is unknown
                String cameraName = "";
                // Rows follow the order of this ID array, one block per camera, so two cameras
                // give two consecutive blocks, each starting with its own header row.
                String[] cameraIdList = cameraManager.getCameraIdList();

                for (String cameraID : cameraIdList) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraID);

                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        cameraName = getResources().getString(R.string.itemCamera_Front);
                    } else if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraName = getResources().getString(R.string.itemCamera_Back);
                    } else if (facing != null && facing == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                        cameraName = getResources().getString(R.string.itemCamera_External);
                    }

                    // The header row is added for every camera, even one that reports none of the
                    // characteristics queried below.
                    listItems.add(new CustomDataStructure(cameraName, getResources().getString(R.string.textSupported)));

                    // Camera information (options)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // The hardware level and version rows are read only on Android 9 (API 28)
                        // and later; older devices show neither row.
                        Integer getHardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        if (getHardwareLevel != null) {
                            // getHardwareLevel turns the integer into a localised label and falls
                            // back to the unknown text for any value it does not list.
                            String hardwareLevel = getHardwareLevel(getHardwareLevel);
                            listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_HWLevel), hardwareLevel));
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        String getVersion = characteristics.get(CameraCharacteristics.INFO_VERSION);
                        if (getVersion != null) {
                            listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_Version), getVersion));
                        }
                    }
                    // The flash row reads supported or not supported; a camera that does not
                    // report this key gets no flash row at all.
                    Boolean getFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (getFlash != null) {
                        String isAvailable = getResources().getString(R.string.textNotSupported);
                        if (getFlash) {
                            isAvailable = getResources().getString(R.string.textSupported);
                        }
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_Flash), isAvailable));
                    }

                    // Check stream configuration map for resolutions
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // The four size groups below share one StringBuilder that is reset with
                    // setLength(0) before each group; without the reset the video row would begin
                    // with every JPEG size.
                    if (map != null) {
                        StringBuilder sizes = new StringBuilder();

                        // Image Resolutions
                        Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
                        // getOutputSizes(int) returns null for a format the camera does not
                        // output, which is why null is checked before the length.
                        if ((jpegSizes != null) && (jpegSizes.length != 0)) {
                            for (Size getSize : jpegSizes) {
                                // Each size becomes text such as "640x480; ", so two sizes build
                                // "640x480; 1280x720; " (19 chars), and the trim below keeps the
                                // first 17, "640x480; 1280x720".
                                sizes.append(String.format(Locale.getDefault(), "%1$dx%2$d; ", getSize.getWidth(), getSize.getHeight()));
                            }
                            // JPEG sizes are appended with a trailing "; " on each entry, so the
                            // last two characters are cut off. An empty size array adds no row, as
                            // substring(0, -2) of the empty builder would throw.
                            String usedSizes = sizes.substring(0, sizes.length() - 2);  // remove last two chars (; )
                            listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_PictureResolution), usedSizes));
                        }

                        // Video Resolutions
                        sizes.setLength(0);  // reset
                        // Sizes usable with a MediaRecorder surface; these are listed as the video
                        // resolutions.
                        Size[] videoSizes = map.getOutputSizes(MediaRecorder.class);
                        if ((videoSizes != null) && (videoSizes.length != 0)) {
                            for (Size getSize : videoSizes) {
                                sizes.append(String.format(Locale.getDefault(), "%1$dx%2$d; ", getSize.getWidth(), getSize.getHeight()));
                            }
                            // Same trailing "; " trim as for the JPEG sizes.
                            String usedSizes = sizes.substring(0, sizes.length() - 2);  // remove last two chars (; )
                            listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_VideoResolution), usedSizes));
                        }

                        // Preview Resolutions
                        sizes.setLength(0);  // reset
                        // Sizes for a SurfaceTexture output; these are listed as the preview
                        // resolutions.
                        Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
                        if ((previewSizes != null) && (previewSizes.length != 0)) {
                            for (Size getSize : previewSizes) {
                                sizes.append(String.format(Locale.getDefault(), "%1$dx%2$d; ", getSize.getWidth(), getSize.getHeight()));
                            }
                            // Same trailing "; " trim.
                            String usedSizes = sizes.substring(0, sizes.length() - 2);  // remove last two chars (; )
                            listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_PrevResolution), usedSizes));
                        }

                        // RAW Resolutions
                        sizes.setLength(0);  // reset
                        // RAW_SENSOR sizes; a camera without raw output gets null or an empty
                        // array and therefore no raw row.
                        Size[] rawSizes = map.getOutputSizes(ImageFormat.RAW_SENSOR);
                        if ((rawSizes != null) && (rawSizes.length != 0)) {
                            for (Size getSize : rawSizes) {
                                sizes.append(String.format(Locale.getDefault(), "%1$dx%2$d; ", getSize.getWidth(), getSize.getHeight()));
                            }
                            // Same trailing "; " trim.
                            String usedSizes = sizes.substring(0, sizes.length() - 2);  // remove last two chars (; )
                            listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_RawResolution), usedSizes));
                        }
                    }

                    Float getZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                    if (getZoom != null) {
                        // Only a maximum above 1 is shown, so a camera reporting 1.0 gets no zoom
                        // row; 4.0 prints as "4.00", and the comma flag groups thousands in the
                        // default locale.
                        if (getZoom > 1) {
                            listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_MaxZoom), String.format(Locale.getDefault(), "%1$,.2f", getZoom)));
                        }
                    }

                    Range<Integer> getAeRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                    if (getAeRange != null) {
                        int aeRangeMax = getAeRange.getUpper();
                        int aeRangeMin = getAeRange.getLower();
                        // With a range of -12 to 12 the value reads "-12-12" followed by a space
                        // and the EV text; the bounds are raw compensation steps, printed as
                        // reported.
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_CompRange), String.format(Locale.getDefault(), "%1$,d-%2$,d %3$s", aeRangeMin, aeRangeMax, getResources().getString(R.string.textEv))));
                    }

                    // AE Modes
                    int[] getAeChoices = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                    // Each mode goes through aeModeFromInt and is appended in its enum string
                    // form; a value that helper does not match gives null, which
                    // StringBuilder.append writes as the text null.
                    StringBuilder aeModes = new StringBuilder();
                    //noinspection ConstantConditions
                    if ((getAeChoices != null) && (getAeChoices.length != 0)) {
                        for (int modes : getAeChoices) {
                            aeModes.append(aeModeFromInt(modes)).append("; ");
                        }
                        String usedSizes = aeModes.substring(0, aeModes.length() - 2);  // remove last two chars (; )
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_AeModes), usedSizes));
                    }

                    // Control Modes (cam-modes)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Control modes are read only on Android 6 (API 23) and later; older
                        // devices get no camera-modes row.
                        int[] getAvailableChoices = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES);
                        StringBuilder availableModes = new StringBuilder();
                        //noinspection ConstantConditions
                        if ((getAvailableChoices != null) && (getAvailableChoices.length != 0)) {
                            for (int modes : getAvailableChoices) {
                                availableModes.append(geModeFromInt(modes)).append("; ");
                            }
                            String usedSizes = availableModes.substring(0, availableModes.length() - 2);  // remove last two chars (; )
                            listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_CamModes), usedSizes));
                        }
                    }

                    // Scene Modes
                    int[] getAvailableScenes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
                    // The scene, effect, white-balance, optical-stabilisation, face-detect and
                    // video-stabilisation lists below all follow the same pattern: map each int
                    // through its own helper, join with "; ", then cut the final two characters.
                    StringBuilder availableScenes = new StringBuilder();
                    //noinspection ConstantConditions
                    if ((getAvailableScenes != null) && (getAvailableScenes.length != 0)) {
                        for (int modes : getAvailableScenes) {
                            availableScenes.append(sceneModeFromInt(modes)).append("; ");
                        }
                        String usedSizes = availableScenes.substring(0, availableScenes.length() - 2);  // remove last two chars (; )
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_SceneModes), usedSizes));
                    }

                    // Effects
                    int[] getAvailableEffects = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
                    StringBuilder availableEffects = new StringBuilder();
                    //noinspection ConstantConditions
                    if ((getAvailableEffects != null) && (getAvailableEffects.length != 0)) {
                        for (int modes : getAvailableEffects) {
                            availableEffects.append(effectsFromInt(modes)).append("; ");
                        }
                        String usedSizes = availableEffects.substring(0, availableEffects.length() - 2);  // remove last two chars (; )
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_AvailEffects), usedSizes));
                    }

                    // Auto White-Balance Modes
                    int[] getAwbModes = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                    StringBuilder awbModes = new StringBuilder();
                    //noinspection ConstantConditions
                    if ((getAwbModes != null) && (getAwbModes.length != 0)) {
                        for (int modes : getAwbModes) {
                            awbModes.append(whiteBalanceFromInt(modes)).append("; ");
                        }
                        String usedSizes = awbModes.substring(0, awbModes.length() - 2);  // remove last two chars (; )
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_AwbModes), usedSizes));
                    }

                    // Sensor Physical Size
                    SizeF getPhySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                    if (getPhySize != null) {
                        float physicalX = getPhySize.getWidth();
                        float physicalY = getPhySize.getHeight();
                        // Width and height are printed with two decimals and the millimetre text,
                        // so 5.76 by 4.29 gives "5.76x4.29" plus the unit; under a locale such as
                        // German the decimal point becomes a comma.
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_SensorPhySize), String.format(Locale.getDefault(), "%1$.2fx%2$.2f %3$s", physicalX, physicalY, getResources().getString(R.string.textMilliMeters))));
                    }

                    Range<Integer> getSensorRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                    if (getSensorRange != null) {
                        int isoMax = getSensorRange.getUpper();
                        int isoMin = getSensorRange.getLower();
                        // ISO bounds use the grouping flag, so a range of 100 to 3200 prints as
                        // "100-3,200" in an English locale.
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_IsoRange), String.format(Locale.getDefault(), "%1$,d-%2$,d", isoMin, isoMax)));
                    }

                    Range<Long> getExposureTime = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                    if (getExposureTime != null) {
                        long timeMax = getExposureTime.getUpper();
                        long timeMin = getExposureTime.getLower();
                        // Exposure times are in nanoseconds, so a range such as 13000 to 100000000
                        // prints as "13,000-100,000,000" followed by the nanosecond text in an
                        // English locale.
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_EtRange), String.format(Locale.getDefault(), "%1$,d-%2$,d %3$s", timeMin, timeMax, getResources().getString(R.string.textNanoSeconds))));
                    }

                    Float getHfDistance = characteristics.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE);
                    if (getHfDistance != null) {
                        // Both focus distances print with two decimals and no unit text appended,
                        // so a value of 0.2 reads "0.20".
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_HfDistance), String.format(Locale.getDefault(), "%1$.2f", getHfDistance)));
                    }

                    Float getMfDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                    if (getMfDistance != null) {
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_MfDistance), String.format(Locale.getDefault(), "%1$.2f", getMfDistance)));
                    }

                    // Optical stabilization modes
                    int[] getOsMode = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                    StringBuilder osModes = new StringBuilder();
                    //noinspection ConstantConditions
                    if ((getOsMode != null) && (getOsMode.length != 0)) {
                        for (int modes : getOsMode) {
                            // osModeFromInt knows only the off and on constants; any other value
                            // appears as null in the joined text.
                            osModes.append(osModeFromInt(modes)).append("; ");
                        }
                        String usedSizes = osModes.substring(0, osModes.length() - 2);  // remove last two chars (; )
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_OsModes), usedSizes));
                    }

                    float[] getAvailableAperture = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
                    StringBuilder availableApertures = new StringBuilder();
                    //noinspection ConstantConditions
                    if ((getAvailableAperture != null) && (getAvailableAperture.length != 0)) {
                        for (float apertures : getAvailableAperture) {
                            // Apertures print as f-numbers with one decimal, so 1.8 becomes
                            // "f/1.8; " before the final trim.
                            availableApertures.append(String.format(Locale.getDefault(), "f/%1$.1f; ", apertures));
                        }
                        String usedSizes = availableApertures.substring(0, availableApertures.length() - 2);  // remove last two chars (; )
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_AvailApertures), usedSizes));
                    }

                    float[] getAvailableLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    StringBuilder availableLengths = new StringBuilder();
                    //noinspection ConstantConditions
                    if ((getAvailableLength != null) && (getAvailableLength.length != 0)) {
                        for (float lengths : getAvailableLength) {
                            // Each focal length carries the millimetre text, so 4.4 becomes "4.4",
                            // a space, the unit and "; " before the final trim.
                            availableLengths.append(String.format(Locale.getDefault(), "%1$.1f %2$s; ", lengths, getResources().getString(R.string.textMilliMeters)));
                        }
                        String usedSizes = availableLengths.substring(0, availableLengths.length() - 2);  // remove last two chars (; )
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_AvailFocalLengths), usedSizes));
                    }

                    // FD modes
                    int[] getFdModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
                    StringBuilder fdModes = new StringBuilder();
                    //noinspection ConstantConditions
                    if ((getFdModes != null) && (getFdModes.length != 0)) {
                        for (int modes : getFdModes) {
                            // fdModeFromInt maps the off, simple and full face-detect constants.
                            fdModes.append(fdModeFromInt(modes)).append("; ");
                        }
                        String usedSizes = fdModes.substring(0, fdModes.length() - 2);  // remove last two chars (; )
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_FdModes), usedSizes));
                    }

                    // Video stabilization
                    int[] getVsModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                    StringBuilder vsModes = new StringBuilder();
                    //noinspection ConstantConditions
                    if ((getVsModes != null) && (getVsModes.length != 0)) {
                        for (int modes : getVsModes) {
                            // vsModeFromInt maps only the off and on video-stabilisation
                            // constants.
                            vsModes.append(vsModeFromInt(modes)).append("; ");
                        }
                        String usedSizes = vsModes.substring(0, vsModes.length() - 2);  // remove last two chars (; )
                        listItems.add(new CustomDataStructure(cameraName + " - " + getResources().getString(R.string.itemCamera_VsModes), usedSizes));
                    }
                }

            } catch (Exception e) {
                // The title here is a fixed English string rather than a resource; e.toString()
                // gives the exception's class name followed by its message.
                listItems.add(new CustomDataStructure("Camera Status Exception", e.toString()));
            }
        } else {
            // Pre-Lollipop result: one status row holding the not-available text, and nothing
            // else.
            listItems.add(new CustomDataStructure(getResources().getString(R.string.itemCamera_Status), getResources().getString(R.string.textNotAvailable)));
        }

        // The list is never null; it is empty only when the camera ID list is empty and nothing
        // threw along the way.
        return listItems;
    }

    /* ====================================
     * Helpers
     * ===================================*/

    private static Helpers.FocusMode focusModeFromInt(int mode) {
        // Maps a camera2 autofocus mode constant to Helpers.FocusMode: CONTROL_AF_MODE_OFF becomes
        // FIXED and EDOF becomes EXTENDED_DOF. Any other value, or a release below API 21, returns
        // null.
        Helpers.FocusMode focusMode = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mode == CameraCharacteristics.CONTROL_AF_MODE_OFF) {
                focusMode = Helpers.FocusMode.FIXED;
            } else if (mode == CameraCharacteristics.CONTROL_AF_MODE_AUTO) {
                focusMode = Helpers.FocusMode.AUTO;
            } else if (mode == CameraCharacteristics.CONTROL_AF_MODE_MACRO) {
                focusMode = Helpers.FocusMode.MACRO;
            } else if (mode == CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                focusMode = Helpers.FocusMode.CONTINUOUS_VIDEO;
            } else if (mode == CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                focusMode = Helpers.FocusMode.CONTINUOUS_PICTURE;
            } else if (mode == CameraCharacteristics.CONTROL_AF_MODE_EDOF) {
                focusMode = Helpers.FocusMode.EXTENDED_DOF;
            }
        }

        return focusMode;
    }

    /**
     * Static and independent of fragment state. Returns the Helpers.SceneMode for a camera2
     * scene-mode constant, or null for any value outside the listed cases and on releases below
     * API 21; the switch has no default, so null is the fallback.
     */
    public static Helpers.SceneMode sceneModeFromInt(int mode) {

        Helpers.SceneMode sceneMode = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (mode) {
                case CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED:
                    sceneMode = Helpers.SceneMode.DISABLED;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_FACE_PRIORITY:
                    sceneMode = Helpers.SceneMode.FACE_PRIORITY;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_ACTION:
                    sceneMode = Helpers.SceneMode.ACTION;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_PORTRAIT:
                    sceneMode = Helpers.SceneMode.PORTRAIT;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_LANDSCAPE:
                    sceneMode = Helpers.SceneMode.LANDSCAPE;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT:
                    sceneMode = Helpers.SceneMode.NIGHT;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT_PORTRAIT:
                    sceneMode = Helpers.SceneMode.NIGHT_PORTRAIT;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_THEATRE:
                    sceneMode = Helpers.SceneMode.THEATRE;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_BEACH:
                    sceneMode = Helpers.SceneMode.BEACH;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_SNOW:
                    sceneMode = Helpers.SceneMode.SNOW;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_SUNSET:
                    sceneMode = Helpers.SceneMode.SUNSET;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_STEADYPHOTO:
                    sceneMode = Helpers.SceneMode.STEADYPHOTO;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_FIREWORKS:
                    sceneMode = Helpers.SceneMode.FIREWORKS;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_SPORTS:
                    sceneMode = Helpers.SceneMode.SPORTS;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_PARTY:
                    sceneMode = Helpers.SceneMode.PARTY;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_CANDLELIGHT:
                    sceneMode = Helpers.SceneMode.CANDLELIGHT;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_BARCODE:
                    sceneMode = Helpers.SceneMode.BARCODE;
                    break;
                case CameraCharacteristics.CONTROL_SCENE_MODE_HDR:
                    sceneMode = Helpers.SceneMode.HDR;
                    break;
            }
        }

        return sceneMode;
    }

    /**
     * Returns the Helpers.WhiteBalance for one of the nine camera2 auto-white-balance constants
     * listed, and null for any other value or below API 21.
     */
    public static Helpers.WhiteBalance whiteBalanceFromInt(int mode) {

        Helpers.WhiteBalance whiteBalance = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (mode) {
                case CameraCharacteristics.CONTROL_AWB_MODE_OFF:
                    whiteBalance = Helpers.WhiteBalance.OFF;
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_AUTO:
                    whiteBalance = Helpers.WhiteBalance.AUTO;
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_INCANDESCENT:
                    whiteBalance = Helpers.WhiteBalance.INCANDESCENT;
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_FLUORESCENT:
                    whiteBalance = Helpers.WhiteBalance.FLUORESCENT;
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_WARM_FLUORESCENT:
                    whiteBalance = Helpers.WhiteBalance.WARM_FLUORESCENT;
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT:
                    whiteBalance = Helpers.WhiteBalance.DAYLIGHT;
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                    whiteBalance = Helpers.WhiteBalance.CLOUDY_DAYLIGHT;
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_TWILIGHT:
                    whiteBalance = Helpers.WhiteBalance.TWILIGHT;
                    break;
                case CameraCharacteristics.CONTROL_AWB_MODE_SHADE:
                    whiteBalance = Helpers.WhiteBalance.SHADE;
                    break;
            }
        }

        return whiteBalance;
    }

    /**
     * Returns the Helpers.AeMode for one of six auto-exposure constants, from OFF through
     * ON_EXTERNAL_FLASH, and null for any other value or below API 21.
     */
    public static Helpers.AeMode aeModeFromInt(int mode) {

        Helpers.AeMode aeMode = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mode == CameraCharacteristics.CONTROL_AE_MODE_OFF) {
                aeMode = Helpers.AeMode.OFF;
            } else if (mode == CameraCharacteristics.CONTROL_AE_MODE_ON) {
                aeMode = Helpers.AeMode.ON;
            } else if (mode == CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH) {
                aeMode = Helpers.AeMode.ON_AUTO_FLASH;
            } else if (mode == CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH) {
                aeMode = Helpers.AeMode.ON_ALWAYS_FLASH;
            } else if (mode == CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE) {
                aeMode = Helpers.AeMode.ON_AUTO_FLASH_REDEYE;
            } else if (mode == CameraCharacteristics.CONTROL_AE_MODE_ON_EXTERNAL_FLASH) {
                aeMode = Helpers.AeMode.ON_EXTERNAL_FLASH;
            }
        }

        return aeMode;
    }

    /**
     * Returns the Helpers.GeMode for the four overall control-mode constants, OFF, AUTO,
     * USE_SCENE_MODE and OFF_KEEP_STATE, and null otherwise.
     */
    public static Helpers.GeMode geModeFromInt(int mode) {

        Helpers.GeMode getMode = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mode == CameraCharacteristics.CONTROL_MODE_OFF) {
                getMode = Helpers.GeMode.OFF;
            } else if (mode == CameraCharacteristics.CONTROL_MODE_AUTO) {
                getMode = Helpers.GeMode.AUTO;
            } else if (mode == CameraCharacteristics.CONTROL_MODE_USE_SCENE_MODE) {
                getMode = Helpers.GeMode.USE_SCENE_MODE;
            } else if (mode == CameraCharacteristics.CONTROL_MODE_OFF_KEEP_STATE) {
                getMode = Helpers.GeMode.OFF_KEEP_STATE;
            }
        }

        return getMode;
    }

    /**
     * Returns the Helpers.OsMode for the optical-stabilisation off and on constants, and null for
     * anything else.
     */
    public static Helpers.OsMode osModeFromInt(int mode) {

        Helpers.OsMode getMode = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mode == CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_OFF) {
                getMode = Helpers.OsMode.OFF;
            } else if (mode == CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                getMode = Helpers.OsMode.ON;
            }
        }

        return getMode;
    }

    /**
     * Returns the Helpers.FdMode for the off, simple and full face-detect constants, and null for
     * anything else.
     */
    public static Helpers.FdMode fdModeFromInt(int mode) {

        Helpers.FdMode getMode = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mode == CameraCharacteristics.STATISTICS_FACE_DETECT_MODE_OFF) {
                getMode = Helpers.FdMode.OFF;
            } else if (mode == CameraCharacteristics.STATISTICS_FACE_DETECT_MODE_SIMPLE) {
                getMode = Helpers.FdMode.SIMPLE;
            } else if (mode == CameraCharacteristics.STATISTICS_FACE_DETECT_MODE_FULL) {
                getMode = Helpers.FdMode.FULL;
            }
        }

        return getMode;
    }

    /**
     * Returns the Helpers.VsMode for the video-stabilisation off and on constants, and null for
     * anything else.
     */
    public static Helpers.VsMode vsModeFromInt(int mode) {

        Helpers.VsMode getMode = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mode == CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_OFF) {
                getMode = Helpers.VsMode.OFF;
            } else if (mode == CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                getMode = Helpers.VsMode.ON;
            }
        }

        return getMode;
    }

    /**
     * Returns the Helpers.Effects value for one of nine colour-effect constants, and null for any
     * other value or below API 21.
     */
    public static Helpers.Effects effectsFromInt(int mode) {

        Helpers.Effects getMode = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (mode) {
                case CameraCharacteristics.CONTROL_EFFECT_MODE_OFF:
                    getMode = Helpers.Effects.OFF;
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_MONO:
                    getMode = Helpers.Effects.MONO;
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_NEGATIVE:
                    getMode = Helpers.Effects.NEGATIVE;
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_SOLARIZE:
                    getMode = Helpers.Effects.SOLARIZE;
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_SEPIA:
                    getMode = Helpers.Effects.SEPIA;
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_POSTERIZE:
                    getMode = Helpers.Effects.POSTERIZE;
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_WHITEBOARD:
                    getMode = Helpers.Effects.WHITEBOARD;
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_BLACKBOARD:
                    getMode = Helpers.Effects.BLACKBOARD;
                    break;
                case CameraCharacteristics.CONTROL_EFFECT_MODE_AQUA:
                    getMode = Helpers.Effects.AQUA;
                    break;
            }
        }

        return getMode;
    }

    /**
     * This is an instance method because it reads string resources. Any level outside the five
     * cases keeps the unknown text; for example, INFO_SUPPORTED_HARDWARE_LEVEL_FULL returns the
     * full-level string.
     */
    private String getHardwareLevel(int mode) {

        String hardwareLevel = getResources().getString(R.string.textUnknown);
        switch (mode) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                hardwareLevel = getResources().getString(R.string.itemCamera_HWLevelLimited);
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                hardwareLevel = getResources().getString(R.string.itemCamera_HWLevelFull);
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                hardwareLevel = getResources().getString(R.string.itemCamera_HWLevelLegacy);
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                hardwareLevel = getResources().getString(R.string.itemCamera_HWLevelL3);
                break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL:
                hardwareLevel = getResources().getString(R.string.itemCamera_HWLevelExternal);
                break;
        }

        return hardwareLevel;
    }

    /* Send data */
    private void sendData(final String subject, final String text, final String fileName) {

        // Serialises the rows currently in the adapter as one "title;content" line each; content
        // built in getTabCameraList can already hold "; " separators, so a line may contain
        // several semicolons. Before the load finishes the list is empty, and so is the text.
        StringBuilder mString = new StringBuilder();
        for (CustomDataStructure mItem: adapter.listItems) {
            mString.append(mItem.getTitle()).append(";").append(mItem.getContent()).append("\n");
        }

        // Whitespace in the file name is replaced with underscores, so "Pixel 7" becomes
        // "Pixel_7".
        Helpers.sendData(mContext, mString, subject, text, fileName.replaceAll("\\s", "_"));
    }

    /* Save Data */
    private void saveData(final String subject, final String text, final String fileName) {

        // The save path runs only on Android 4.4 (API 19) and later; older releases get the
        // no-support toast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StringBuilder mString = new StringBuilder();
            for (CustomDataStructure mItem: adapter.listItems) {
                mString.append(mItem.getTitle()).append(";").append(mItem.getContent()).append("\n");
            }

            // Helpers.saveData returns the Intent to launch; the URI the user picks then arrives
            // in the callback of saveDataActivityResultLauncher.
            Intent intent = Helpers.saveData(mContext, mString, subject, text, fileName.replaceAll("\\s", "_"));
            try {
                // launch throws ActivityNotFoundException when no activity handles the intent; the
                // catch turns that, or any other exception, into the export-error toast.
                saveDataActivityResultLauncher.launch(intent);
            } catch (Exception exception) {
                Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportError) + ".", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportNoSupport) + ".", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the rows off the UI thread: onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs on a worker. As an inner class it holds the fragment and uses its fields
     * directly.
     */
    private class backgroundLoadList extends AsyncTask<Void, Integer, ArrayList<CustomDataStructure>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<CustomDataStructure> doInBackground(Void... voids) {
            // getTabCameraList reads resources through the fragment, which requires the fragment
            // to stay attached while the worker runs.
            return getTabCameraList();
        }

        @Override
        protected void onPostExecute(ArrayList<CustomDataStructure> result) {
            // On the fresh list from onCreateView, retainAll removes nothing and addAll then
            // appends every row in order.
            adapter.listItems.retainAll(result);
            adapter.listItems.addAll(result);
            // Without this notification the ListView keeps drawing the old, empty contents.
            adapter.notifyDataSetChanged();

            mSpinner.setVisibility(View.GONE);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
