/*
 * Builds and shows a list of memory and storage figures: device RAM, the internal data partition,
 * external or removable storage volumes, and this app's heap. onCreateView inflates the layout,
 * attaches an empty adapter and starts a backgroundLoadList task; its doInBackground calls
 * getTabMemoryList off the main thread, and onPostExecute copies the result into the adapter and
 * hides the spinner. onDestroy cancels the task if it has not finished. saveData and sendData turn
 * the adapter's items into semicolon-separated lines, and a chosen save target comes back through
 * saveDataActivityResultLauncher. The mContext set in onAttach is read by all of these paths.
 */
package ch.obrolin.phonetinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class Tab_Memory extends Fragment{
    private final static String TAG = "PhoNetInfo";
    /** Task to load memory list in background */
    @SuppressLint("StaticFieldLeak")
    private Tab_Memory.backgroundLoadList mBackgroundLoadListTask;
    /** Progressbar view */
    private ProgressBar mSpinner;
    /** Array adapter for array view */
    private CustomArrayAdapter adapter;
    /** Reference to activity's context */
    private Context mContext;

    /**
     * Both the save and the send menu ids only open the trial dialog and return true to consume
     * the click. Any other id goes to the superclass, which returns false for items it does not
     * handle.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.menu_action_save) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        } else if (id == R.id.menu_action_send) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onCreate callback
     *
     * @param savedInstanceState data saved from previous states
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call the host does not route menu clicks to onOptionsItemSelected, so the
        // save and send items would do nothing here.
        setHasOptionsMenu(true); // this fragment contributes items to the options menu
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored for later use by getTabMemoryList on the worker thread and by the export helpers.
        // It is null until the fragment is attached.
        mContext = context;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tab_memory, container, false);

        // Get the Android View from the XML Layout using findViewByID method
        mSpinner = view.findViewById(R.id.progressBar);
        // Starts hidden; onPreExecute of the load task makes it visible and onPostExecute hides it
        // again.
        mSpinner.setVisibility(View.GONE);

        // Get the list view from the XML Layout using findViewByID method
        ListView listView = view.findViewById(R.id.tabMemoryListView);
        // Create and set the array adapter for the list view
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());
        // The adapter starts with an empty list, so the screen is blank until onPostExecute fills
        // adapter.listItems and notifies the view.
        listView.setAdapter(adapter);

        // Update data in background
        mBackgroundLoadListTask = new Tab_Memory.backgroundLoadList();
        // A new task is created and started each time the view is created, so a recreated view
        // loads its figures again.
        mBackgroundLoadListTask.execute();

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancel background update task
        if(mBackgroundLoadListTask != null) {
            // Only a task that is pending or running is cancelled. cancel(true) may interrupt the
            // worker thread, and a cancelled AsyncTask calls onCancelled instead of onPostExecute,
            // so the adapter is not touched after destruction.
            if (mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED)
                mBackgroundLoadListTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Send the listed data as CSV text
     *
     * @param subject the subject of the message
     * @param text the title of the app chooser
     * @param fileName the file name, whitespace becoming underscores
     */
    private void sendData(String subject, String text, String fileName)
    {
        //Generate CSV text with helper method
        StringBuilder CSVdata = new StringBuilder();
        // Each item becomes one line of the form "title;content\n". For example, title "RAM" and
        // content "2 GB" give "RAM;2 GB".
        for (CustomDataStructure data: adapter.listItems){
            CSVdata.append(data.getTitle()).append(";").append(data.getContent()).append("\n");
        }

        // Every whitespace character in the name becomes an underscore, so "Memory Info" is passed
        // on as "Memory_Info".
        Helpers.sendData(mContext, CSVdata, subject, text, fileName.replaceAll("\\s","_"));
    }

    /**
     * Save the listed data as CSV text
     *
     * @param subject the subject of the message
     * @param text the title of the app chooser
     * @param fileName the file name, whitespace becoming underscores
     */
    private void saveData(String subject, String text, String fileName)
    {
        // Saving needs API 19 or higher. Older devices only get the no-support toast, and no CSV
        // is built.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //Generate CSV text with helper method
            StringBuilder CSVdata = new StringBuilder();
            for (CustomDataStructure data : adapter.listItems) {
                CSVdata.append(data.getTitle()).append(";").append(data.getContent()).append("\n");
            }

            Intent intent = Helpers.saveData(mContext, CSVdata, subject, text, fileName.replaceAll("\\s", "_"));

            try {
                // The picker result arrives in saveDataActivityResultLauncher. A failure to
                // launch, such as no activity handling the intent, is turned into the export error
                // toast.
                saveDataActivityResultLauncher.launch(intent);
            } catch (Exception e) {
                Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportError) + ".", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportNoSupport) + ".", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Get memory data.
     *
     * @return a list containing general device specific data text.
     */
    private ArrayList<CustomDataStructure> getTabMemoryList() {
        String titleName;
        String resultText;

        ArrayList<CustomDataStructure> memoryInfos = new ArrayList<>();

        // Memory Info - Internal RAM Total + Available
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // The float multiplication keeps the fraction. For example, availMem 1,500,000,000 of
            // totalMem 3,000,000,000 gives 50.0.
            float meminfo = mi.availMem * 100.0F / mi.totalMem;

            // Total memory on API 16
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                titleName = getResources().getString(R.string.itemMemory_IntRamTotal);
                resultText = Helpers.FormatBytes(mi.totalMem);
                memoryInfos.add(new CustomDataStructure(titleName, resultText));
            }

            titleName = getResources().getString(R.string.itemMemory_IntRamAvail);
            // This gives the formatted byte count followed by the percentage with one decimal,
            // e.g. "… (50.0%)". The default locale decides the decimal separator, so it may show
            // as "50,0".
            resultText = String.format(Locale.getDefault(), "%1$s (%2$.01f%%)", Helpers.FormatBytes(mi.availMem), meminfo);
            memoryInfos.add(new CustomDataStructure(titleName, resultText));

            titleName = getResources().getString(R.string.itemMemory_IntRAMLow);
            // threshold is the available-memory level at which the system treats memory as low.
            resultText = Helpers.FormatBytes(mi.threshold);
            memoryInfos.add(new CustomDataStructure(titleName, resultText));
        } catch (Exception e) {
            // Each section has its own try block. A failure here adds one row holding the
            // exception text, and the later storage and heap sections still run.
            titleName = "Memory Status I Exception";
            resultText = e.toString();
            memoryInfos.add(new CustomDataStructure(titleName, resultText));
        }

        // Memory Info - Internal Mass Storage Total + Available
        try {
            // The data directory lies on the internal storage partition, so StatFs reports that
            // partition's size.
            File internalStorage = Environment.getDataDirectory();
            StatFs stat = new StatFs(internalStorage.getPath());
            long bytesAvailable;
            long bytesTotal;
            long blockSize;
            long availableBlocks;
            long totalBlocks;

            // API 18
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The long getters exist from API 18. Older devices use the int getters, whose
                // values are widened to long before the products below.
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
                totalBlocks = stat.getBlockCount();
            }

            float meminfo = availableBlocks * 100.0F / totalBlocks;
            // Byte counts are multiplied in long, which avoids int overflow. For example,
            // 10,000,000 blocks of 4096 bytes give 40,960,000,000.
            bytesAvailable = (availableBlocks * blockSize);
            bytesTotal = (totalBlocks * blockSize);

            titleName = getResources().getString(R.string.itemMemory_IntMassTotal);
            resultText = Helpers.FormatBytes(bytesTotal);
            memoryInfos.add(new CustomDataStructure(titleName, resultText));

            titleName = getResources().getString(R.string.itemMemory_IntMassAvail);
            resultText = String.format(Locale.getDefault(), "%1$s (%2$.01f%%)", Helpers.FormatBytes(bytesAvailable), meminfo);
            memoryInfos.add(new CustomDataStructure(titleName, resultText));
        } catch (Exception e) {
            titleName = "Memory Status II Exception";
            resultText = e.toString();
            memoryInfos.add(new CustomDataStructure(titleName, resultText));
        }

        // Memory Info - External Mass Storage Total + Available
        try {
            // Use new API 21 function
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later this returns one app-specific directory for each storage
                // volume, so the loop below can add a pair of rows for every volume.
                final File[] mExternalStorages = mContext.getExternalFilesDirs(null);
                if (mExternalStorages != null) {
                    for (File mFile : mExternalStorages) {
                        // Volumes that are emulated and not removable are skipped; only real or
                        // removable storage is listed. If no volume passes this check, no external
                        // rows are added at all.
                        if (!Environment.isExternalStorageEmulated(mFile) || Environment.isExternalStorageRemovable(mFile)) {
                            StatFs mStat = new StatFs(mFile.getPath());
                            long mBytesAvailable;
                            long mBytesTotal;
                            long mBlockSize;
                            long mAvailableBlocks;
                            long mTotalBlocks;
                            mBlockSize = mStat.getBlockSizeLong();
                            mAvailableBlocks = mStat.getAvailableBlocksLong();
                            mTotalBlocks = mStat.getBlockCountLong();

                            mBytesAvailable = mAvailableBlocks * mBlockSize;
                            mBytesTotal = mTotalBlocks * mBlockSize;
                            // The percentage is computed from block counts, so the block size
                            // cancels out. For example, 250 free of 1000 blocks gives 25.0.
                            float mMemInfo = mAvailableBlocks * 100.0F / mTotalBlocks;

                            titleName = getResources().getString(R.string.itemMemory_ExtMassTotal);
                            resultText = Helpers.FormatBytes(mBytesTotal);
                            memoryInfos.add(new CustomDataStructure(titleName, resultText));

                            titleName = getResources().getString(R.string.itemMemory_ExtMassAvail);
                            resultText = String.format(Locale.getDefault(), "%1$s (%2$.01f%%)", Helpers.FormatBytes(mBytesAvailable), mMemInfo);
                            memoryInfos.add(new CustomDataStructure(titleName, resultText));
                        }
                    }
                } else {
                    titleName = getResources().getString(R.string.itemMemory_ExtMass);
                    resultText = getResources().getString(R.string.textNotAvailable);
                    memoryInfos.add(new CustomDataStructure(titleName, resultText));
                }
            } else {
                // Before API 21 only the primary external storage is examined, and only when it is
                // mounted. In any other state it is reported as not available.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File external = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(external.getPath());
                    long bytesAvailable;
                    long bytesTotal;
                    long blockSize;
                    long availableBlocks;
                    long totalBlocks;

                    // Below API 18 the int getters are used, as in the internal storage section.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        blockSize = stat.getBlockSizeLong();
                        availableBlocks = stat.getAvailableBlocksLong();
                        totalBlocks = stat.getBlockCountLong();
                    } else {
                        blockSize = stat.getBlockSize();
                        availableBlocks = stat.getAvailableBlocks();
                        totalBlocks = stat.getBlockCount();
                    }

                    float meminfo = availableBlocks * 100.0F / totalBlocks;
                    bytesAvailable = (availableBlocks * blockSize);
                    bytesTotal = (totalBlocks * blockSize);

                    titleName = getResources().getString(R.string.itemMemory_ExtMassTotal);
                    resultText = Helpers.FormatBytes(bytesTotal);
                    memoryInfos.add(new CustomDataStructure(titleName, resultText));

                    titleName = getResources().getString(R.string.itemMemory_ExtMassAvail);
                    resultText = String.format(Locale.getDefault(), "%1$s (%2$.01f%%)", Helpers.FormatBytes(bytesAvailable), meminfo);
                    memoryInfos.add(new CustomDataStructure(titleName, resultText));
                } else {
                    titleName = getResources().getString(R.string.itemMemory_ExtMass);
                    resultText = getResources().getString(R.string.textNotAvailable);
                    memoryInfos.add(new CustomDataStructure(titleName, resultText));
                }
            }
        } catch (Exception e) {
            titleName = "Memory Status III Exception";
            resultText = e.toString();
            memoryInfos.add(new CustomDataStructure(titleName, resultText));
        }

        // VM-RAM (for App) Total + Available
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);

            Runtime rt = Runtime.getRuntime();

            // Free memory in percent of the total memory
            float meminfo = rt.freeMemory() * 100.0F / rt.totalMemory();

            titleName = getResources().getString(R.string.itemMemory_IntAppTotal);
            resultText = Helpers.FormatBytes(rt.totalMemory());
            memoryInfos.add(new CustomDataStructure(titleName, resultText));

            titleName = getResources().getString(R.string.itemMemory_IntAppAvail);
            resultText = String.format(Locale.getDefault(), "%1$s (%2$.01f%%)", Helpers.FormatBytes(rt.freeMemory()), meminfo);
            memoryInfos.add(new CustomDataStructure(titleName, resultText));

            titleName = getResources().getString(R.string.itemMemory_IntAppCurr);
            // Heap in use is claimed minus free. For example, 20 MB total with 5 MB free gives 15
            // MB.
            resultText = Helpers.FormatBytes(rt.totalMemory() - rt.freeMemory());
            memoryInfos.add(new CustomDataStructure(titleName, resultText));

            titleName = getResources().getString(R.string.itemMemory_IntAppMax);
            resultText = Helpers.FormatBytes(rt.maxMemory());
            memoryInfos.add(new CustomDataStructure(titleName, resultText));
        } catch (Exception e) {
            titleName = "Memory Status IV Exception";
            resultText = e.toString();
            memoryInfos.add(new CustomDataStructure(titleName, resultText));
        }

        // Rows come in a fixed order: RAM, internal storage, external storage, then app heap. A
        // section that fails adds a single exception row in its place.
        return (memoryInfos);
    }

    /**
     * Register callback result for save data activity
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        // Runs when the activity started by saveData returns. A cancelled picker,
                        // or a result without data, does nothing.
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            Intent data = result.getData();
                            if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                                Uri userChosenFile = data.getData();

                                if (userChosenFile != null) {
                                    // The Uri chosen by the user is passed to
                                    // Helpers.writeFileToUri together with the file name and
                                    // extension string resources.
                                    Helpers.writeFileToUri(mContext, userChosenFile, getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));
                                }
                            }
                        }
                    });

    /**
     * Background Worker to load memory list
     */
    private class backgroundLoadList extends AsyncTask<Void, Integer, ArrayList<CustomDataStructure>>
    {
        /**
         * Runs on the main thread before doInBackground, so the view can be changed safely here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show progress-bar
            mSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<CustomDataStructure> doInBackground(Void... unused)
        {
            // Runs on a worker thread. getTabMemoryList reads mContext and the resources from this
            // thread.
            return getTabMemoryList();
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(ArrayList<CustomDataStructure> DataStructure_list) {
            // retainAll keeps only the existing entries that equal an entry in the new list, by
            // CustomDataStructure's equals, and addAll then appends the whole new list. On the
            // first load the list is empty, so the adapter ends up holding exactly the new rows.
            adapter.listItems.retainAll(DataStructure_list);
            adapter.listItems.addAll(DataStructure_list);

            // Here, list items from background task is assigned to array view and notify changes
            adapter.notifyDataSetChanged();

            // Hide progressbar view
            mSpinner.setVisibility(ProgressBar.GONE);

            // Runs on the main thread after the list, the notification and the spinner have all
            // been updated.
            super.onPostExecute(DataStructure_list);
        }
    }
}
