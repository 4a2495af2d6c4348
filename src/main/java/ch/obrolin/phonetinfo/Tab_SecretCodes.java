/*
 * Lists the dialer secret codes that installed apps declare in their manifests. When the view is
 * created, a background task walks every installed package, opens its compiled manifest and scans
 * each data element whose scheme is android_secret_code. Each code found becomes a numbered row
 * whose label comes from the nearest enclosing intent filter, component or application label. The
 * rows are appended to the list adapter on the UI thread and the spinner is hidden. The Context
 * stored in onAttach is used by both the parsing and the export methods. The save and send menu
 * items show a trial dialog, while saveData and sendData turn the rows into semicolon-separated
 * text for export.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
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

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tab_SecretCodes extends Fragment {
    private static final String TAG = "PhoNetInfo";

    private ProgressBar mSpinner;
    private backgroundLoadList mBackgroundLoadListTask;
    private CustomArrayAdapter adapter;
    private Context mContext;

    // Data exchange
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent resultData = result.getData();
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The result data contains the URI of the document the user chose.
                if (resultData != null && resultData.getData() != null) {
                    Uri uri = resultData.getData();
                    Helpers.writeFileToUri(mContext, uri, getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));
                }
            }
        }
    });

    /**
     * Attribute lookups below must pass this namespace to match android:label, android:scheme and
     * android:host in the compiled manifest.
     */
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final String ANDROID_MANIFEST = "AndroidManifest.xml";
    private static final String TAG_ACTIVITY_ALIAS = "activity-alias";
    private static final String TAG_INTENT_FILTER = "intent-filter";
    private static final String TAG_SERVICE = "service";
    private static final String TAG_RECEIVER = "receiver";
    private static final String TAG_ACTIVITY = "activity";
    private static final String TAG_APPLICATION = "application";
    private static final String TAG_DATA = "data";
    private static final String ATTR_VAL_LABEL = "label";
    private static final String ATTR_VAL_ANDROID_SECRET_CODE = "android_secret_code";
    private static final String ATTR_VAL_HOST = "host";
    private static final String ATTR_VAL_SCHEME = "scheme";


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both export items are handled here and return true, which stops the menu event from
        // reaching other handlers.
        if (item.getItemId() == R.id.menu_action_save) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        } else if (item.getItemId() == R.id.menu_action_send) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onOptionsItemSelected for its menu
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored here because onAttach runs before onCreateView, so the background task and the
        // export methods can rely on it being set.
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_secretcodes, container, false);

        this.mSpinner = rootView.findViewById(R.id.progressBar);
        // Kept hidden until the task's onPreExecute shows it.
        this.mSpinner.setVisibility(View.GONE);

        ListView listView = rootView.findViewById(R.id.tabSecretCodesListView);
        // Starts with an empty list, which onPostExecute fills once the scan has finished.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<CustomDataStructure>());
        listView.setAdapter(adapter);

        mBackgroundLoadListTask = new backgroundLoadList();
        // A new scan starts each time the view is created.
        mBackgroundLoadListTask.execute();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the adapter and
        // spinner are not touched after the fragment is destroyed.
        if (mBackgroundLoadListTask != null && mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mBackgroundLoadListTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread and never returns an empty list. It holds either the code rows
     * found, a single not-available row, or an exception row appended after any rows already
     * collected.
     */
    private ArrayList<CustomDataStructure> getTabSecretCodesList() {
        ArrayList<CustomDataStructure> resultListDataSecretCodes = new ArrayList<>();
        final String EXCEPTION_TITLE = "Secret Codes Status Exception";

        try {

            int secretCodesCount = 0;
            PackageManager packageManager = mContext.getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_INTENT_FILTERS);
            for(PackageInfo packageInfo:packages) {
                // A label value of 0 means no label resource. componentLabel and inFilterLabel are
                // overwritten at every matching start tag, so at each data tag they belong to the
                // most recent component and intent filter.
                int inFilterLabel = 0;
                int componentLabel = 0;
                int appLabel = 0;
                List<String> parentTag = new ArrayList<>();
                XmlResourceParser parser = null;
                try {
                    // If this package cannot be opened or parsed, the inner catch logs it and the
                    // loop moves on, so one bad package does not stop the scan.
                    Context packageContext = mContext.createPackageContext(packageInfo.packageName, 0);
                    AssetManager assets = packageContext.getAssets();
                    // Parses the package's compiled binary manifest rather than relying on the
                    // intent filters in PackageInfo.
                    parser = assets.openXmlResourceParser(ANDROID_MANIFEST);

                    int eventType;
                    String tagName;

                    while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                        if (parser.getEventType() == XmlPullParser.END_TAG) {
                            if (!parentTag.isEmpty()) {
                                parentTag.remove(parentTag.size() - 1);
                            }
                        }
                        if (eventType == XmlPullParser.START_TAG) {
                            tagName = parser.getName();
                            parentTag.add(tagName);
                            switch (tagName) {
                                case TAG_APPLICATION:
                                    // The lookup returns the default of 0 when no label resource
                                    // is given.
                                    appLabel = parser.getAttributeResourceValue(NAMESPACE, ATTR_VAL_LABEL, 0);
                                    break;
                                case TAG_ACTIVITY:
                                case TAG_ACTIVITY_ALIAS:
                                case TAG_SERVICE:
                                case TAG_RECEIVER:
                                    componentLabel = parser.getAttributeResourceValue(NAMESPACE, ATTR_VAL_LABEL, 0);
                                    break;
                                case TAG_INTENT_FILTER:
                                    inFilterLabel = parser.getAttributeResourceValue(NAMESPACE, ATTR_VAL_LABEL, 0);
                                    break;
                                case TAG_DATA:
                                    String secretCodeAvailable = parser.getAttributeValue(NAMESPACE, ATTR_VAL_SCHEME);
                                    if (ATTR_VAL_ANDROID_SECRET_CODE.equals(secretCodeAvailable)) {
                                        String secretCodeNumber = parser.getAttributeValue(NAMESPACE, ATTR_VAL_HOST);
                                        // The host attribute carries the digits of the code. A
                                        // missing or empty host is skipped and does not advance
                                        // the counter.
                                        if ((secretCodeNumber != null) && !secretCodeNumber.isEmpty()) {
                                            String title;
                                            String content;
                                            String text;

                                            // The counter rises only for codes that are actually
                                            // listed, so the row numbers run 1, 2, 3 across all
                                            // packages.
                                            secretCodesCount++;
                                            text = String.valueOf(packageInfo.packageName);
                                            // Prefer the intent filter label, then the component label, then the application label
                                            int labelResource = inFilterLabel != 0 ? inFilterLabel : (componentLabel != 0 ? componentLabel : appLabel);
                                            // If getText yields null, String.valueOf turns it into
                                            // the text "null", which the check below treats as no
                                            // label. The row then shows only the package name.
                                            String label = String.valueOf(packageManager.getText(packageInfo.packageName, labelResource, packageInfo.applicationInfo));
                                            if (!label.equals("null")) {
                                                text = label + " (" + text + ")";
                                            }
                                            // Example: the third code found, with host 1234, gets
                                            // the title "#3 - *#*#1234#*#*" and content such as
                                            // "Label (package.name)".
                                            title = String.format(Locale.getDefault(), "#%1$d - *#*#%2$s#*#*", secretCodesCount, secretCodeNumber);
                                            content = String.format(Locale.getDefault(), "%1$s", text);
                                            resultListDataSecretCodes.add(new CustomDataStructure(title, content));
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception in XML Resource Parser. Tab_SecretCodes.java: " + e.toString());
                } finally {
                    // The parser holds the manifest's asset until it is closed
                    if (parser != null) parser.close();
                }
            }

            // Shows one placeholder row when no package declared any code.
            if (secretCodesCount == 0) {
                resultListDataSecretCodes.add(new CustomDataStructure(getResources().getString(R.string.itemSecretCodes_SecretCodes), getResources().getString(R.string.textNotAvailable)));
            }
        } catch (Exception e) {
            // Catches failures outside the per-package loop, such as listing the installed
            // packages. The exception text becomes a row instead of ending the task.
            resultListDataSecretCodes.add(new CustomDataStructure(EXCEPTION_TITLE, e.toString()));
        }

        return resultListDataSecretCodes;
    }

    private void sendData(String subject, String text, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        // Reads the adapter's current rows, so it exports whatever the list shows at the time of
        // the call.
        for (CustomDataStructure item : adapter.listItems) {
            stringBuilder.append(item.getTitle());
            stringBuilder.append(";");
            stringBuilder.append(item.getContent());
            stringBuilder.append("\n");
        }
        // Whitespace in the file name is replaced with underscores before it is passed on. Each
        // row is written as title;content on its own line.
        Helpers.sendData(mContext, stringBuilder, subject, text, fileName.replaceAll("\\s", "_"));
    }

    private void saveData(String subject, String text, String fileName) {
        // Creating a document through the storage access framework needs API 19 (KitKat). Older
        // devices only get a not-supported toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StringBuilder stringBuilder = new StringBuilder();
            for (CustomDataStructure item : adapter.listItems) {
                stringBuilder.append(item.getTitle());
                stringBuilder.append(";");
                stringBuilder.append(item.getContent());
                stringBuilder.append("\n");
            }
            Intent intent = Helpers.saveData(mContext, stringBuilder, subject, text, fileName.replaceAll("\\s", "_"));
            try {
                // The chosen URI comes back to saveDataActivityResultLauncher, which writes the
                // file there.
                saveDataActivityResultLauncher.launch(intent);
            } catch (Exception e) {
                // Typically reached when no app on the device can handle the intent.
                Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportError) + ".", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportNoSupport) + ".", Toast.LENGTH_LONG).show();
        }
    }

    //============================================================================================
    // Class backgroundLoadList
    //============================================================================================
    private class backgroundLoadList extends AsyncTask<Void, Integer, ArrayList<CustomDataStructure>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<CustomDataStructure> doInBackground(Void... voids) {
            // Uses mContext and getResources from the worker thread, so the fragment must still be
            // attached while this runs.
            return getTabSecretCodesList();
        }

        @Override
        protected void onPostExecute(ArrayList<CustomDataStructure> idx) {
            // Existing rows that do not equal an element of the new list are dropped before the
            // new rows are appended. On the first load the adapter list is empty, so it ends up
            // holding exactly the new rows.
            adapter.listItems.retainAll(idx);
            adapter.listItems.addAll(idx);
            // Without this call the ListView would not redraw with the rows that were added.
            adapter.notifyDataSetChanged();
            mSpinner.setVisibility(View.GONE);

            super.onPostExecute(idx);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }



}
