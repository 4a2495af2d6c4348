/*
 * Shows details of the current mobile-data connection as title/content rows in a list, with the
 * rows built off the main thread. onCreateView sets up an empty adapter and starts a
 * backgroundLoadList task; its doInBackground calls getTabMobileDataList, and its onPostExecute
 * puts the rows into the adapter and hides the spinner. A connectivity receiver, registered in
 * onStart and removed in onStop, starts a new load on every CONNECTIVITY_ACTION broadcast.
 * saveData and sendData turn the adapter rows into "title;content" lines, and saveData hands its
 * Intent to a result launcher whose callback writes to the Uri the user picked.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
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

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Tab_MobileData extends Fragment {

    /**
     * Set in onAttach and used for receiver registration, the system service lookup and export, so
     * each of these needs the fragment to be attached first.
     */
    private Context mContext;
    /**
     * Created in onCreateView; its listItems is read by the export methods and refilled by
     * onPostExecute.
     */
    private CustomArrayAdapter adapter;
    private ProgressBar mSpinner;
    /**
     * Holds the load task started in onCreateView, so onDestroy can cancel it while it is still
     * running.
     */
    private backgroundLoadList mBackgroundLoadListTask;

    private static final String TAG = "PhoNetInfo";

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Both menu actions open the trial dialog and return true, which marks the click as
        // handled so it is not passed on.
        if (id == R.id.menu_action_save) {
            //save data
            Helpers.showTrialDialog(mContext, getActivity());

            return true;
        } else if (id == R.id.menu_action_send) {
            //send data
            Helpers.showTrialDialog(mContext, getActivity());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's options menu is not shown and onOptionsItemSelected gets no
        // clicks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Registering here and unregistering in onStop limits refreshes to the time the
            // fragment is started; a failure is only logged.
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            Log.d(TAG, "Exception in onStart. Tab_MobileData.java: " + e.toString());
        }
    }

    @Override
    public void onStop() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, for example when registration failed in onStart; the catch only logs it.
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            Log.d(TAG, "Exception in onStop. Tab_MobileData.java: " + e.toString());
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //load tab layout
        View viewTab = inflater.inflate(R.layout.tab_mobiledata, container, false);

        // Hidden at first; the load task's onPreExecute shows it and onPostExecute hides it again.
        mSpinner = viewTab.findViewById(R.id.progressBar);
        mSpinner.setVisibility(View.GONE);

        //create list
        ListView mobileDataList = viewTab.findViewById(R.id.tabMobileDataListView);
        // Starts empty; rows appear only once the load task finishes.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<CustomDataStructure>());
        mobileDataList.setAdapter(adapter);

        //load data async
        mBackgroundLoadListTask = new backgroundLoadList();
        // AsyncTask.execute must be called on the main thread, which onCreateView runs on.
        mBackgroundLoadListTask.execute();

        return viewTab;
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so no rows are added after destruction.
        if (mBackgroundLoadListTask != null && mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mBackgroundLoadListTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Gives errorTxt for any of the four listed values, otherwise the number with an optional
     * unit, e.g. 5000 with "kbps" gives "5000 kbps", 5000 with null gives "5000", and -1 gives
     * errorTxt.
     */
    private static String checkValidity(long value, String txt, String errorTxt) {
        if (value==Integer.MIN_VALUE || value==Integer.MAX_VALUE || value==-1 || value==99) {
            //error handling
            return errorTxt;
        } else {
            if (txt != null) {
                return value + " " + txt;
            } else {
                return String.valueOf(value);
            }
        }
    }

    /**
     * Returns value unless it is null or empty, in which case errorTxt is returned.
     */
    private  static String checkStringValidity(String value, String errorTxt) {
        if (value != null) {
            if (!value.isEmpty()) {
                return value;
            }
        }

        return errorTxt;
    }

    /**
     * Runs on the load task's worker thread; any exception stops collection and adds one "Mobile
     * Data Network Exception" row after the rows gathered so far.
     */
    private ArrayList<CustomDataStructure> getTabMobileDataList() {
        ArrayList<CustomDataStructure> arraylist = new ArrayList<>();

        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            // From API 29 the active network's capabilities are checked; older versions use the
            // deprecated NetworkInfo for TYPE_MOBILE.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                //android version 10 changed:

                if (cm != null) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());

                    // Only the active network is read, so when it lacks cellular transport, e.g.
                    // while on Wi-Fi, a single "not connected" row is added.
                    if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        LinkProperties linkProperties = cm.getLinkProperties(cm.getActiveNetwork());

                        String mobileName = "";
                        try {
                            // If linkProperties is null this throws, and the name falls back to
                            // the not-available text.
                            mobileName = linkProperties.getInterfaceName();
                        } catch (Exception e) {
                            mobileName = getResources().getString(R.string.textNotAvailable);
                        }

                        // The three readings are formatted as "Up: X  Down: Y/Z" with Z the
                        // signal, so up 5000, down 20000 and signal -1 give "Up: 5000 <kbps>
                        // Down: 20000 <kbps>/<short n/a>".
                        int signalStrength = nc.getSignalStrength();
                        int linkDownSpeedkb = nc.getLinkDownstreamBandwidthKbps();
                        int linkUpSpeedkb = nc.getLinkUpstreamBandwidthKbps();

                        List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                        List<InetAddress> dnsServerAddresses = linkProperties.getDnsServers();
                        List<RouteInfo> routeInfos = linkProperties.getRoutes();

                        //add data to list
                        //name
                        arraylist.add(new CustomDataStructure(getResources().getString(R.string.itemData_MobileDataNetworkIf), String.format(Locale.getDefault(), "%1$s", checkStringValidity(mobileName, getResources().getString(R.string.textNotAvailable)))));

                        //bandwidth/signal strength
                        arraylist.add(new CustomDataStructure(getResources().getString(R.string.itemData_MobileDataNetworkBandwidthSignal), String.format(Locale.getDefault(), "Up: %1$s  Down: %2$s/%3$s", checkValidity(linkUpSpeedkb, getResources().getString(R.string.textKbps), getResources().getString(R.string.textNotAvailableShort)), checkValidity(linkDownSpeedkb, getResources().getString(R.string.textKbps), getResources().getString(R.string.textNotAvailableShort)), checkValidity(signalStrength, getResources().getString(R.string.textDbm), getResources().getString(R.string.textNotAvailableShort)))));

                        //ip-address
                        arraylist.add(new CustomDataStructure(getResources().getString(R.string.itemData_MobileDataNetworkIp), String.format(Locale.getDefault(), "%1$s", checkStringValidity(Helpers.removeSpecificChars(linkAddresses.toString(), "(^\\[|\\]$)"), getResources().getString(R.string.textNotAvailable)))));

                        //dns
                        arraylist.add(new CustomDataStructure(getResources().getString(R.string.itemData_MobileDataNetworkDns), String.format(Locale.getDefault(), "%1$s", checkStringValidity(Helpers.removeSpecificChars(dnsServerAddresses.toString(), "(^\\[|\\]$|/)"), getResources().getString(R.string.textNotAvailable)))));

                        //routes
                        arraylist.add(new CustomDataStructure(getResources().getString(R.string.itemData_MobileDataNetworkRoutes), String.format(Locale.getDefault(), "%1$s", checkStringValidity(Helpers.removeSpecificChars(routeInfos.toString(), "(^\\[|\\]$)"), getResources().getString(R.string.textNotAvailable)))));

                    } else {
                        arraylist.add(new CustomDataStructure(getResources().getString(R.string.itemData_MobileDataNetworkStatus), getResources().getString(R.string.textNotConnected)));
                    }
                }

            } else {
                //older versions than android 10:

                NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // isConnected stays false when networkInfo is null, which keeps the getters below
                // from running on null.
                if (networkInfo != null && networkInfo.isConnected()) {
                    isConnected = true;
                }

                if (isConnected) {
                    // Extra info can be null, so it falls back to the not-available text.
                    String networkName = networkInfo.getExtraInfo(); //operator
                    if (networkName == null)
                        networkName = getResources().getString(R.string.textNotAvailable);

                    String subtypeName = networkInfo.getSubtypeName();
                    if (subtypeName.isEmpty())
                        subtypeName = getResources().getString(R.string.textNotAvailable);

                    arraylist.add(new CustomDataStructure(getResources().getString(R.string.itemData_MobileDataNetwork), networkName));
                    arraylist.add(new CustomDataStructure(getResources().getString(R.string.itemData_MobileDataNetworkType), subtypeName));

                    //get IPv4/IPv6
                    for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        // Every interface is scanned, not just the mobile one, and each address
                        // that is not loopback, link-local or wildcard adds its own IP row, so
                        // there can be several.
                        for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                            if (addr != null) {
                                if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && !addr.isAnyLocalAddress()) {
                                    String ipaddress = addr.getHostAddress();

                                    arraylist.add(new CustomDataStructure(getResources().getString(R.string.itemData_MobileDataNetworkIp), ipaddress));
                                }
                            }
                        }
                    }

                } else {
                    arraylist.add(new CustomDataStructure(getResources().getString(R.string.itemData_MobileDataNetworkStatus), getResources().getString(R.string.textNotConnected)));
                }
            }
        } catch (Exception e) {
            // The title is a fixed English string, while all other titles come from resources.
            arraylist.add(new CustomDataStructure("Mobile Data Network Exception", e.toString()));
        }

        return arraylist;
    }

    // Create a BroadcastReceiver that will listen for any event that is part of the CONNECTIVITY_ACTION class
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            final String action = intent.getAction();
            // Each matching broadcast starts a new task that is not stored in
            // mBackgroundLoadListTask, so several loads can overlap.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                //refresh data
                new backgroundLoadList().execute();
            }
        }
    };

    /**
     * Builds the rows on a worker thread; onPreExecute and onPostExecute run on the main thread,
     * where the spinner and adapter may be changed.
     */
    private class backgroundLoadList extends AsyncTask<Void, Integer, ArrayList<CustomDataStructure>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<CustomDataStructure> doInBackground(Void... voids) {

            return getTabMobileDataList();
        }

        @Override
        protected void onPostExecute(ArrayList<CustomDataStructure> list) {
            // retainAll keeps only the current rows equal to rows of the new list (by
            // CustomDataStructure.equals), then addAll appends the whole new list, and
            // notifyDataSetChanged makes the ListView redraw.
            adapter.listItems.retainAll(list);
            adapter.listItems.addAll(list);
            adapter.notifyDataSetChanged();

            mSpinner.setVisibility(View.GONE);

            super.onPostExecute(list);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Rows are exported as "title;content" lines. Whitespace in fileName is replaced by "_", e.g.
     * "Mobile data" becomes "Mobile_data".
     */
    private void sendData(String subject, String text, String fileName) {
        StringBuilder sb = new StringBuilder();

        for (CustomDataStructure elem : adapter.listItems) {
            sb.append(elem.getTitle());
            sb.append(";");
            sb.append(elem.getContent());
            sb.append("\n");
        }
        // The rows are sent in adapter order, one line per row, with the file name's whitespace
        // already replaced.
        Helpers.sendData(mContext, sb, subject, text, fileName.replaceAll("\\s","_"));
    }

    private void saveData(String subject, String text, String fileName) {
        // Below KITKAT nothing is exported and only a "no support" toast is shown.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            StringBuilder sb = new StringBuilder();

            for (CustomDataStructure elem : adapter.listItems) {
                sb.append(elem.getTitle());
                sb.append(";");
                sb.append(elem.getContent());
                sb.append("\n");
            }

            Intent intent = Helpers.saveData(mContext, sb, subject, text, fileName.replaceAll("\\s", "_"));
            try {
                // launch can throw, for example when no activity handles the Intent; a toast then
                // reports the export error.
                saveDataActivityResultLauncher.launch(intent);
            } catch (Exception e) {
                Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportError)+".", Toast.LENGTH_LONG).show();
            }
        }else {
            Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportNoSupport)+".", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * registerForActivityResult must run before the fragment is created, which this field
     * initializer ensures.
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent resultData = result.getData();

                    // A cancelled picker or a result without data writes nothing.
                    if (result.getResultCode() == Activity.RESULT_OK && resultData != null) {
                        // The result data contains a URI for the document or directory that the user selected.
                        Uri uri = resultData.getData();
                        if (uri != null) {
                            // The file name and extension come from string resources, not from the
                            // fileName passed to saveData.
                            Helpers.writeFileToUri(mContext, uri, getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));
                        }
                    }
                }
            });

}
