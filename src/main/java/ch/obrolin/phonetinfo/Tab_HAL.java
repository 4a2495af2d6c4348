/*
 * Shows the device's CPU and SoC details as title and content rows in a list, and keeps the
 * per-core frequency rows current while the fragment is started. onCreateView starts a background
 * load that builds the rows through getTabHalList, which reads sysfs, /proc/cpuinfo and Build
 * fields. From onStart until onStop, a handler reruns a small update task every
 * mCpuFreqDelayCustom milliseconds. Both tasks share the adapter's row list and change it only in
 * onPostExecute. The update task finds core rows by their title text, so it needs the load to have
 * created them. Core readings come from readCpuFreqNow as one "/"-joined string, in the core order
 * that getCPUs returns.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

public class Tab_HAL extends Fragment {

    /* *************************************************************************************************
     ** ************************************************************************** variables global  **
     ** ********************************************************************************************* */

    private static final String TAG = "PhoNetInfo";

    /**
     * Set in onAttach, which runs before onCreate, so onCreate and the tasks can reach
     * preferences, resources and Helpers through it.
     */
    private Context mContext;

    /**
     * Shown by the load task while it runs, and hidden when the load finishes or is cancelled.
     */
    private ProgressBar mSpinner;
    /**
     * Created with an empty row list in onCreateView. Its listItems is filled by the load task,
     * changed in place by the update task and read by the export methods.
     */
    private CustomArrayAdapter adapter;

    /**
     * Kept so that onStop and onDestroy can cancel a load that has not finished.
     */
    private backgroundLoadList mBackgroundLoadListTask;
    /**
     * Holds only the latest update task, because each tick of mUpdateListRunnable replaces it;
     * onStop can therefore cancel only that one.
     */
    private backgroundUpdateList mBackgroundUpdateListTask;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment; the runnable and the tasks it starts are launched on that thread.
     */
    private final Handler mUpdateListHandler = new Handler();
    /**
     * Milliseconds between frequency refreshes, read from preferences in onCreate, or 1000 when
     * the value cannot be parsed.
     */
    private int mCpuFreqDelayCustom;

    /* *************************************************************************************************
     ** ************************************************************************** override methods  **
     ** ********************************************************************************************* */

    private final Runnable mUpdateListRunnable = new Runnable() {
        @Override
        public void run() {
            // A new task is made on each tick because an AsyncTask instance can be executed only
            // once.
            try {
                mBackgroundUpdateListTask = new backgroundUpdateList();
                mBackgroundUpdateListTask.execute();
            } catch (Exception e) {
                Log.d(TAG, "Exception in mUpdateListRunnable. Tab_HAL.java: " + e.toString());
            }
            // The next tick is posted whether or not starting the task failed, so refreshing goes
            // on until onStop removes the callback. With a delay of 500, a refresh starts about
            // twice per second.
            mUpdateListHandler.postDelayed(mUpdateListRunnable, mCpuFreqDelayCustom);
        }
    };

    /**
     * Registered as a field initializer, so the launcher exists before the fragment is created, as
     * registerForActivityResult requires. The callback writes the export file only when the picker
     * returns RESULT_OK with a non-null Uri; a cancelled or empty result is ignored.
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    Intent intentData = result.getData();
                    if (result.getResultCode() == Activity.RESULT_OK && intentData != null) {
                        Uri uri = intentData.getData();
                        if (uri != null) {
                            Helpers.writeFileToUri(mContext, uri,
                                    getResources().getString(R.string.export_dialog_fileName),
                                    getResources().getString(R.string.export_dialog_fileExtension));
                        }
                    }
                }
            });

    /* *************************************************************************************************
     ** ********************************************************************************** lifecycle  **
     ** ********************************************************************************************* */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The interval is stored as a string. For example, "500" gives a 500 ms interval, while ""
        // or "1.5" makes parseInt throw, and the catch then sets 1000.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            final String keySettingsCpuFreqUpdtIntv = getResources().getString(R.string.KEY_SP_SETTINGS_CPUFREQ_UPDT_INTV);
            final String spPreferenceCpuFreqUpdtIntv = sp.getString(keySettingsCpuFreqUpdtIntv, "1000");
            mCpuFreqDelayCustom = Integer.parseInt(spPreferenceCpuFreqUpdtIntv);
        } catch (Exception e) {
            Log.d(TAG, "Exception in onCreate. Tab_HAL.java: " + e.toString());
            mCpuFreqDelayCustom = 1000;
        }
    }

    /**
     * Posting right away gives one refresh as soon as the fragment starts, before the first delay
     * passes.
     */
    @Override
    public void onStart() {
        super.onStart();
        mUpdateListHandler.post(mUpdateListRunnable);
    }

    /**
     * The callbacks are removed first so that no new update task starts while the running ones are
     * being cancelled. cancel(true) may also interrupt the background thread of each task.
     */
    @Override
    public void onStop() {
        mUpdateListHandler.removeCallbacks(mUpdateListRunnable);
        if (mBackgroundUpdateListTask != null) {
            if (mBackgroundUpdateListTask.getStatus() != AsyncTask.Status.FINISHED) {
                mBackgroundUpdateListTask.cancel(true);
            }
        }
        if (mBackgroundLoadListTask != null) {
            if (mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED) {
                mBackgroundLoadListTask.cancel(true);
            }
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
        // A load still running at this point is cancelled; a task that is already FINISHED is left
        // alone.
        if (mBackgroundLoadListTask != null) {
            if (mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED) {
                mBackgroundLoadListTask.cancel(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The spinner starts hidden and the list starts empty; the load task shows the spinner in
        // onPreExecute and fills the list in onPostExecute. Because onCreateView runs before
        // onStart, the adapter exists before the first update tick reads it.
        View view = inflater.inflate(R.layout.tab_hal, container, false);

        mSpinner = view.findViewById(R.id.progressBar);
        mSpinner.setVisibility(View.GONE);

        ListView listView = view.findViewById(R.id.tabHalListView);
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<CustomDataStructure>());
        listView.setAdapter(adapter);

        mBackgroundLoadListTask = new backgroundLoadList();
        mBackgroundLoadListTask.execute();

        return view;
    }

    /* *************************************************************************************************
     ** ***************************************************************************** option menu  **
     ** ********************************************************************************************* */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The save item and the send item both only open the trial dialog and report the event as
        // handled; any other item goes to the superclass.
        final int id = item.getItemId();

        if (id == R.id.menu_action_save) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;

        } else if (id == R.id.menu_action_send) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* *************************************************************************************************
     ** ********************************************************************************************* **
     ** ********************************************************************** Implementation local **
     ** ********************************************************************************************* **
     ** ********************************************************************************************* */

    private class backgroundUpdateList extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Only the frequencies are read here; the rows are changed in onPostExecute, on the UI
            // thread that the list view and the load task use them from.
            return readCpuFreqNow();
        }

        @Override
        protected void onPostExecute(String cpuFreqNow) {

            try {
                final int adapterCount = adapter.getCount();
                final String[] cpuFreqsAll = cpuFreqNow.split("/");

                // The rows are walked in order and frequencies are handed out from left to right.
                // indexFrequenciesSplit counts down from the number of values, so length minus it
                // is 0 for the first core row, 1 for the next, and so on. With "a/b", the first
                // core row gets "a" and the second gets "b". If there are more core rows than
                // values, the index runs past the array; the exception is caught and the remaining
                // rows stay unchanged.
                int indexFrequenciesSplit = cpuFreqsAll.length;
                for (int i = 0; i < adapterCount; i++) {
                    // Matches the titles that getTabHalList builds for core rows: the core label,
                    // a number, " - " and the frequency label.
                    if (adapter.listItems.get(i).getTitle()
                            .startsWith(getResources().getString(R.string.itemHal_CpuCore))
                            && adapter.listItems.get(i).getTitle()
                            .endsWith(getResources().getString(R.string.itemHal_CpuCoreFreq))) {
                        // Core rows appear in ascending order, same as the frequencies
                        adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i)
                                .getTitle(), cpuFreqsAll[cpuFreqsAll.length - indexFrequenciesSplit]));
                        indexFrequenciesSplit--;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception in backgroundUpdateList (onPostExecute). Tab_HAL.java: " + e.toString());
            }
            // Called outside the try, so the list redraws even when the loop stopped early.
            adapter.notifyDataSetChanged();
            super.onPostExecute(cpuFreqNow);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds all rows off the UI thread, then hands them to the adapter on the UI thread.
     */
    private class backgroundLoadList extends AsyncTask<Void, Integer, ArrayList<CustomDataStructure>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<CustomDataStructure> doInBackground(Void... voids) {
            return getTabHalList();
        }

        @Override
        protected void onPostExecute(ArrayList<CustomDataStructure> result) {
            // On the empty list made in onCreateView, retainAll keeps nothing, and addAll then
            // appends every new row in the order getTabHalList built them.
            adapter.listItems.retainAll(result);
            adapter.listItems.addAll(result);
            adapter.notifyDataSetChanged();

            mSpinner.setVisibility(View.GONE);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Stopped during the load, so onPostExecute does not run and hides no spinner
            mSpinner.setVisibility(View.GONE);
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds the rows in a fixed order: SoC model and maker (Android 12 and later), core count,
     * one frequency row per core, the min and max limits, the ABIs, and the raw /proc/cpuinfo
     * text. All steps run inside one try, so an exception ends the list at that point and appends
     * one "HAL Status Exception" row with the exception text; rows added before it are kept. This
     * runs on the load task's background thread.
     */
    private ArrayList<CustomDataStructure> getTabHalList() {
        ArrayList<CustomDataStructure> results = new ArrayList<>();

        try {
            // SoC Model & SoC Manufacturer =========================================================
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                final String sCpuModelManufacturerTitle = String.format(Locale.getDefault(),
                        "%1$s / %2$s",
                        getResources().getString(R.string.itemHal_CpuModel),
                        getResources().getString(R.string.itemHal_CpuManufacturer)
                );
                final String sCpuModelManufacturerContent = String.format(Locale.getDefault(),
                        "%1$s / %2$s",
                        Build.SOC_MODEL,
                        Build.SOC_MANUFACTURER
                );
                results.add(new CustomDataStructure(sCpuModelManufacturerTitle, sCpuModelManufacturerContent));
            }

            // CPUs =================================================================================
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                results.add(new CustomDataStructure(
                        getResources().getString(R.string.itemHal_CpuCoresNum),
                        String.format(
                                Locale.getDefault(),
                                "%1$d",
                                Runtime.getRuntime().availableProcessors()
                        )
                ));
            }
            // A result of "/" means no core could be read. "/".split("/") drops trailing empty
            // strings and returns an empty array, which selects the single not-available row
            // below. Otherwise each row is titled with a 1-based core number, so the value at
            // index 0 becomes core 1.
            final String cpuFreqNow = readCpuFreqNow();
            String[] cpuFreqsAll = cpuFreqNow.split("/");
            if (cpuFreqsAll.length != 0) {
                for (int i = 0; i < cpuFreqsAll.length; i++) {
                    results.add(new CustomDataStructure(String.format(
                            Locale.getDefault(),
                            "%1$s %2$d - %3$s",
                            getResources().getString(R.string.itemHal_CpuCore),
                            i + 1,
                            getResources().getString(R.string.itemHal_CpuCoreFreq)
                    ), cpuFreqsAll[i]));
                }
            } else {
                results.add(new CustomDataStructure(
                        getResources().getString(R.string.itemHal_CpuCoreFreqs),
                        getResources().getString(R.string.textNotAvailable)
                ));
            }

            // CPU Min Max Limits ===================================================================
            final String minCpuLimit = Helpers.cmdCat("/sys/devices/system/cpu/cpufreq/cpufreq_min_limit");
            final String maxCpuLimit = Helpers.cmdCat("/sys/devices/system/cpu/cpufreq/cpufreq_max_limit");
            final String maxCpuLimitClean = Helpers.removeLineBreaks(maxCpuLimit);
            final String minCpuLimitClean = Helpers.removeLineBreaks(minCpuLimit);
            // Both files must hold a plain number once line breaks are removed; otherwise the row
            // shows the not-available text. The values are multiplied by 1000 before formatting,
            // the same scaling that readCpuFreqNow uses.
            if (Helpers.isNumeric(minCpuLimitClean) && Helpers.isNumeric(maxCpuLimitClean)) {
                final long minCpuLimitLong = Long.parseLong(minCpuLimitClean);
                final long maxCpuLimitLong = Long.parseLong(maxCpuLimitClean);
                results.add(new CustomDataStructure(
                        getResources().getString(R.string.itemHal_CpuCoresFreqLim),
                        String.format( // same as: String.format(locale, "%s-%s", min, max)
                                Locale.getDefault(),
                                "%1$s-%2$s",
                                Helpers.FormatSpeed(minCpuLimitLong * 1000L),
                                Helpers.FormatSpeed(maxCpuLimitLong * 1000L)
                        )
                ));
            } else {
                results.add(new CustomDataStructure(
                        getResources().getString(R.string.itemHal_CpuCoresFreqLim),
                        getResources().getString(R.string.textNotAvailable)
                ));
            }

            // CPU ABIs =============================================================================
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StringBuilder abis32 = new StringBuilder();
                StringBuilder abis64 = new StringBuilder();

                final String[] abiList32 = Build.SUPPORTED_32_BIT_ABIS;
                final String[] abiList64 = Build.SUPPORTED_64_BIT_ABIS;

                if (abiList32 != null && abiList32.length != 0) {
                    for (String abi32 : abiList32) {
                        abis32.append(abi32).append("; ");
                    }
                    String sCpuAbis32Title = getResources().getString(R.string.itemHal_CpuAbi32);
                    // Drops the final "; " separator, so {"a", "b"} gives "a; b". The length check
                    // above means this never runs on an empty builder.
                    String sCpuAbis32Content = abis32.substring(0, abis32.length() - 2);
                    results.add(new CustomDataStructure(sCpuAbis32Title, sCpuAbis32Content));
                }
                if (abiList64 != null && abiList64.length != 0) {
                    for (String abi64 : abiList64) {
                        abis64.append(abi64).append("; ");
                    }
                    String sCpuAbis64Title = getResources().getString(R.string.itemHal_CpuAbi64);
                    String sCpuAbis64Content = abis64.substring(0, abis64.length() - 2);
                    results.add(new CustomDataStructure(sCpuAbis64Title, sCpuAbis64Content));
                }
            } else {
                // Old and deprecated way:
                results.add(new CustomDataStructure(
                        getResources().getString(R.string.itemHal_CpuAbi),
                        Build.CPU_ABI
                ));
            }

            // File /proc/cpuinfo ===================================================================
            results.add(new CustomDataStructure(
                    getResources().getString(R.string.itemHal_CpuDetails),
                    Helpers.cmdCat("/proc/cpuinfo")
            ));

        } catch (Exception e) {
            results.add(new CustomDataStructure("HAL Status Exception", e.toString()));
        }

        return results;
    }

    /**
     * Returns each core's current frequency as formatted values joined by "/", in the order from
     * getCPUs. A core whose file reads empty gets the not-available text in its place, so with 4
     * cores and only cpu2 unreadable there are still 4 values, the third not available. The bare
     * "/" is returned when every core fails, when there are no cores, or when anything throws,
     * such as a null directory listing or a non-numeric file.
     */
    private String readCpuFreqNow() {

        // read current frequencies of all cpu cores and return as string
        String cpuFreqs = "/";
        int errors = 0;

        File[] cpuList = getCPUs();
        StringBuilder freqsTmp = new StringBuilder();
        try {
            for (int i = 0; i < cpuList.length; i++) {
                final String dirCpu = cpuList[i].getAbsolutePath() + "/cpufreq/scaling_cur_freq";
                final String freqNow = Helpers.cmdCat(dirCpu);
                if (!freqNow.isEmpty()) {
                    long freq = Long.parseLong(Helpers.removeLineBreaks(freqNow));
                    // scaling_cur_freq holds kHz, so the value is multiplied by 1000 to get Hz
                    // before formatting; for example, 1800000 becomes 1800000000.
                    freqsTmp.append(Helpers.FormatSpeed(freq * 1000L)).append("/");
                } else {
                    errors++;
                    freqsTmp.append(getResources().getString(R.string.textNotAvailable)).append("/");
                }
            }
            // Removes the last "/" from the joined values. When errors equals the core count,
            // including zero cores, "/" is returned instead, so substring is never called with -1
            // on an empty builder.
            cpuFreqs = (errors != cpuList.length) ? freqsTmp.substring(0, freqsTmp.length() - 1) : "/";
        } catch (Exception e) {
        }
        return cpuFreqs;
    }

    /**
     * Lists the entries of /sys/devices/system/cpu named "cpu" followed by digits, which leaves
     * out entries such as cpufreq or cpuidle, then sorts them by number. Returns null when the
     * directory cannot be listed.
     */
    private File[] getCPUs() { // Local class to list only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by one or more digits
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        File dir = new File("/sys/devices/system/cpu/");// Get directory containing CPU info
        // File.listFiles has no set order, so the cores are sorted by number (cpu2 before cpu10):
        // the core rows and frequencies follow that order.
        File[] cpus = dir.listFiles(new CpuFilter());
        if (cpus != null) {
            Arrays.sort(cpus, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // substring(3) leaves only the digits after "cpu" that the filter required.
                    return Integer.compare(Integer.parseInt(a.getName().substring(3)), Integer.parseInt(b.getName().substring(3)));
                }
            });
        }
        return cpus;
    }

    /**
     * Exports the shown rows as one "title;content" line per row and passes them to
     * Helpers.sendData with the subject, the text and the adjusted file name.
     */
    private void sendData(final String subject, final String text, final String fileName) {

        StringBuilder tmpBuilder = new StringBuilder();
        for (CustomDataStructure item : adapter.listItems) {
            tmpBuilder.append(item.getTitle()).append(";").append(item.getContent()).append("\n");
        }

        // Whitespace in the file name is replaced with underscores, for example "CPU info" becomes
        // "CPU_info".
        Helpers.sendData(mContext, tmpBuilder, subject, text, fileName.replaceAll("\\s", "_"));
    }

    /**
     * Builds the same "title;content" lines as sendData, gets an intent from Helpers.saveData and
     * starts it through saveDataActivityResultLauncher, whose callback writes the file. Below
     * KitKat, only a not-supported toast is shown.
     */
    private void saveData(final String subject, final String text, final String fileName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            StringBuilder tmpBuilder = new StringBuilder();
            for (CustomDataStructure item : adapter.listItems) {
                tmpBuilder.append(item.getTitle()).append(";").append(item.getContent()).append("\n");
            }
            Intent intent = Helpers.saveData(mContext, tmpBuilder, subject, text, fileName.replaceAll("\\s", "_"));

            try {
                // If launching fails, for example when no app handles the intent, an error toast
                // is shown instead.
                saveDataActivityResultLauncher.launch(intent);
            } catch (Exception e) {
                Toast.makeText(mContext.getApplicationContext(),
                        getResources().getString(R.string.textDataExportError) + ".", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(),
                    getResources().getString(R.string.textDataExportNoSupport) + ".", Toast.LENGTH_LONG).show();
        }
    }
}
