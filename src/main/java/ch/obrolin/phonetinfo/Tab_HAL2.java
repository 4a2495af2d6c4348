package ch.obrolin.phonetinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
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
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class Tab_HAL2 extends Fragment {

    private final static String TAG = "PhoNetInfo";

    private CustomArrayAdapter adapter;
    private Context mContext;
    private ProgressBar mSpinner;

    private backgroundUpdateList mBackgroundUpdateListTask;
    private backgroundLoadList mBackgroundLoadListTask;
    private final Handler mUpdateListHandler = new Handler();
    private int mThermalDelayCustom;

    private PowerManager mPowerManager;
    private PowerManager.OnThermalStatusChangedListener mThermalStatusListener;

    private final Runnable mUpdateListRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mBackgroundUpdateListTask = new backgroundUpdateList();
                mBackgroundUpdateListTask.execute();
            } catch (Exception e) {
                Log.d(TAG, "Exception in mUpdateListRunnable. Tab_HAL2.java: " + e.toString());
            }
            // Rescheduling sits outside the try, so a failed start of the update task never stops
            // the periodic loop. The delay is in milliseconds, e.g. the default 60000 refreshes
            // once a minute.
            mUpdateListHandler.postDelayed(mUpdateListRunnable, mThermalDelayCustom);
        }
    };

    // callback handler for saving data to the chosen location
    final ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent resultData = result.getData();
                    if ((result.getResultCode() == Activity.RESULT_OK) && (resultData != null) && (resultData.getData() != null)) {
                        Helpers.writeFileToUri(mContext, resultData.getData(), getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));
                    }
                }
            });

    // handler for menu "action" buttons
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_action_save) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        } else if (id == R.id.menu_action_send) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            // The preference is stored as a string, so a non-numeric or missing value is caught
            // below and falls back to 60000 ms. mContext is already set here because onAttach runs
            // before onCreate.
            mThermalDelayCustom = Integer.parseInt(prefs.getString(getResources().getString(R.string.KEY_SP_SETTINGS_THERMAL_UPDT_INTV), "60000"));
        } catch (Exception e) {
            Log.d(TAG, "Exception in onCreate. Tab_HAL2.java: " + e.toString());
            mThermalDelayCustom = 60000;
        }


    }

    // manage own runnable with adjustable run time
    @Override
    public void onStart() {
        super.onStart();
        // This posts with no delay, so the first refresh starts at once and then repeats every
        // mThermalDelayCustom ms until onStop removes the callback.
        mUpdateListHandler.post(mUpdateListRunnable);
    }

    @Override
    public void onStop() {
        try {
            // remove power manager listener
            removeThermalStatusListener();
            // Removing the pending runnable keeps a later onStart from adding a second periodic
            // loop on top of the first one.
            mUpdateListHandler.removeCallbacks(mUpdateListRunnable);
            // Both tasks are cancelled so that no result is delivered to the adapter while the
            // fragment is stopped. Tasks that have already finished are left alone.
            if ((mBackgroundUpdateListTask != null) && (mBackgroundUpdateListTask.getStatus() != AsyncTask.Status.FINISHED)) {
                mBackgroundUpdateListTask.cancel(true);
            }
            if ((mBackgroundLoadListTask != null) && (mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED)) {
                mBackgroundLoadListTask.cancel(true);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception in onStop. Tab_HAL2.java: " + e.toString());
        }

        super.onStop();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The load task can still be running if onStop was skipped or did not cancel it, so it is
        // cancelled again before destruction.
        if ((mBackgroundLoadListTask != null) && (mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED)) {
            mBackgroundLoadListTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // get tab layout for "HAL II" tab
        View rootView = inflater.inflate(R.layout.tab_hal2, container, false);

        // define and prepare spinner as progress indicator during data collection
        mSpinner = rootView.findViewById(R.id.progressBar);
        mSpinner.setVisibility(View.GONE);

        // get instance of list item from tabs layout
        ListView tabHal2ListView = rootView.findViewById(R.id.tabHal2ListView);

        // define and add instance of new adapter (this is where the data is provided to the list for the tab)
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());

        // connect (still empty) adapter with the list
        tabHal2ListView.setAdapter(adapter);

        // define load list task
        mBackgroundLoadListTask = new backgroundLoadList();
        // The first fill runs off the UI thread because it reads many sysfs files. The spinner is
        // shown by this task's onPreExecute.
        mBackgroundLoadListTask.execute();

        // return layout of the tab to caller
        return rootView;
    }

    // get data for tab list
    private ArrayList<CustomDataStructure> getTabHal2List() {

        ArrayList<CustomDataStructure> mTabHal2List = new ArrayList<>();

        try {

            // add thermal status if available
            if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) && (mPowerManager != null)) {
                // This row's title is the key that the thermal status listener searches for when
                // it replaces the value in place.
                mTabHal2List.add(new CustomDataStructure(getResources().getString(R.string.itemHal2_ThermalStatus), getThermalStatusString(mPowerManager.getCurrentThermalStatus())));
            }

            // get all available thermal zones
            File[] mThermalZones = getThermalZones();

            // if there are thermal zones present then create list with thermal data, else just show "not available"
            if ((mThermalZones != null) && (mThermalZones.length > 0)) {
                // The zone number shown is i+1, the position in the listFiles result, and not the
                // numeric suffix of the folder name. The order of listFiles is not guaranteed.
                for (int i = 0; i < mThermalZones.length; i++) {

                    // Each zone folder is expected to hold temp, type and trip points 0 to 2. A
                    // missing file still yields a row, and a non-numeric value shows as "-".
                    String strThermalZoneTemp = mThermalZones[i].getAbsolutePath() + "/temp";
                    String strThermalZoneType = mThermalZones[i].getAbsolutePath() + "/type";
                    String strThermalZoneTripPointT0 = mThermalZones[i].getAbsolutePath() + "/trip_point_0_temp";
                    String strThermalZoneTripPointY0 = mThermalZones[i].getAbsolutePath() + "/trip_point_0_type";
                    String strThermalZoneTripPointT1 = mThermalZones[i].getAbsolutePath() + "/trip_point_1_temp";
                    String strThermalZoneTripPointY1 = mThermalZones[i].getAbsolutePath() + "/trip_point_1_type";
                    String strThermalZoneTripPointT2 = mThermalZones[i].getAbsolutePath() + "/trip_point_2_temp";
                    String strThermalZoneTripPointY2 = mThermalZones[i].getAbsolutePath() + "/trip_point_2_type";

                    // get data depending on feature
                    String strTemp = Helpers.removeLineBreaks(Helpers.cmdCat(strThermalZoneTemp));
                    String strType = Helpers.removeLineBreaks(Helpers.cmdCat(strThermalZoneType));
                    String strTripPointTemp0 = Helpers.removeLineBreaks(Helpers.cmdCat(strThermalZoneTripPointT0));
                    String strTripPointType0 = Helpers.removeLineBreaks(Helpers.cmdCat(strThermalZoneTripPointY0));
                    String strTripPointTemp1 = Helpers.removeLineBreaks(Helpers.cmdCat(strThermalZoneTripPointT1));
                    String strTripPointType1 = Helpers.removeLineBreaks(Helpers.cmdCat(strThermalZoneTripPointY1));
                    String strTripPointTemp2 = Helpers.removeLineBreaks(Helpers.cmdCat(strThermalZoneTripPointT2));
                    String strTripPointType2 = Helpers.removeLineBreaks(Helpers.cmdCat(strThermalZoneTripPointY2));

                    // add new temperature sensor to list
                    mTabHal2List.add(new CustomDataStructure(String.format(Locale.getDefault(), "%1$s %2$d - %3$s", getResources().getString(R.string.itemHal2_ThermalZone), i+1, getResources().getString(R.string.itemHal2_TempActTrip)), String.format(Locale.getDefault(), "%1$s (%2$s%3$s/%4$s%5$s); %6$s (%7$s%8$s/%9$s%10$s); %11$s (%12$s%13$s/%14$s%15$s); %16$s (%17$s%18$s/%19$s%20$s)",
                            strType, checkTempValidity(strTemp)[0], getResources().getString(R.string.textDegreeCelsius), checkTempValidity(strTemp)[1], getResources().getString(R.string.textDegreeFahrenheit),
                            strTripPointType0, checkTempValidity(strTripPointTemp0)[0], getResources().getString(R.string.textDegreeCelsius), checkTempValidity(strTripPointTemp0)[1], getResources().getString(R.string.textDegreeFahrenheit),
                            strTripPointType1, checkTempValidity(strTripPointTemp1)[0], getResources().getString(R.string.textDegreeCelsius), checkTempValidity(strTripPointTemp1)[1], getResources().getString(R.string.textDegreeFahrenheit),
                            strTripPointType2, checkTempValidity(strTripPointTemp2)[0], getResources().getString(R.string.textDegreeCelsius), checkTempValidity(strTripPointTemp2)[1], getResources().getString(R.string.textDegreeFahrenheit))));
                }
            } else {
                // This also covers a null array, which listFiles returns when /sys/class/thermal
                // is missing or cannot be read.
                mTabHal2List.add(new CustomDataStructure(getResources().getString(R.string.itemHal2_ThermalZones), getResources().getString(R.string.textNotAvailable)));
            }
        } catch (Exception e) {
            // Any failure ends the scan, but the rows collected so far are kept and an error row
            // is appended.
            mTabHal2List.add(new CustomDataStructure("Thermal Status Exception", e.toString()));
        }

        return mTabHal2List;
    }

    /**
     * The thermal status listener exists only on API 29 (Q) and later, so removal is guarded the
     * same way as registration. Removing a listener that is not added throws, so it is removed
     * only once it is set, and is then dropped.
     */
    private void removeThermalStatusListener() {
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) && (mPowerManager != null) && (mThermalStatusListener != null)) {
            mPowerManager.removeThermalStatusListener(mThermalStatusListener);
            mThermalStatusListener = null;
        }
    }

    // get all thermal zones available and return them as list of files
    private File [] getThermalZones() {
        // define folder with thermal information
        final String mThermalFolder = "/sys/class/thermal/";

        // create a file filter with regex to get only thermal zone folders and no other sub folders, then add list of thermal zones to a list
        class ThermalZoneFilter implements FileFilter {
            @Override
            public boolean accept(File pathName) {
                String tempThermalZoneName = pathName.getName();
                // The regex must match the whole name, so only folders like thermal_zone0 or
                // thermal_zone12 pass. Cooling device entries in the same folder are excluded.
                String regex = "thermal_zone[0-9]+";

                if (Pattern.matches(regex, tempThermalZoneName)) {
                    return true;
                }
                return false;
            }
        }

        // get all available thermal zones
        return new File(mThermalFolder).listFiles(new ThermalZoneFilter());
    }

    // checks if supplied string contains a numeric value and returns the temp value in C and F as strings (scaled by its range), otherwise "-"
    private static String[] checkTempValidity(String inputTemp) {
        // Both entries stay "-" when the input is not numeric or parsing fails.
        String[] outputTemp = { "-", "-" };

        try {
            if (Helpers.isNumeric(inputTemp)) {
                float mInputTemp = Float.parseFloat(inputTemp);
                // The raw value's magnitude picks its unit. For example, 45 gives 45.0 °C / 113.0
                // °F, 450 is read as tenths and gives the same result, and 45000 is read as
                // thousandths and also gives 45.0 °C / 113.0 °F.
                if ((mInputTemp >= -20) && (mInputTemp <= 200)) {
                    // valid, means temperature is already in 1 °C unit
                    outputTemp[0] = String.format(Locale.getDefault(), "%1$.01f", mInputTemp);
                    // °F = °C × 9 / 5 + 32. For example, 45.0 °C gives 113.0 °F.
                    outputTemp[1] = String.format(Locale.getDefault(), "%1$.01f", (mInputTemp * 9 / 5 + 32));
                } else if ((mInputTemp >= 201) && (mInputTemp <= 2000)) {
                    // divide by 10 (assuming unit in 0.1 °C)
                    outputTemp[0] = String.format(Locale.getDefault(), "%1$.01f", mInputTemp/10);
                    outputTemp[1] = String.format(Locale.getDefault(), "%1$.01f", (mInputTemp/10 * 9 / 5 + 32));
                } else {
                    // divide by 1000 (assuming unit in 0.001 °C)
                    outputTemp[0] = String.format(Locale.getDefault(), "%1$.01f", mInputTemp/1000);
                    // Every value outside the two ranges above lands here, including values below
                    // -20 such as -25000 (-25.0 °C) and non-integers between 200 and 201.
                    outputTemp[1] = String.format(Locale.getDefault(), "%1$.01f", (mInputTemp/1000 * 9 / 5 + 32));
                }
            }
        } catch (Exception ignored) {
        }
        return outputTemp;
    }

    // convert thermal status into string
    private String getThermalStatusString(int status) {
        // Status codes not listed below, and any added in later API levels, are shown as unknown.
        String strCurrentThermalStatus = getResources().getString(R.string.textUnknown);

        switch (status) {
            case PowerManager.THERMAL_STATUS_NONE:
                strCurrentThermalStatus = getResources().getString(R.string.itemHal2_ThermalStatusNone);  // device is not in any thermal throttling state
                break;
            case PowerManager.THERMAL_STATUS_LIGHT:
                strCurrentThermalStatus = getResources().getString(R.string.itemHal2_ThermalStatusLight);  // device is in a light thermal throttling state
                break;
            case PowerManager.THERMAL_STATUS_MODERATE:
                strCurrentThermalStatus = getResources().getString(R.string.itemHal2_ThermalStatusModerate);  // device is in a moderate thermal throttling state
                break;
            case PowerManager.THERMAL_STATUS_SEVERE:
                strCurrentThermalStatus = getResources().getString(R.string.itemHal2_ThermalStatusSevere);  // device is in a severe thermal throttling state
                break;
            case PowerManager.THERMAL_STATUS_CRITICAL:
                strCurrentThermalStatus = getResources().getString(R.string.itemHal2_ThermalStatusCritical);  // device has reached a critical thermal threshold
                break;
            case PowerManager.THERMAL_STATUS_EMERGENCY:
                strCurrentThermalStatus = getResources().getString(R.string.itemHal2_ThermalStatusEmergency);  // device can not continue to operate without the risk of equipment failure
                break;
            case PowerManager.THERMAL_STATUS_SHUTDOWN:
                strCurrentThermalStatus = getResources().getString(R.string.itemHal2_ThermalStatusShutdown);  // device is about to shut down and is no longer functional
                break;
            default:
                break;
        }

        return strCurrentThermalStatus;
    }

    // function to send data
    private void sendData(String subjectStr, String messageStr, String fileNameStr) {
        // convert items from list to string
        StringBuilder strData = new StringBuilder();
        // The export format has one line per row, written as title;content. A semicolon inside
        // either field is not escaped.
        for (CustomDataStructure temp : adapter.listItems) {
            strData.append(temp.getTitle()).append(";").append(temp.getContent()).append("\n");
        }
        // use helper function to send data
        Helpers.sendData(mContext, strData, subjectStr, messageStr, fileNameStr.replaceAll("\\s", "_"));
    }

    // function to save data
    private void saveData(String subjectStr, String messageStr, String fileNameStr) {
        // API 19 is required for the document-based save flow that this intent is launched with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // convert items from list to string
            StringBuilder strData = new StringBuilder();
            for (CustomDataStructure temp : adapter.listItems) {
                strData.append(temp.getTitle()).append(";").append(temp.getContent()).append("\n");
            }

            // use helper function to create an intent for data save and launch it via the pre-defined callback handler
            Intent intent = Helpers.saveData(mContext, strData, subjectStr, messageStr, fileNameStr.replaceAll("\\s", "_"));
            try {
                // The result arrives in saveDataActivityResultLauncher, which writes the file only
                // on RESULT_OK with a non-null URI.
                saveDataActivityResultLauncher.launch(intent);
            } catch (Exception ignore) {
                Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportError) + ".", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportNoSupport) + ".", Toast.LENGTH_LONG).show();
        }
    }

    // background task to update (repeatedly) the content of the list view in this fragment
    @SuppressLint("StaticFieldLeak")
    private class backgroundUpdateList extends AsyncTask<Void, Integer, ArrayList<CustomDataStructure>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<CustomDataStructure> doInBackground(Void... voids) {
            // get tab lists and return it
            return getTabHal2List();
        }

        @Override
        protected void onPostExecute(ArrayList<CustomDataStructure> result) {
            // fill result in adapter and update list view
            adapter.listItems.retainAll(result);
            // retainAll runs before addAll, so existing rows not equal to any new row are dropped
            // before the fresh rows are appended. The adapter's own list is changed, so
            // notifyDataSetChanged is needed to redraw.
            adapter.listItems.addAll(result);
            adapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    // background task to load (first time) content for the list view in this fragment, show spinner during loading
    @SuppressLint("StaticFieldLeak")
    private class backgroundLoadList extends AsyncTask<Void, Integer, ArrayList<CustomDataStructure>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show spinner as progress indicator
            mSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<CustomDataStructure> doInBackground(Void... voids) {
            // The listener is registered only while the first load runs, and onStop removes it. On
            // API levels below Q, mPowerManager stays null, so no thermal status row is added.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // add a listener to mPowerManager
                mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                if (mPowerManager != null) {
                    // define (once) an OnThermalStatusChangedListener for PowerManager
                    mThermalStatusListener = new PowerManager.OnThermalStatusChangedListener() {
                        @RequiresApi(api = Build.VERSION_CODES.Q)
                        @Override
                        public void onThermalStatusChanged(int status) {
                            // use listener to update thermal status directly in the list if it is changed by the system
                            try {
                                // The callback finds the status row by its title and changes only
                                // that row, so it does not need a full list reload.
                                int mCustomArrayAdapterNumOfItems = adapter.getCount();
                                for (int i = 0; i < mCustomArrayAdapterNumOfItems; i++) {
                                    if (adapter.listItems.get(i).getTitle().contentEquals(getResources().getString(R.string.itemHal2_ThermalStatus))) {
                                        adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), getThermalStatusString(status)));
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "Exception in onThermalStatusChanged. Tab_HAL2.java: " + e.toString());
                            }
                        }
                    };
                    // add listener
                    mPowerManager.addThermalStatusListener(mThermalStatusListener);
                }
            }
            // get tab lists and return it
            return getTabHal2List();
        }

        @Override
        protected void onPostExecute(ArrayList<CustomDataStructure> result) {
            // fill result in adapter and update list view
            adapter.listItems.retainAll(result);
            adapter.listItems.addAll(result);
            adapter.notifyDataSetChanged();
            // hide spinner as progress indicator
            mSpinner.setVisibility(View.GONE);

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Stopped during the load, so onPostExecute does not run: a listener that the load
            // added after onStop is removed here, and the spinner is hidden.
            removeThermalStatusListener();
            mSpinner.setVisibility(View.GONE);
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
