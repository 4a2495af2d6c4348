/*
 * Shows details of the current Wi-Fi link as title/value rows in a list: addresses, SSID and
 * signal, link speeds, standard, frequency, DHCP values, Passpoint names and VoIP support.
 * onCreateView sets up an empty adapter and starts an AsyncTask. The task runs getTabWifiList on a
 * worker thread, then merges the rows into the adapter on the main thread. Between onStart and
 * onStop a broadcast receiver starts a new task on Wi-Fi, RSSI and connectivity changes, so the
 * list refreshes itself. The save and send menu items show a trial dialog. sendData and saveData
 * flatten the adapter rows into "title;content" lines for export.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.sip.SipManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

public class Tab_Wifi extends Fragment {

    /**
     * Set in onAttach and used for system services, receiver registration, toasts and the Helpers
     * calls; it is null until the fragment is attached.
     */
    private Context mContext;
    /**
     * Created in onCreateView; onPostExecute writes into its listItems, and sendData and saveData
     * read them.
     */
    private CustomArrayAdapter adapter;
    /**
     * Holds only the task started by startBackgroundTask; tasks started by the broadcast receiver
     * are not stored, so onDestroy can cancel only this one.
     */
    private backgroundLoadList mBackgroundLoadListTask;
    private ProgressBar mSpinner;

    private static final String TAG = "PhoNetInfo";

    /**
     * Both export menu items are consumed here by returning true after showing the trial dialog;
     * any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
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
        // Without this the fragment's menu items are not added and onOptionsItemSelected is never
        // called for them.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so updates arrive only while
        // the fragment is started. A failure is only logged, and the list then simply stops
        // refreshing on its own.
        try {
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registering for these actions can at once deliver the last sticky Wi-Fi state
            // broadcast, which starts a reload right away.
            mContext.registerReceiver(mBroadcastReceiver, filter);
        } catch (Exception ex) {
            Log.d(TAG, "Exception in onStart. Tab_Wifi.java: " + ex.toString());
        }

    }

    @Override
    public void onStop() {
        try {
            // If registration failed in onStart, this throws; the catch keeps onStop from failing
            // and super.onStop still runs.
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ex) {
            Log.d(TAG, "Exception in onStop. Tab_Wifi.java: " + ex.toString());
        }
        super.onStop();
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_wifi, container, false);

        mSpinner = v.findViewById(R.id.progressBar);
        // Stays hidden until a task's onPreExecute shows it.
        mSpinner.setVisibility(View.GONE);

        ListView listView = v.findViewById(R.id.tabWifiListView);
        // Starts empty; rows appear only when the first background task finishes.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);

        // Runs on every view creation, so a recreated view gets a fresh load.
        startBackgroundTask();

        return v;
    }

    @Override
    public void onDestroy() {
        // Cleanup backgroundLoadListTask if it is still running
        if (mBackgroundLoadListTask != null && mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mBackgroundLoadListTask.cancel(true);
        }
        super.onDestroy();
    }

    private void startBackgroundTask() {
        // Start the task to fill the list with data
        mBackgroundLoadListTask = new backgroundLoadList();
        mBackgroundLoadListTask.execute();
    }

    /**
     * Runs on the worker thread from doInBackground and returns rows in display order. The
     * connection checks pick one of three outcomes: full details, a not-connected status or a
     * disabled status. The VoIP row is added after all three. Any exception stops further rows;
     * the rows built so far are kept and one "Wifi Status Exception" row with the exception text
     * is appended.
     */
    private ArrayList<CustomDataStructure> getTabWifiList() {
        boolean wifiConnected = false;
        ArrayList<CustomDataStructure> wiFiConfigList = new ArrayList<>();

        try {
            // WiFi / IP
            WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            DhcpInfo wifiDhcpInfo = wifiMgr.getDhcpInfo();
            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // From Android 10 Wi-Fi counts as connected only if the active network has Wi-Fi
            // transport, so Wi-Fi up behind a different active network reads as not connected.
            // Older versions ask NetworkInfo for the Wi-Fi type directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (connManager == null) {
                    wifiConnected = false;
                } else {
                    NetworkCapabilities cap = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
                    if ((cap != null) && cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        wifiConnected = true;
                }
            } else {
                NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null)
                    wifiConnected = networkInfo.isConnected();
            }

            // Any state other than enabled (disabling, enabling, unknown) falls to the disabled
            // row.
            if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                if (wifiConnected) {
                    // For Android 7.0+ to get the mac-address
                    DeviceAdminReceiver dev = new DeviceAdminReceiver();
                    DevicePolicyManager mDPM = dev.getManager(mContext.getApplicationContext());
                    ComponentName mAdminName = dev.getWho(mContext.getApplicationContext());


                    // Helpers.formatIpAddress gets the not-available text to use as its fallback.
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Ip), Helpers.formatIpAddress(wifiInfo.getIpAddress(), getResources().getString(R.string.textNotAvailable))));

                    // Before Android 7 the mac-address is read from the connection info
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Mac), wifiInfo.getMacAddress()));

                    // From Android 7 the mac-address is only read with an active "Device Admin"
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && mDPM.isAdminActive(mAdminName))
                        wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Mac), mDPM.getWifiMacAddress(mAdminName)));

                    // SSID / BSSID / RSSI
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Ssid),
                            String.format(Locale.getDefault(), "%1$s (%2$s)", wifiInfo.getSSID(),
                                    wifiInfo.getHiddenSSID() ?
                                            getResources().getString(R.string.textHidden) :
                                            getResources().getString(R.string.textPublic))));
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Bssid), wifiInfo.getBSSID().toUpperCase()));
                    // RSSI is shown as the raw integer followed by the dBm unit text.
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Rssi), String.format(Locale.getDefault(), "%1$d %2$s", wifiInfo.getRssi(), getResources().getString(R.string.textDbm))));

                    // Link speed
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The format string is built from positional specifiers, so the same four
                        // arguments work whichever halves are unknown. A value of -1 puts the
                        // short not-available text in that half. For example, Rx 866 and Tx -1
                        // give "%1$,d %3$s/%4$s", i.e. "866 <Mbps>/<n/a>".
                        int RxLinkSpeed = wifiInfo.getRxLinkSpeedMbps();
                        int TxLinkSpeed = wifiInfo.getTxLinkSpeedMbps();
                        String SpeedFormat = "";
                        if (RxLinkSpeed == -1) SpeedFormat += "%4$s"; else SpeedFormat += "%1$,d %3$s"; // Rx
                        SpeedFormat += "/";
                        if (TxLinkSpeed == -1) SpeedFormat += "%4$s"; else SpeedFormat += "%2$,d %3$s"; // Tx

                        wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_LinkSpeedRxTx),
                                String.format(Locale.getDefault(), SpeedFormat,
                                        RxLinkSpeed, TxLinkSpeed, getResources().getString(R.string.textMbps), getResources().getString(R.string.textNotAvailableShort))));
                    } else {
                        // Before Android 10 only one link speed exists; -1 is shown as the short
                        // not-available text.
                        int LinkSpeed = wifiInfo.getLinkSpeed();
                        String SpeedFormat = "";
                        if (LinkSpeed == -1) SpeedFormat += "%3$s "; else SpeedFormat += "%1$,d %2$s";

                        wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_LinkSpeed),
                                String.format(Locale.getDefault(), SpeedFormat,
                                        LinkSpeed, getResources().getString(R.string.textMbps), getResources().getString(R.string.textNotAvailableShort))));
                    }

                    // Max link speed / WiFi Standard
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Same positional-format scheme as the current Rx/Tx speeds, applied to
                        // the maximum supported speeds.
                        int RxLinkSpeed = wifiInfo.getMaxSupportedRxLinkSpeedMbps();
                        int TxLinkSpeed = wifiInfo.getMaxSupportedTxLinkSpeedMbps();
                        String SpeedFormat = "";
                        if (RxLinkSpeed == -1) SpeedFormat += "%4$s"; else SpeedFormat += "%1$,d %3$s"; // Rx (MAX)
                        SpeedFormat += "/";
                        if (TxLinkSpeed == -1) SpeedFormat += "%4$s"; else SpeedFormat += "%2$,d %3$s"; // Tx (MAX)

                        wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_MaxLinkSpeedRxTx),
                                String.format(Locale.getDefault(), SpeedFormat,
                                        RxLinkSpeed, TxLinkSpeed, getResources().getString(R.string.textMbps), getResources().getString(R.string.textNotAvailableShort))));
                        // getWifiStandard needs Android 11, which is why this row sits inside the
                        // R check.
                        wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Standard),
                                getWifiStandardString(wifiInfo.getWifiStandard())));
                    }

                    // Frequency is formatted with locale grouping, e.g. 5180 becomes "5,180 <MHz>"
                    // in an English locale.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Frequency), String.format(Locale.getDefault(), "%1$,d %2$s", wifiInfo.getFrequency(), getResources().getString(R.string.textMhz))));

                    // A network id of -1 is replaced by the not-available text instead of being
                    // printed.
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_NetId), wifiInfo.getNetworkId() == -1 ? getResources().getString(R.string.textNotAvailable) : String.format(Locale.getDefault(), "%1$d", wifiInfo.getNetworkId())));
                    // Both DNS servers go on one row as "dns1/dns2", each with its own
                    // not-available fallback.
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Dns), String.format(Locale.getDefault(), "%1$s/%2$s", Helpers.formatIpAddress(wifiDhcpInfo.dns1, getResources().getString(R.string.textNotAvailable)), Helpers.formatIpAddress(wifiDhcpInfo.dns2, getResources().getString(R.string.textNotAvailable)))));
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Gateway), Helpers.formatIpAddress(wifiDhcpInfo.gateway, getResources().getString(R.string.textNotAvailable))));
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Subnet), Helpers.formatIpAddress(wifiDhcpInfo.netmask, getResources().getString(R.string.textNotAvailable))));
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_DhcpServer), Helpers.formatIpAddress(wifiDhcpInfo.serverAddress, getResources().getString(R.string.textNotAvailable))));
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_DhcpIp), Helpers.formatIpAddress(wifiDhcpInfo.ipAddress, getResources().getString(R.string.textNotAvailable))));
                    // leaseDuration is in seconds and is split into days, hours, minutes and
                    // seconds, with the total in brackets. The seconds unit (%8$s) is reused for
                    // the total. For example, 90061 gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1
                    // minute, 1 second, and "(90,061 s)".
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Lease), String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s %5$d %6$s %7$d %8$s (%9$,d %8$s)", (wifiDhcpInfo.leaseDuration / 60 / 60 / 24), getResources().getString(R.string.textDaysShort), (wifiDhcpInfo.leaseDuration / 60 / 60 % 24), getResources().getString(R.string.textHoursShort), (wifiDhcpInfo.leaseDuration / 60 % 60), getResources().getString(R.string.textMinutesShort), (wifiDhcpInfo.leaseDuration % 60), getResources().getString(R.string.textSecondsShort), (wifiDhcpInfo.leaseDuration))));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Passpoint values are null or empty for ordinary networks, so
                        // checkStringValidity shows the not-available text instead.
                        wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_PasspointFqdn), checkStringValidity(wifiInfo.getPasspointFqdn(), getResources().getString(R.string.textNotAvailable))));
                        wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_PasspointPfn), checkStringValidity(wifiInfo.getPasspointProviderFriendlyName(), getResources().getString(R.string.textNotAvailable))));
                    }
                } else {
                    wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Status), getResources().getString(R.string.textNotConnected)));
                }
            } else {
                wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_Status), getResources().getString(R.string.textDisabled)));
            }

            // Added inside the try, so it is missing if an earlier row threw.
            wiFiConfigList.add(new CustomDataStructure(getResources().getString(R.string.itemWifi_VoIP), SipManager.isVoipSupported(mContext) ? getResources().getString(R.string.textSupported) : getResources().getString(R.string.textNotSupported)));

        } catch (Exception e) {
            // The title is a fixed English string rather than a resource.
            wiFiConfigList.add(new CustomDataStructure("Wifi Status Exception", e.toString()));
        }

        return wiFiConfigList;
    }

    /**
     * Returns noString when inputString is null or empty; any other string, even one of only
     * spaces, is returned as is.
     */
    private static String checkStringValidity(String inputString, String noString) {
        // Test for null and ""
        return ((inputString == null) || inputString.isEmpty()) ? noString : inputString;
    }


    /**
     * Maps ScanResult standard constants to label strings. A value matching no case keeps the
     * initial unknown label, and WIFI_STANDARD_UNKNOWN gives the same result explicitly.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private String getWifiStandardString(int wifiStandard) {
         String retVal = getResources().getString(R.string.textUnknown);

        switch (wifiStandard) {
            case ScanResult.WIFI_STANDARD_UNKNOWN: {
                retVal = getResources().getString(R.string.textUnknown);
                break;
            }
            case ScanResult.WIFI_STANDARD_LEGACY: {
                retVal = getResources().getString(R.string.itemWifi_StandardABG);
                break;
            }
            case ScanResult.WIFI_STANDARD_11N: {
                retVal = getResources().getString(R.string.itemWifi_StandardN);
                break;
            }
            case ScanResult.WIFI_STANDARD_11AC: {
                retVal = getResources().getString(R.string.itemWifi_StandardAC);
                break;
            }
            case ScanResult.WIFI_STANDARD_11AX: {
                retVal = getResources().getString(R.string.itemWifi_StandardAX);
                break;
            }
            case ScanResult.WIFI_STANDARD_11AD: {
                retVal = getResources().getString(R.string.itemWifi_StandardAD);
                break;
            }
        }

        return retVal;
    }

    /* Background Task */
    private class backgroundLoadList extends AsyncTask<Void, Integer, ArrayList<CustomDataStructure>> {

        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.setVisibility(View.VISIBLE);
        }

        protected ArrayList<CustomDataStructure> doInBackground(Void... params) {
            return getTabWifiList();
        }

        protected void onPostExecute(ArrayList<CustomDataStructure> result)  {
            // retainAll removes every current row with no equal in result, as judged by
            // CustomDataStructure's equality; addAll then appends the whole result after whatever
            // remained.
            adapter.listItems.retainAll(result);  // Remove all changed data
            adapter.listItems.addAll(result);     // Add all changed data
            // The ListView redraws only after this call, since the list was changed directly.
            adapter.notifyDataSetChanged();
            mSpinner.setVisibility(View.GONE);
            super.onPostExecute(result);
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }

    // Private functions
    private void sendData(String subject, String text, String fileName) {
        StringBuilder dataList = new StringBuilder();
        for (CustomDataStructure listItem : adapter.listItems) {
            dataList.append(listItem.getTitle()).append(";")
                    .append(listItem.getContent()).append("\n");
        }

       Helpers.sendData(mContext, dataList, subject, text, fileName.replaceAll("\\s", "_"));
    }

    private void saveData(String subject, String text, String fileName) {
        // Below KitKat the Storage Access Framework document picker is not available, so only a
        // toast is shown.
        if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)) {
            Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportNoSupport) + ".", Toast.LENGTH_LONG).show();
        } else {
            StringBuilder dataList = new StringBuilder();
            for (CustomDataStructure listItem : adapter.listItems) {
                dataList.append(listItem.getTitle()).append(";")
                        .append(listItem.getContent()).append("\n");
            }

            // Helpers.saveData builds the intent that the launcher starts; the actual write
            // happens later in the launcher's callback.
            Intent intent = Helpers.saveData(mContext, dataList, subject, text, fileName.replaceAll("\\s", "_"));
            try {
                // A launch failure, such as no activity to handle the intent, is turned into an
                // error toast.
                saveDataActivityResultLauncher.launch(intent);
            } catch (Exception e) {
                Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportError) + ".", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Registered as a field initializer, so it exists before the fragment is created, which
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Intent resultData = result.getData();
                // The result data contains a URI for the document or directory that
                // the user selected.
                if (result.getResultCode() == Activity.RESULT_OK && resultData != null) {
                    // The file is written only when the picker returned RESULT_OK with a URI; a
                    // cancelled picker writes nothing.
                    if (resultData.getData() != null) {
                        // Get Uri from Storage Access Framework.
                        Uri uri = resultData.getData();
                        // Perform operations on the document using its URI.
                        Helpers.writeFileToUri(mContext, uri,
                                getResources().getString(R.string.export_dialog_fileName),
                                getResources().getString(R.string.export_dialog_fileExtension));
                    }
                }
            }
        }
    );

    /**
     * Every matching action starts a new, untracked task instead of reusing the stored one. The
     * initial sticky network-state broadcast delivered on registration is skipped. The initial
     * Wi-Fi state broadcast is not skipped, so it still triggers a reload.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context sContext, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                new backgroundLoadList().execute();
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
                new backgroundLoadList().execute();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                if(!isInitialStickyBroadcast()) {
                    new backgroundLoadList().execute();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                new backgroundLoadList().execute();
            }
        }
    };

}
