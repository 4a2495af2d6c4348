/*
 * Shows every sensor the device reports as a list of title and content rows, and keeps live
 * readings for a fixed set of sensor types up to date while the screen is visible. onCreateView
 * builds an empty adapter, and onStart runs a background task that registers this fragment as
 * listener for those types and builds the rows. onPostExecute hands the rows to the adapter, and
 * onSensorChanged rewrites the matching reading row on each event. onStop and onDestroy cancel the
 * task, and onStop unregisters the listeners. The rows can be turned into semicolon-separated text
 * for sharing or for saving to a user-chosen location.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tab_Sensors extends Fragment implements SensorEventListener {

    /**
     * One log tag for every message written by this class, so all of its Log.d output can be
     * filtered together.
     */
    private static final String TAG = "PhoNetInfo";

    /**
     * Set in onAttach, which runs before onCreate, so onCreate and the background task can already
     * read preferences and services through it.
     */
    private Context mContext;
    /**
     * Created in onCreateView with an empty list; onPostExecute fills it and onSensorChanged edits
     * its listItems in place, then calls notifyDataSetChanged.
     */
    private CustomArrayAdapter adapter;

    /**
     * Kept so that onStop and onDestroy can cancel a load that is still running; a new task is
     * created on every onStart.
     */
    private backgroundLoadList mBackgroundLoadListTask;

    /**
     * Assigned in doInBackground and used by getTabSensorsList, onStop and the listener
     * registration, so it stays null until the first load has started.
     */
    private SensorManager mSensorManager;
    /**
     * Hidden in onCreateView, shown in onPreExecute and hidden again in onPostExecute, so it is
     * visible only while a load is in progress.
     */
    private ProgressBar mSpinner;

    /**
     * Sampling period passed to each registerListener call, read from preferences as text in
     * onCreate; registerListener takes it as microseconds, so the default 1000000 asks for about
     * one update per second.
     */
    private int mSensorDelayCustom;

    // Hold a reference to the {@link ActivityResultLauncher}.
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                                      new ActivityResultCallback<ActivityResult>() {
                                          // Runs when the activity launched by saveData returns;
                                          // it is registered as a field initializer so the
                                          // launcher exists before the fragment is started, which
                                          // the activity-result API requires.
                                          @Override
                                          public void onActivityResult(ActivityResult result) {
                                              Intent resultData = result.getData();
                                              // A cancelled picker or a result without an Intent
                                              // writes nothing; only RESULT_OK together with a
                                              // result Intent goes on.
                                              if ((result.getResultCode() == Activity.RESULT_OK) && (resultData != null))
                                              {
                                                  if (resultData.getData() != null)
                                                  {
                                                      // The chosen location arrives as the result Intent's
                                                      // data URI; the file name and extension given here
                                                      // come from string resources, not from the name
                                                      // built in saveData.
                                                      Helpers.writeFileToUri(mContext,
                                                              resultData.getData(),
                                                              getResources().getString(R.string.export_dialog_fileName),
                                                              getResources().getString(R.string.export_dialog_fileExtension));
                                                  }
                                              }
                                          }
                                      }
            );

    /**
     * Answers the action bar save and send items by showing the trial dialog instead of exporting,
     * and returns true so the click counts as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.menu_action_save) {
            Helpers.showTrialDialog(mContext, getActivity());

            return true;
        }
        else if (id == R.id.menu_action_send) {
            Helpers.showTrialDialog(mContext, getActivity());

            return true;
        }

        // Any other item is left to the base Fragment handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the sampling period before the view exists, so the listeners registered later in
     * onStart use the stored setting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add its items to the action bar so that onOptionsItemSelected
        // receives the save and send clicks.
        setHasOptionsMenu(true);

        // mContext is already set at this point because onAttach runs before onCreate.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        try {
            // The preference holds text, so a value that is not a whole number, such as "fast" or
            // "1.5", makes parseInt throw and the catch below applies.
            mSensorDelayCustom = Integer.parseInt(sharedPref.getString(
                    getResources().getString(R.string.KEY_SP_SETTINGS_SENS_UPDT_INTV),
                    "1000000"));
        }
        catch (Exception e) {
            Log.d(TAG, "Exception in onCreate. Tab_Sensors.java: " + e.toString());
            // Falls back to the same default the preference read uses, one second in microseconds,
            // so a bad stored value never leaves the period at zero.
            mSensorDelayCustom = 1000000;
        }

    }

    /**
     * Starts a fresh load each time the fragment becomes visible, so listeners are registered
     * again after every onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            // An AsyncTask can be executed only once, so a new instance is needed on each start;
            // onCreateView has already run, so the spinner and adapter used by the task exist.
            mBackgroundLoadListTask = new backgroundLoadList();
            mBackgroundLoadListTask.execute();
        } catch (Exception e) {
            Log.d(TAG, "Exception in onStart. Tab_Sensors.java: " + e.toString());
        }
    }

    /**
     * Undoes onStart: without unregistering, the SensorManager would keep delivering events to
     * this fragment while it is not visible.
     */
    @Override
    public void onStop() {

        // mSensorManager is only assigned inside the background task. If the fragment stops before
        // the task has run, this call throws, and the exception is only logged. The task is
        // cancelled first, so that a load still running removes the listeners it registers.
        try {
            if (mBackgroundLoadListTask != null) {
                mBackgroundLoadListTask.cancel(false);
            }
            // Unregister the listener
            mSensorManager.unregisterListener(this);
        }
        catch (Exception e) {
            Log.d(TAG, "Exception in onStop. Tab_Sensors.java: " + e.toString());
        }

        // The base class is called after the listeners are removed, so no sensor event is handled
        // in between.
        super.onStop();
    }

    /**
     * Keeps the host context for the whole attachment, for preferences, resources, the sensor
     * service, Helpers calls and toasts.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Get the context here, for later use
        mContext = context;
    }

    /**
     * Adds nothing to the base behaviour; listeners are not touched here because onStop has
     * already removed them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds an empty list so the screen shows only the spinner area until the background task
     * delivers the rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tab_sensors, container, false);

        // set progress spinner
        mSpinner = rootView.findViewById(R.id.progressBar);
        // Starts hidden; onPreExecute makes it visible once the load begins.
        mSpinner.setVisibility(View.GONE);

        // create the view
        ListView listview = rootView.findViewById(R.id.tabSensorsListView);
        // The adapter starts with an empty ArrayList so that onPostExecute and onSensorChanged can
        // edit its listItems directly.
        adapter = new CustomArrayAdapter(getActivity(),  new ArrayList<>());
        listview.setAdapter(adapter);

        return rootView;
    }

    /**
     * Interrupts a load that is still queued or running, so it does not keep working for a
     * fragment that is going away.
     */
    @Override
    public void onDestroy() {

        if (mBackgroundLoadListTask != null) {
            // A task that has already finished is left alone; only a PENDING or RUNNING task is
            // cancelled, with interruption allowed.
            if (mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED) {
                mBackgroundLoadListTask.cancel(true);
            }
        }

        super.onDestroy();
    }

    /**
     * Finds the reading row for the event's sensor type by its title and replaces it with a new
     * entry whose content holds the formatted values. Reading rows are titled "#<nr> - <actual
     * text>", so a title that ends with the type's actual text is matched. Each matching row is
     * updated, so two sensors of one type both show the latest event. Values are printed with two
     * decimals and a sign where axes apply; for example, an accelerometer event of 0.12, -9.81,
     * 0.05 becomes "x:+0.12 y:-9.81 z:+0.05" followed by the unit text.
     */
    @Override
    public final void onSensorChanged(@NonNull SensorEvent event) {

        // Read once before the loops; replacing rows with set does not change the count, so the
        // bound stays valid.
        int count = adapter.getCount();

        // Many sensors return 3 values, one for each axis.

        try {
            // Movement
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // For these three-axis types values[0..2] are the x, y and z readings; they are
                // copied so that each format call gets the three numbers in order.
                float X = event.values[0];
                float Y = event.values[1];
                float Z = event.values[2];

                // print the values
                for (int i = 0; i < count ; i++) {
                    // The endsWith test relies on getTabSensorsList building reading titles with
                    // the same string resource, so changing either resource text breaks the match.
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_AccelerationActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "x:%1$+.02f y:%2$+.02f z:%3$+.02f %4$s",
                                        X, Y, Z, getResources().getString(R.string.textMeterSeconds))));
                    }
                }
            }

            // This is a separate if rather than an else-if, so an accelerometer event is still
            // compared with the remaining types; it matches none of them and only the
            // accelerometer branch runs.
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                float X = event.values[0];
                float Y = event.values[1];
                float Z = event.values[2];

                // print the values
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_MagneticActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "x:%1$+.02f y:%2$+.02f z:%3$+.02f %4$s",
                                        X, Y, Z, getResources().getString(R.string.textMicroTesla))));
                    }
                }

            } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // For orientation events the three values are shown as azimuth, pitch and roll,
                // and the degree text is appended right after each number through the shared
                // argument %4$s.
                float X = event.values[0];
                float Y = event.values[1];
                float Z = event.values[2];

                // print the values
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_OrientationActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "Azimuth:%1$+.02f%4$s Pitch:%2$+.02f%4$s Roll:%3$+.02f%4$s",
                                        X, Y, Z, getResources().getString(R.string.textDegree))));
                    }
                }


            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                float X = event.values[0];
                float Y = event.values[1];
                float Z = event.values[2];

                // print the values
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_GyroscopeActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "x:%1$+.02f y:%2$+.02f z:%3$+.02f %4$s",
                                        X, Y, Z, getResources().getString(R.string.textRadSeconds))));
                    }
                }
            }
            else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // Light, pressure, proximity, humidity and temperature deliver a single value, so
                // only values[0] is read and formatted without a sign.
                float lux = event.values[0];

                // print the value
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_LightActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "%1$.02f %2$s",
                                        lux, getResources().getString(R.string.textLux))));
                    }
                }
            }
            else if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                float pressure = event.values[0];

                // print the value
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_PressureActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "%1$.02f %2$s",
                                        pressure, getResources().getString(R.string.textHectoPascal))));
                    }
                }
            }
            else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                float proximity = event.values[0];

                // print the value
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_ProximityActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "%1$.02f %2$s",
                                        proximity, getResources().getString(R.string.textCm))));
                    }
                }
            }
            else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                float X = event.values[0];
                float Y = event.values[1];
                float Z = event.values[2];

                // print the values
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_GravityActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "x:%1$+.02f y:%2$+.02f z:%3$+.02f %4$s",
                                        X, Y, Z, getResources().getString(R.string.textMeterSeconds))));
                    }
                }
            }
            else if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                float X = event.values[0];
                float Y = event.values[1];
                float Z = event.values[2];

                // print the values
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_LinAccelerationActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "x:%1$+.02f y:%2$+.02f z:%3$+.02f %4$s",
                                        X, Y, Z, getResources().getString(R.string.textMeterSeconds))));
                    }
                }
            }
            else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                float X = event.values[0];
                float Y = event.values[1];
                float Z = event.values[2];

                // The rotation vector needs five values here: x, y and z scaled by sin(θ/2), then
                // cos(θ/2) and an accuracy value. If an event carries fewer, the index access
                // throws, the catch logs it and the row keeps its previous text.
                float cos = event.values[3];
                float acc = event.values[4];

                // print the values
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_RotationActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "x:%1$+.02f*sin(\u03b8/2) y:%2$+.02f*sin(\u03b8/2) z:%3$+.02f*sin(\u03b8/2) cos(\u03b8/2):%4$+.02f acc.:%5$+.02f rad",
                                        X, Y, Z, cos, acc)));
                    }
                }
            }
            else if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
                float humidity = event.values[0];

                // print the value
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_HumidityActual))) {
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "%1$.02f %2$s",
                                        humidity, getResources().getString(R.string.textPercent))));
                    }
                }
            }
            else if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                // TYPE_TEMPERATURE rows share this title in getTabSensorsList, so an ambient
                // temperature event fills those rows as well.
                float temp = event.values[0];

                // print the values
                for (int i = 0; i < count ; i++) {
                    if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_TemperatureActual))) {
                        // Shows Celsius and Fahrenheit together; Fahrenheit is 9·t/5 + 32, so
                        // 25.00 °C prints as 25.00 followed by 77.00, because 9·25/5 = 45 and 45 +
                        // 32 = 77.
                        adapter.listItems.set(i, new CustomDataStructure(
                                adapter.listItems.get(i).getTitle(),
                                String.format(Locale.getDefault(), "%1$.02f %2$s/%3$.02f %4$s",
                                        temp, getResources().getString(R.string.textDegreeCelsius),
                                        (9.0f * temp / 5.0f + 32.0f), getResources().getString(R.string.textDegreeFahrenheit))));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading or formatting the event is only logged, so one bad event
            // does not stop later updates.
            Log.d(TAG, "Exception in onSensorChanged. Tab_Sensors.java: " + e.toString());
        }

        // Runs on every event, even when no row matched, so the list is redrawn with whatever rows
        // were replaced above.
        adapter.notifyDataSetChanged();
    }

    /**
     * Lists all sensors of the device with name, version, vendor, power and resolution.
     * Sensors with live values get an additional entry that is filled in by onSensorChanged.
     *
     * @return List of {@link CustomDataStructure} for the {@link CustomArrayAdapter} to the user
     */
    private ArrayList<CustomDataStructure> getTabSensorsList () {
        // ListView items will be here like {"Title", "Content"}
        // The entries are indicated by # <nr> - <title>

        String title = "";
        // The values are reused across loop passes; actual is not reset, but it is read only when
        // isAvailable is true, and every case that sets isAvailable also sets actual.
        String content = "";
        String actual = "";

        int nr = 0;
        boolean isAvailable;

        // Collects all rows in a new list, and onPostExecute hands them to the adapter; rows added
        // before a failure stay and the exception row is appended after them.
        ArrayList<CustomDataStructure> listItems = new ArrayList<>();


        try {

            // If getSystemService returned null in doInBackground, this call throws, and the catch
            // leaves a single exception row as the result.
            List<Sensor> mSensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);

            for(Sensor s : mSensorList) {
                // Numbering starts at 1 and is shared by all rows of one sensor, so the first
                // sensor yields "#1 - …" for its name, vendor and reading rows.
                nr++;
                // Reset per sensor so that only the types handled in onSensorChanged get a reading
                // row; every other type gets only its name and vendor rows.
                isAvailable = false;
                // Chooses the three string resources for the sensor's type; the cases that set
                // isAvailable match the sensor types that doInBackground registers for, plus
                // TYPE_TEMPERATURE.
                switch (s.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_AccelerationName);
                        content = getResources().getString(R.string.itemSensors_AccelerationVendor);
                        actual = getResources().getString(R.string.itemSensors_AccelerationActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_AccelerationUncalibName);
                        content = getResources().getString(R.string.itemSensors_AccelerationUncalibVendor);

                        break;
                    case Sensor.TYPE_GRAVITY:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_GravityName);
                        content = getResources().getString(R.string.itemSensors_GravityVendor);
                        actual = getResources().getString(R.string.itemSensors_GravityActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_GyroscopeName);
                        content = getResources().getString(R.string.itemSensors_GyroscopeVendor);
                        actual = getResources().getString(R.string.itemSensors_GyroscopeActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_GyroscopeUncalibName);
                        content = getResources().getString(R.string.itemSensors_GyroscopeUncalibVendor);

                        break;
                    case Sensor.TYPE_GAME_ROTATION_VECTOR:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_GameRotationName);
                        content = getResources().getString(R.string.itemSensors_GameRotationVendor);

                        break;
                    case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_GeoMagRotName);
                        content = getResources().getString(R.string.itemSensors_GeoMagRotVendor);

                        break;
                    case Sensor.TYPE_HEART_BEAT:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_HeartBeatName);
                        content = getResources().getString(R.string.itemSensors_HeartBeatVendor);

                        break;
                    case Sensor.TYPE_HEART_RATE:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_HeartRateName);
                        content = getResources().getString(R.string.itemSensors_HeartRateVendor);

                        break;
                    case Sensor.TYPE_LIGHT:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_LightName);
                        content = getResources().getString(R.string.itemSensors_LightVendor);
                        actual = getResources().getString(R.string.itemSensors_LightActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_LINEAR_ACCELERATION:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_LinAccelerationName);
                        content = getResources().getString(R.string.itemSensors_LinAccelerationVendor);
                        actual = getResources().getString(R.string.itemSensors_LinAccelerationActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_OffBodyDetectName);
                        content = getResources().getString(R.string.itemSensors_OffBodyDetectVendor);

                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_MagneticName);
                        content = getResources().getString(R.string.itemSensors_MagneticVendor);
                        actual = getResources().getString(R.string.itemSensors_MagneticActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_MagneticUncalibName);
                        content = getResources().getString(R.string.itemSensors_MagneticUncalibVendor);

                        break;
                    case Sensor.TYPE_MOTION_DETECT:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_MotionDetectName);
                        content = getResources().getString(R.string.itemSensors_MotionDetectVendor);

                        break;
                    case Sensor.TYPE_ORIENTATION:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_OrientationName);
                        content = getResources().getString(R.string.itemSensors_OrientationVendor);
                        actual = getResources().getString(R.string.itemSensors_OrientationActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_POSE_6DOF:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_Pose6DOFName);
                        content = getResources().getString(R.string.itemSensors_Pose6DOFVendor);

                        break;
                    case Sensor.TYPE_PRESSURE:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_PressureName);
                        content = getResources().getString(R.string.itemSensors_PressureVendor);
                        actual = getResources().getString(R.string.itemSensors_PressureActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_PROXIMITY:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_ProximityName);
                        content = getResources().getString(R.string.itemSensors_ProximityVendor);
                        actual = getResources().getString(R.string.itemSensors_ProximityActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_RELATIVE_HUMIDITY:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_HumidityName);
                        content = getResources().getString(R.string.itemSensors_HumidityVendor);
                        actual = getResources().getString(R.string.itemSensors_HumidityActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_ROTATION_VECTOR:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_RotationName);
                        content = getResources().getString(R.string.itemSensors_RotationVendor);
                        actual = getResources().getString(R.string.itemSensors_RotationActual);

                        isAvailable = true;
                        break;
                    case Sensor.TYPE_SIGNIFICANT_MOTION:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_SignificantMotionName);
                        content = getResources().getString(R.string.itemSensors_SignificantMotionVendor);

                        break;
                    case Sensor.TYPE_STATIONARY_DETECT:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_StatDetectName);
                        content = getResources().getString(R.string.itemSensors_StatDetectVendor);

                        break;
                    case Sensor.TYPE_STEP_COUNTER:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_StepCounterName);
                        content = getResources().getString(R.string.itemSensors_StepCounterVendor);

                        break;
                    case Sensor.TYPE_STEP_DETECTOR:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_StepDetectorName);
                        content = getResources().getString(R.string.itemSensors_StepDetectorVendor);

                        break;
                    case Sensor.TYPE_HINGE_ANGLE:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_HingeAngleName);
                        content = getResources().getString(R.string.itemSensors_HingeAngleVendor);

                        break;
                    // TYPE_TEMPERATURE shares the ambient temperature texts, so its reading row is
                    // filled by ambient temperature events rather than by a listener of its own.
                    case Sensor.TYPE_TEMPERATURE:   // deprecated
                    case Sensor.TYPE_AMBIENT_TEMPERATURE:
                        // List entry 1
                        title = getResources().getString(R.string.itemSensors_TemperatureName);
                        content = getResources().getString(R.string.itemSensors_TemperatureVendor);
                        actual = getResources().getString(R.string.itemSensors_TemperatureActual);

                        isAvailable = true;
                        break;
                    // Types without their own case, such as vendor-specific sensors, still get
                    // name and vendor rows under the undefined title texts.
                    default:
                        // List entry 1
                        title = getResources().getString(R.string.textUndefined);
                        content = getResources().getString(R.string.itemSensors_UndefinedVendor);

                        break;
                } // end of the switch to get the sensor name


                // create the List Items

                // List entry 1
                listItems.add(new CustomDataStructure(
                        String.format(Locale.getDefault(), "#%1$d - %2$s", nr, title),
                        String.format(Locale.getDefault(), "%1$s V%2$d", s.getName(), s.getVersion())));

                // List entry 2
                listItems.add(new CustomDataStructure(
                        String.format(Locale.getDefault(), "#%1$d - %2$s", nr, content),
                        String.format(Locale.getDefault(), "%1$s/%2$.02f %3$s/%4$.02E",
                                s.getVendor(),
                                s.getPower(), getResources().getString(R.string.textMAmp),
                                s.getResolution())));

                // List entry 3
                if (isAvailable) {
                    // The reading row starts with the no-data text and is replaced on the first
                    // matching sensor event, so a sensor that never reports keeps that text.
                    listItems.add(new CustomDataStructure(
                            String.format(Locale.getDefault(), "#%1$d - %2$s", nr, actual),
                            getResources().getString(R.string.textNoData)));
                }

            }

        } catch (Exception e) {
            // The exception text becomes a visible row instead of the list failing silently; rows
            // built before the failure come before it.
            listItems.add(new CustomDataStructure("Sensor Status Exception", e.toString()));
        }

        // With no sensors and no failure the list is empty and the screen shows no rows.
        return listItems;
    }

    /**
     * Turns the rows currently in the adapter, including the latest live readings, into one line
     * per row of "title;content" and hands it to Helpers.sendData.
     */
    private void sendData(String subject, String text, String fileName) {
        StringBuilder listToCsv = new StringBuilder();

        // For example, a row "#1 - Accelerometer" with content "BMI160 V1" becomes the line "#1 -
        // Accelerometer;BMI160 V1" followed by a newline.
        for (CustomDataStructure item : adapter.listItems) {
            listToCsv.append(item.getTitle()).append(";").append(item.getContent()).append("\n");
        }

        // Whitespace in the file name becomes underscores, so "Sensor List" turns into
        // "Sensor_List".
        Helpers.sendData(mContext, listToCsv, subject, text, fileName.replaceAll("\\s", "_"));
    }

    /**
     * Builds the same semicolon-separated text as sendData, gets an Intent from Helpers.saveData
     * and launches it; the callback registered in the launcher field does the actual write once a
     * target is chosen.
     */
    private void saveData(String subject, String text, String fileName) {
        // Below KITKAT no save is attempted and the user only sees the no-support toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                StringBuilder listToCsv = new StringBuilder();

                for (CustomDataStructure item : adapter.listItems) {
                    listToCsv.append(item.getTitle()).append(";").append(item.getContent()).append("\n");
                }

                // The file name gets the same whitespace-to-underscore replacement as in sendData.
                Intent intent = Helpers.saveData(mContext, listToCsv, subject, text, fileName.replaceAll("\\s", "_"));
                try {
                    // The result comes back later through the launcher's callback, not here, so
                    // this method returns right after launching.
                    saveDataActivityResultLauncher.launch(intent);
                } catch (Exception e) {
                    // A launch failure is shown to the user as a toast instead of being logged;
                    // the application context is used for the toast.
                    Toast.makeText(mContext.getApplicationContext(),  getResources().getString(R.string.textDataExportError) +
                                "." , Toast.LENGTH_LONG).show();
                }

        } else {
            // The appended "." completes the resource text into a sentence, as in the error toast
            // above.
            Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportNoSupport) + "." ,
                    Toast.LENGTH_LONG).show();
        }
    }

    // Do nothing
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Does the slow work off the UI thread: doInBackground registers the listeners and builds the
     * rows, then onPostExecute, on the UI thread, moves the rows into the adapter and hides the
     * spinner.
     */
    private class backgroundLoadList extends AsyncTask<Void, Integer, ArrayList<CustomDataStructure>> {
        /**
         * Runs on the UI thread before doInBackground, so the spinner is visible while the list is
         * built.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            // Start spinner
            mSpinner.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a worker thread; it assigns mSensorManager, registers the listeners and then
         * builds the rows, so the reading rows exist only after registration.
         */
        protected ArrayList<CustomDataStructure> doInBackground(Void... params) {

            // Start the sensor event listener
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

            // Without a SensorManager no listener is registered, and getTabSensorsList still runs
            // and reports the failure as a row.
            if (mSensorManager != null) {
                // getDefaultSensor returns null when the device has no sensor of that type, so
                // each registration below is guarded by a null check.
                Sensor LSM6DSRAac = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                Sensor AK09916Mag = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                Sensor OrientationSens = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                Sensor LSM6DSRGyro = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                Sensor AL3XX3Light = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                Sensor BMP280Press = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                Sensor AL3XX3Prox = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                Sensor LSM6GravAcc = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                Sensor LSM6LinAcc = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                Sensor RotationVec = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

                Sensor HumidityDef = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                Sensor TemperatDef = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);


                // register the listeners
                if (LSM6DSRAac != null) mSensorManager.registerListener(Tab_Sensors.this, LSM6DSRAac, mSensorDelayCustom);
                if (AK09916Mag != null) mSensorManager.registerListener(Tab_Sensors.this, AK09916Mag, mSensorDelayCustom);
                if (OrientationSens != null) mSensorManager.registerListener(Tab_Sensors.this, OrientationSens, mSensorDelayCustom);
                if (LSM6DSRGyro != null) mSensorManager.registerListener(Tab_Sensors.this, LSM6DSRGyro, mSensorDelayCustom);
                if (AL3XX3Light != null) mSensorManager.registerListener(Tab_Sensors.this, AL3XX3Light, mSensorDelayCustom);
                if (BMP280Press != null) mSensorManager.registerListener(Tab_Sensors.this, BMP280Press, mSensorDelayCustom);
                if (AL3XX3Prox != null) mSensorManager.registerListener(Tab_Sensors.this, AL3XX3Prox, mSensorDelayCustom);
                if (LSM6GravAcc != null) mSensorManager.registerListener(Tab_Sensors.this, LSM6GravAcc, mSensorDelayCustom);
                if (LSM6LinAcc != null) mSensorManager.registerListener(Tab_Sensors.this, LSM6LinAcc, mSensorDelayCustom);
                if (RotationVec != null) mSensorManager.registerListener(Tab_Sensors.this, RotationVec, mSensorDelayCustom);

                if (HumidityDef != null) mSensorManager.registerListener(Tab_Sensors.this, HumidityDef, mSensorDelayCustom);
                if (TemperatDef != null) mSensorManager.registerListener(Tab_Sensors.this, TemperatDef, mSensorDelayCustom);

                // A load that onStop cancelled before this check removes its own listeners again;
                // one cancelled after it had registered them before onStop unregisters.
                if (isCancelled()) mSensorManager.unregisterListener(Tab_Sensors.this);
            }

            // Builds the rows after registration; events that arrive before onPostExecute find no
            // matching rows in the still empty adapter and change nothing.
            return getTabSensorsList();
        }

        /**
         * Only passes the values to the base class; doInBackground does not publish progress.
         */
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread with the rows from getTabSensorsList; the adapter's list is edited
         * in place because the adapter was given that list in onCreateView.
         */
        protected void onPostExecute(ArrayList<CustomDataStructure> result) {

            // retainAll keeps only the entries that CustomDataStructure's equals finds in result,
            // and removes every other entry.
            adapter.listItems.retainAll(result);
            // The new rows are appended after whatever retainAll kept.
            adapter.listItems.addAll(result);

            // Redraws the list once, after both list changes, so the user never sees the rows half
            // replaced.
            adapter.notifyDataSetChanged();

            // Stop spinner
            mSpinner.setVisibility(View.GONE);

            super.onPostExecute(result);
        }
    }
}
