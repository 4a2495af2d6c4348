package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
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
import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Tab_Network extends Fragment {


    // Global variables
    private Context mContext;                             // Context the fragment is attached to
    private static final String TAG = "PhoNetInfo";       // App name for debug messages
    private ProgressBar mSpinner;                          // Spinner shown during background loading
    private backgroundLoadList mBackgroundLoadListTask;   // Background task for the list
    private CustomArrayAdapter adapter;             // Adapter for the list
    /**
     * Set in onStart and set again at the start of getTabNetworkList, so a load that starts before
     * onStart has run still has a manager to read from. onStop and triggerUpdateFromListener use
     * whatever instance was last stored here.
     */
    private TelephonyManager mTelephonyManager;
    /**
     * Localized country name built from an ISO code during getTabNetworkList and then placed into
     * the operator rows. In the multi-SIM branch it is overwritten for each subscription whose
     * country code is not empty, before that subscription's rows are built.
     */
    private String networkCountry;
    /**
     * Localized SIM country name, written and read only in the branch for platforms below
     * LOLLIPOP_MR1.
     */
    private String networkSimCountry;
    /**
     * Latest display info delivered to onDisplayInfoChanged, an event that onStart only subscribes
     * to on R and later. It stays null until the first event, and the R branch of
     * getTabNetworkList then shows the short not-available text for both of its types. It is
     * written by the listener and read by the background task.
     */
    private TelephonyDisplayInfo mTelephonyDisplayInfo;
    /**
     * Created in onStart, and only on Q and later. triggerUpdateFromListener passes it to
     * requestCellInfoUpdate, and each result it receives starts a new list load.
     */
    private TelephonyManager.CellInfoCallback mCellInfoCallback;


    /**
     * Each callback first lets the base class run and then calls triggerUpdateFromListener, so a
     * change in cell info, cell location, data connection, service state, signal strength or
     * display info reloads the whole list. The event arguments are not read, except the display
     * info, which is stored.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            super.onCellInfoChanged(cellInfo);
            triggerUpdateFromListener();
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            triggerUpdateFromListener();
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            super.onDataConnectionStateChanged(state, networkType);
            triggerUpdateFromListener();
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            triggerUpdateFromListener();
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength){
            super.onSignalStrengthsChanged(signalStrength);
            triggerUpdateFromListener();
        }

        // The display info is stored in the field before the reload is triggered, so that the new
        // load can read it for the network type row. A SecurityException on this path is logged,
        // and neither the store nor the reload happens.
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            try {
                super.onDisplayInfoChanged(telephonyDisplayInfo);
                // Keep the display info for the network type readout
                mTelephonyDisplayInfo = telephonyDisplayInfo;
                triggerUpdateFromListener();
            } catch (SecurityException e) {
                Log.d(TAG, "Exception in PhoneStateListener. Tab_Network.java: " + e.toString());
            }
        }
    };

    // Variables for saving data
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        // The launcher is registered as a field initializer, which places the
                        // registerForActivityResult call before the fragment is created, as
                        // AndroidX requires. This callback runs when the started activity returns.
                        // Only a RESULT_OK result whose Intent carries a URI leads to
                        // Helpers.writeFileToUri. A cancelled result or a missing URI writes
                        // nothing.
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            Intent intent = result.getData();
                            if (result.getResultCode() == Activity.RESULT_OK && intent != null) {
                                Uri fileUri = intent.getData();
                                if (fileUri != null) {
                                    Helpers.writeFileToUri(mContext, fileUri, getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));
                                }
                            }
                        }
                    });


    // Setup menu item listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item and the send item both show the trial dialog and return true, which marks
        // the selection as handled. Any other item is passed on to the base class.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_action_save) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        } else if (itemId == R.id.menu_action_send) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu registers the fragment for menu callbacks; without it,
        // onOptionsItemSelected above would not be called for the save and send items.
        super.onCreate(savedInstanceState);
        // Enable the menu options
        setHasOptionsMenu(true);
    }


    // When the fragment is started (visible)
    @Override
    public void onStart() {
        // Registration only happens on JELLY_BEAN_MR1 and later. On older platforms no listener is
        // set, so the list loads just once from onCreateView. Any exception here, including a
        // missing permission, is logged and leaves the fragment without live updates.
        super.onStart();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Set the correct flag
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.R) {
                    // LISTEN_DISPLAY_INFO_CHANGED is only added on R and later, the level that
                    // delivers onDisplayInfoChanged; lower levels register the same events without
                    // it.
                    mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                } else {
                    mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }

                // The callback exists only on Q and later, which matches the branch in
                // triggerUpdateFromListener that hands it to requestCellInfoUpdate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mCellInfoCallback = new TelephonyManager.CellInfoCallback() {
                        @Override
                        public void onCellInfo(List<CellInfo> cellInfo) {
                            // The delivered cellInfo list is not read. The new load calls
                            // getAllCellInfo again itself. The callback runs on the main executor
                            // given in triggerUpdateFromListener, so execute is called from the
                            // main thread.
                            new backgroundLoadList().execute();
                        }
                    };
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception in onStart (PhoneStateListener/CellInfoCallback). Tab_Network.java: " + e.toString());
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    // In case the app is stopped
    @Override
    public void onStop() {
        // LISTEN_NONE removes every event registered in onStart, so no reloads are triggered while
        // the fragment is stopped. The same platform check guards registration and removal, and
        // any exception is logged instead of stopping the lifecycle call.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception in onStop (PhoneStateListener). Tab_Network.java: " + e.toString());
        }
        // The base onStop runs only after the listener has been removed.
        super.onStop();
    }


    // Keep a reference to the context
    @Override
    public void onAttach(Context context) {
        // The stored context is used both on the main thread and inside the background load.
        // onCreateView, which runs after attach, starts the first load, so the context is set
        // before any readout.
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Find references
        View v = inflater.inflate(R.layout.tab_network, container, false);
        // The spinner starts hidden. The task's onPreExecute shows it, and its onPostExecute hides
        // it again.
        mSpinner = v.findViewById(R.id.progressBar);
        mSpinner.setVisibility(View.GONE);

        // Set list view
        ListView listView = v.findViewById(R.id.tabNetworkListView);

        // The adapter starts with an empty list. Every finished load writes into this same
        // adapter's listItems, so it must exist before the first task completes.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);

        // Start list load background task
        mBackgroundLoadListTask = new backgroundLoadList();
        // Only this first task is kept in a field, which lets onDestroy cancel it. Tasks started
        // later by listener events are created on the spot and not stored.
        mBackgroundLoadListTask.execute();

        return v;
    }


    /**
     * cancel(true) asks the task to stop and may interrupt its worker thread. A cancelled
     * AsyncTask does not run onPostExecute, so the adapter and spinner are not touched after
     * destruction. A task that has already finished is left alone.
     */
    @Override
    public void onDestroy() {
        // Trigger AsyncTask Cancel
        if (mBackgroundLoadListTask != null && mBackgroundLoadListTask.getStatus() != AsyncTask.Status.FINISHED){
            mBackgroundLoadListTask.cancel(true);
        }

        super.onDestroy();
    }

    // Background AsyncTask creation for the list
    private class backgroundLoadList extends AsyncTask<Void, Integer, ArrayList<CustomDataStructure>> {
        /**
         * doInBackground runs on a worker thread, and the other callbacks run on the main thread.
         * Loads started with execute() one after another run in sequence, not in parallel.
         * onPreExecute shows the spinner before the readout starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show the progress bar
            mSpinner.setVisibility(View.VISIBLE);
        }

        /**
         * All readout happens in getTabNetworkList, which catches Exception itself and adds the
         * message as a row instead of throwing.
         */
        @Override
        protected ArrayList<CustomDataStructure> doInBackground(Void... params) {
            ArrayList<CustomDataStructure> result = getTabNetworkList();
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<CustomDataStructure> result) {
            // Update the list
            adapter.listItems.retainAll(result);
            adapter.listItems.addAll(result);
            // notifyDataSetChanged makes the list view redraw from the changed listItems. The
            // adapter is only changed here, on the main thread.
            adapter.notifyDataSetChanged();
            // Hide the progress bar
            mSpinner.setVisibility(View.GONE);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }


    // Get all information for the network list
    @SuppressWarnings("deprecation")
    private ArrayList<CustomDataStructure> getTabNetworkList() {
        // Rows are built in a fixed order. First comes airplane mode, which ends the readout, then
        // SIM and operator data and the phone and network type row. Next come one group of rows
        // per reported cell, or a fallback from the legacy cell location, and finally forbidden
        // PLMNs, the MMS user agent, voicemail and identifiers. Each section has its own try. A
        // failure there adds a row holding the exception text, and the load then goes on with the
        // next section, except in the cell section, which returns at once. The method runs on the
        // background thread and writes only mTelephonyManager and the two country fields.
        ArrayList<CustomDataStructure> genericInfoList = new ArrayList<>();
        String title;
        String content;
        CustomDataStructure listItemStruct;

        // Try readout of all available information
        try {

            // Check for flight mode
            if (isAirplaneModeOn(mContext.getApplicationContext())) {
                // Reached only with airplane mode on. The list then holds this single row, and
                // nothing else is read.
                title = getResources().getString(R.string.itemNetwork_FlightMode);
                content = getResources().getString(R.string.textOn);
                listItemStruct = new CustomDataStructure(title, content);
                genericInfoList.add(listItemStruct);
                return genericInfoList;
            }

            // Try readout of SIM/network operator names and statuses and of the network types
            try {
                // Get telephony manager: the first load can run before onStart has set it
                mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Below LOLLIPOP_MR1 the single-SIM getters of TelephonyManager are used, giving
                // four rows: network operator, SIM operator, roaming, and SIM state with serial.
                // From that level on, SubscriptionManager lists each active subscription and gives
                // a block of four rows per SIM.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    String NnetOperator = mTelephonyManager.getNetworkOperator();
                    String NnetOperatorName = mTelephonyManager.getNetworkOperatorName();
                    String NnetCountry =  mTelephonyManager.getNetworkCountryIso().toUpperCase();
                    String SnetOperator = mTelephonyManager.getSimOperator();
                    String SnetOperatorName = mTelephonyManager.getSimOperatorName();
                    String SnetCountry =  mTelephonyManager.getSimCountryIso().toUpperCase();
                    String SnetStatus = getSimStatus(mTelephonyManager.getSimState());
                    String SnetIdent;
                    // Reading the SIM serial can throw SecurityException. The catch then sets the
                    // serial to the not-available text, and the other rows are still built.
                    try {
                        SnetIdent = mTelephonyManager.getSimSerialNumber();
                    } catch (SecurityException e) {
                        SnetIdent = getResources().getString(R.string.textNotAvailable);
                    }

                    // In case of an empty or not an empty country code, set variables
                    if (!NnetCountry.isEmpty()) {
                        // A Locale built from only a country code gives the localized country
                        // name; for example, the code DE gives Germany under an English locale. An
                        // empty code leaves the field unchanged.
                        networkCountry = new Locale("", NnetCountry).getDisplayCountry();
                    }
                    if (!SnetCountry.isEmpty()) {
                        networkSimCountry = new Locale("", SnetCountry).getDisplayCountry();
                    }
                    boolean NnetIsRoaming = mTelephonyManager.isNetworkRoaming();
                    title = String.format(Locale.getDefault(), "%1$s - %2$s/%3$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_Operator), getResources().getString(R.string.itemNetwork_Country));

                    // Network Operator
                    if ((NnetOperator == null) ||(NnetOperator.length() == 0)) {
                        content = getResources().getString(R.string.textNotAvailable);
                    } else {
                        // The operator code is split after its third character into the country
                        // part and the network part. For example, an operator string 12345 is
                        // shown as 123-45, between the operator name and the country name with its
                        // ISO code.
                        content = String.format(Locale.getDefault(), "%1$s (%2$s-%3$s)/%4$s (%5$s)", NnetOperatorName, NnetOperator.substring(0, 3), NnetOperator.substring(3), networkCountry, NnetCountry);
                    }
                    listItemStruct = new CustomDataStructure(title, content);
                    genericInfoList.add(listItemStruct);

                    // SIM Operator
                    title = String.format(Locale.getDefault(), "%1$s - %2$s %3$s/%4$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_Operator), getResources().getString(R.string.itemNetwork_Country));
                    // The SIM operator row follows the same pattern as the network operator row,
                    // with the SIM's name, code and country. A null or empty code shows only the
                    // not-available text.
                    if ((SnetOperator == null) ||(SnetOperator.length() == 0)) {
                        content = getResources().getString(R.string.textNotAvailable);
                    } else {
                        content = String.format(Locale.getDefault(), "%1$s (%2$s-%3$s)/%4$s (%5$s)", SnetOperatorName, SnetOperator.substring(0, 3), SnetOperator.substring(3), networkSimCountry, SnetCountry);
                    }
                    listItemStruct = new CustomDataStructure(title, content);
                    genericInfoList.add(listItemStruct);

                    // Network Roaming
                    title = String.format(Locale.getDefault(), "%1$s - %2$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_RoamingNetwork));
                    // Only the network roaming state is shown here, as the yes or no text.
                    if (!NnetIsRoaming) {
                        content = getResources().getString(R.string.textNo);
                    } else {
                        content = getResources().getString(R.string.textYes);
                    }
                    listItemStruct = new CustomDataStructure(title, content);
                    genericInfoList.add(listItemStruct);

                    // SIM Status and Serial
                    title = String.format(Locale.getDefault(), "%1$s - %2$s/%3$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_SimState), getResources().getString(R.string.itemNetwork_SimSerial));
                    // A null or empty serial is replaced by the not-available text. The SIM state
                    // text from getSimStatus comes before the slash.
                    if ((SnetIdent == null) || (SnetIdent.length() == 0)) {
                        SnetIdent = getResources().getString(R.string.textNotAvailable);
                    }
                    // Content reads state/serial, for example the ready text, a slash, then the
                    // serial.
                    content = String.format(Locale.getDefault(), "%1$s/%2$s", SnetStatus, SnetIdent);
                    listItemStruct = new CustomDataStructure(title, content);
                    genericInfoList.add(listItemStruct);
                } else {
                    // Each active subscription gives four rows: operator and country, display name
                    // and slot, roaming, and state and ICCID.
                    SubscriptionManager sm;
                    try {
                        // A SecurityException anywhere in this block, for example from
                        // getActiveSubscriptionInfoList without the phone state permission, ends
                        // the per-SIM loop. It adds one SIM info row with the access text, after
                        // any rows already added in the loop.
                        sm = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        List<SubscriptionInfo> subList = sm.getActiveSubscriptionInfoList();
                        // A null list gives a single SIM info row with the not-available text. An
                        // empty list adds no SIM rows at all.
                        if (subList != null) {
                            for (int i = 0; i < subList.size(); i++) {
                                // getSimSlotIndex counts from zero. simSlotNew adds one for
                                // display, so slot 0 is shown as 1. The raw index is still what
                                // goes to getSimState below.
                                int simSlot = subList.get(i).getSimSlotIndex();
                                int simSlotNew = simSlot + 1;
                                String fullSimMnc;
                                String fullSimMcc;
                                // On Q and later MCC and MNC come as strings. Earlier levels give
                                // ints, which String.valueOf writes without leading zeros, so a
                                // network code 01 shows as 1. The two parts are joined with a
                                // hyphen into SnetOperator.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    fullSimMcc = subList.get(i).getMccString();
                                    fullSimMnc = subList.get(i).getMncString();
                                } else {
                                    fullSimMcc = String.valueOf(subList.get(i).getMcc());
                                    fullSimMnc = String.valueOf(subList.get(i).getMnc());
                                }
                                String SnetOperator = fullSimMcc + "-" + fullSimMnc;
                                // Carrier and display names come as CharSequence and are turned
                                // into plain strings for formatting.
                                String SnetOperatorName = subList.get(i).getCarrierName().toString();
                                String simDisplayName = subList.get(i).getDisplayName().toString();
                                // The ISO code is upper-cased before it is shown in brackets after
                                // the country name and used to build the Locale below.
                                String simCountry = subList.get(i).getCountryIso().toUpperCase();
                                // getDataRoaming gives the data roaming setting of this
                                // subscription, while isNetworkRoaming below asks whether the
                                // subscription is roaming right now. Both end up in the roaming
                                // row.
                                int dataRoaming = subList.get(i).getDataRoaming();
                                String SnetRoaming = getRoamingStatus(dataRoaming);
                                // Roaming is queried by the subscription ID and the SIM state by
                                // the SIM slot. Row labels use the list position i + 1.
                                boolean NnetIsRoaming = sm.isNetworkRoaming(subList.get(i).getSubscriptionId());
                                // The ICCID goes into the state and serial row, where an empty
                                // value is replaced by the not-available text.
                                String SnetIdent = subList.get(i).getIccId();
                                String SnetStatus;
                                // The per-slot SIM state needs O. Below O the state is shown as
                                // not available, and the ICCID is still shown.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    SnetStatus = getSimStatus(mTelephonyManager.getSimState(simSlot));
                                } else {
                                    SnetStatus = getResources().getString(R.string.textNotAvailable);
                                }

                                // In case of an empty or not an empty country code, set variables
                                if (!simCountry.isEmpty()) {
                                    networkCountry = new Locale("", simCountry).getDisplayCountry();
                                }

                                // Sublist: Network Operator
                                if (subList.size() == 1) {
                                    title = String.format(Locale.getDefault(), "%1$s %2$s/%3$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_Operator), getResources().getString(R.string.itemNetwork_Country));
                                } else {
                                    title = String.format(Locale.getDefault(), "%1$s %2$d - %3$s/%4$s", getResources().getString(R.string.textSIM), i + 1, getResources().getString(R.string.itemNetwork_Operator), getResources().getString(R.string.itemNetwork_Country));
                                }
                                if (SnetOperator.length() == 0) {
                                    content = getResources().getString(R.string.textNotAvailable);
                                } else {
                                    // Content reads carrier name (MCC-MNC)/country name (ISO
                                    // code), with the country name taken from networkCountry as
                                    // last set.
                                    content = String.format(Locale.getDefault(), "%1$s (%2$s)/%3$s (%4$s)", SnetOperatorName, SnetOperator, networkCountry, simCountry);
                                }
                                listItemStruct = new CustomDataStructure(title, content);
                                genericInfoList.add(listItemStruct);

                                // Sublist: Sim Name and Slot
                                if (subList.size() == 1) {
                                    title = String.format(Locale.getDefault(), "%1$s %2$s/%3$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_Display), getResources().getString(R.string.itemNetwork_SimSlot));
                                } else {
                                    title = String.format(Locale.getDefault(), "%1$s %2$d - %3$s/%4$s", getResources().getString(R.string.textSIM), i + 1, getResources().getString(R.string.itemNetwork_Display), getResources().getString(R.string.itemNetwork_SimSlot));
                                }
                                // An empty display name also hides the slot number, and the row
                                // shows only the not-available text. Otherwise it reads name/slot,
                                // for example a name followed by /1 for slot index 0.
                                if (simDisplayName.length() != 0) {
                                    content = String.format(Locale.getDefault(), "%1$s/%2$s", simDisplayName, simSlotNew);
                                } else {
                                    content = getResources().getString(R.string.textNotAvailable);
                                }
                                listItemStruct = new CustomDataStructure(title, content);
                                genericInfoList.add(listItemStruct);

                                // Sublist: Data Roaming
                                if (subList.size() == 1) {
                                    title = String.format(Locale.getDefault(), "%1$s %2$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_Roaming));
                                } else {
                                    title = String.format(Locale.getDefault(), "%1$s %2$d - %3$s", getResources().getString(R.string.textSIM), i + 1, getResources().getString(R.string.itemNetwork_Roaming));
                                }
                                // The first part is the live roaming state as yes or no; the
                                // second part is the data roaming setting from getRoamingStatus. A
                                // device that is roaming with data roaming disabled therefore
                                // shows the yes text, a slash and the no text.
                                content = String.format(Locale.getDefault(), "%1$s/%2$s", (NnetIsRoaming ? getResources().getString(R.string.textYes) : getResources().getString(R.string.textNo)), SnetRoaming);
                                listItemStruct = new CustomDataStructure(title, content);
                                genericInfoList.add(listItemStruct);

                                // Sublist: Sim Status and Serial
                                if (subList.size() == 1) {
                                    title = String.format(Locale.getDefault(), "%1$s %2$s/%3$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_SimState), getResources().getString(R.string.itemNetwork_SimSerial));
                                } else {
                                    title = String.format(Locale.getDefault(), "%1$s %2$d - %3$s/%4$s", getResources().getString(R.string.textSIM), i + 1, getResources().getString(R.string.itemNetwork_SimState), getResources().getString(R.string.itemNetwork_SimSerial));
                                }
                                // The state text comes first. After the slash the ICCID appears as
                                // read, or the not-available text when it is empty.
                                content = String.format(Locale.getDefault(), "%1$s/%2$s", SnetStatus, (SnetIdent.length() == 0 ? getResources().getString(R.string.textNotAvailable) : SnetIdent));
                                listItemStruct = new CustomDataStructure(title, content);
                                genericInfoList.add(listItemStruct);
                            }
                        } else {
                            // Shown when getActiveSubscriptionInfoList returns null.
                            title = getResources().getString(R.string.itemNetwork_SimInfo);
                            content = getResources().getString(R.string.textNotAvailable);
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                        }
                    } catch (SecurityException e) {
                        // The access text marks data that could not be read because of a
                        // permission, as opposed to the plain not-available text.
                        title = getResources().getString(R.string.itemNetwork_SimInfo);
                        content = getResources().getString(R.string.textNotAvailableAccess);
                        listItemStruct = new CustomDataStructure(title, content);
                        genericInfoList.add(listItemStruct);
                    }
                }

                // Phone Type, Network Type and Data Activity Type
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // Below R the network types come from TelephonyManager alone. From N the row
                    // has phone type, network type, data network type and voice network type.
                    // Those extra getters may throw SecurityException, and the row then keeps the
                    // phone and network types and ends with the access text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            title = getResources().getString(R.string.itemNetwork_TypeCombFull);
                            content = getPhoneTypeString(mTelephonyManager.getPhoneType()) + "/" +
                                    getNetworkTypeString(mTelephonyManager.getNetworkType()) + "/" +
                                    getNetworkTypeString(mTelephonyManager.getDataNetworkType()) + "/" +
                                    getNetworkTypeString(mTelephonyManager.getVoiceNetworkType());
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                        } catch (SecurityException e) {
                            title = getResources().getString(R.string.itemNetwork_TypeCombFull);
                            content = getPhoneTypeString(mTelephonyManager.getPhoneType()) + "/" +
                                    getNetworkTypeString(mTelephonyManager.getNetworkType()) + "/" +
                                    getResources().getString(R.string.textNotAvailableAccess);
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                        }
                    } else {
                        // Below N only the phone type and the general network type are shown,
                        // under the reduced title. A SecurityException replaces the network type
                        // with the access text.
                        try {
                            title = getResources().getString(R.string.itemNetwork_TypeCombReduced);
                            content = getPhoneTypeString(mTelephonyManager.getPhoneType()) + "/" +
                                    getNetworkTypeString(mTelephonyManager.getNetworkType());
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                        } catch (SecurityException e) {
                            title = getResources().getString(R.string.itemNetwork_TypeCombReduced);
                            content = getPhoneTypeString(mTelephonyManager.getPhoneType()) + "/" +
                                    getResources().getString(R.string.textNotAvailableAccess);
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                        }
                    }
                } else {
                    // From R the type shown to the user comes from the TelephonyDisplayInfo stored
                    // by the listener, which also carries the override type, so this row can show,
                    // for example, an LTE network with an NR NSA override.
                    try {
                        // Content reads phone type/display network type - override type/data
                        // type/voice type. Until the first display info arrives, the two display
                        // parts use the short not-available text.
                        if (mTelephonyDisplayInfo == null) {
                            title = getResources().getString(R.string.itemNetwork_TypeCombFull);
                            content = getPhoneTypeString(mTelephonyManager.getPhoneType()) + "/" +
                                    getResources().getString(R.string.textNotAvailableShort) + " - " +
                                    getResources().getString(R.string.textNotAvailableShort) + "/" +
                                    getNetworkTypeString(mTelephonyManager.getDataNetworkType()) + "/" +
                                    getNetworkTypeString(mTelephonyManager.getVoiceNetworkType());
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                        } else {
                            title = getResources().getString(R.string.itemNetwork_TypeCombFull);
                            content = getPhoneTypeString(mTelephonyManager.getPhoneType()) + "/" +
                                    getNetworkTypeString(mTelephonyDisplayInfo.getNetworkType()) + " - " +
                                    getOverrideNetworkTypeString(mTelephonyDisplayInfo.getOverrideNetworkType()) + "/" +
                                    getNetworkTypeString(mTelephonyManager.getDataNetworkType()) + "/" +
                                    getNetworkTypeString(mTelephonyManager.getVoiceNetworkType());
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                        }
                    } catch (SecurityException e) {
                        title = getResources().getString(R.string.itemNetwork_TypeCombFull);
                        // Without display info yet, its two types show as not available, as in
                        // the null branch above.
                        content = getPhoneTypeString(mTelephonyManager.getPhoneType()) + "/" +
                                ((mTelephonyDisplayInfo == null) ? getResources().getString(R.string.textNotAvailableShort) + " - " + getResources().getString(R.string.textNotAvailableShort) :
                                getNetworkTypeString(mTelephonyDisplayInfo.getNetworkType()) + " - " +
                                getOverrideNetworkTypeString(mTelephonyDisplayInfo.getOverrideNetworkType())) + "/" +
                                getResources().getString(R.string.textNotAvailableAccess);
                        listItemStruct = new CustomDataStructure(title, content);
                        genericInfoList.add(listItemStruct);
                    }
                }
            } catch (Exception e) {
                // Any other failure in the SIM and type readout adds one row with the exception
                // text, and the load goes on with the cells.
                content = e.toString();
                listItemStruct = new CustomDataStructure("Network Status Exception I", content);
                genericInfoList.add(listItemStruct);
            }

            // Try readout of the cell location
            try {
                // Get all cell infos
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // A SecurityException from getAllCellInfo or from the legacy fallback, for
                    // example without location permission, gives one cell info row with the access
                    // text.
                    try {
                        // getAllCellInfo may return null or an empty list; both lead to the
                        // fallback by phone type in the else branch further down.
                        List<CellInfo> cellInfo = mTelephonyManager.getAllCellInfo();
                        if (cellInfo != null && cellInfo.size() > 0) {

                            // Loop through all cells
                            int i = 0;
                            // i numbers the cells from 1 in list order. It is increased for every
                            // entry, also for cell types that match no branch below or are skipped
                            // on older platforms, so the numbers in titles can have gaps.
                            for (CellInfo info : cellInfo) {
                                // Each branch below casts to its CellInfo subclass, then reads the
                                // signal strength, the identity and the registered flag. Newer
                                // platform levels add more rows, and all rows of one cell share
                                // the prefix with its number i.
                                i++;
                                // Get GSM data
                                if (info instanceof CellInfoGsm) {
                                    // GSM gives a signal row, an operator row and, from N on, a
                                    // row of GSM-specific values.
                                    CellSignalStrengthGsm signalStrength = ((CellInfoGsm) info).getCellSignalStrength();
                                    CellIdentityGsm cellIdentity = ((CellInfoGsm) info).getCellIdentity();
                                    boolean isRegistered = ((CellInfoGsm) info).isRegistered();

                                    // Display data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_Cid),
                                            getResources().getString(R.string.itemNetwork_AsuLevel),
                                            getResources().getString(R.string.itemNetwork_Rssi));
                                    // The power in watts is computed only when the dBm value
                                    // passes checkValidity, found by comparing the result with the
                                    // short not-available text. The conversion is 10^(dBm/10) /
                                    // 1000; for example, -80 dBm gives 10^-8 mW, which is 10^-11
                                    // W, before Helpers.FormatWatt turns it into text.
                                    String signalPower;
                                    if (checkValidity(signalStrength.getDbm(), null, getResources().getString(R.string.textNotAvailableShort)).equals(getResources().getString(R.string.textNotAvailableShort))) {
                                        signalPower = getResources().getString(R.string.textNotAvailableShort);
                                    } else {
                                        signalPower = Helpers.FormatWatt(Math.pow(10,(double) signalStrength.getDbm()/10)/1000);
                                    }
                                    // Content reads cell ID/ASU level/dBm with unit, followed in
                                    // brackets by the power in watts and the level text from
                                    // getCellSignalStrengthStatus.
                                    content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s (%4$s/%5$s)",
                                            checkValidity(cellIdentity.getCid(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getAsuLevel(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getDbm(), getResources().getString(R.string.textDbm),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            signalPower,
                                            getCellSignalStrengthStatus(signalStrength.getLevel()));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // Display operator data
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        // From P the MCC and MNC come as strings. A null or empty
                                        // string is replaced by the short not-available text, and
                                        // the row adds whether the cell is serving or
                                        // neighbouring.
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_MccMnc),
                                                getResources().getString(R.string.itemNetwork_Lac),
                                                getResources().getString(R.string.itemNetwork_CellConnStatus));
                                        content = String.format(Locale.getDefault(),"%1$s-%2$s/%3$s/%4$s",
                                                checkStringValidity(cellIdentity.getMccString(), getResources().getString(R.string.textNotAvailableShort)),
                                                checkStringValidity(cellIdentity.getMncString(), getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellIdentity.getLac(), null, getResources().getString(R.string.textNotAvailableShort)),
                                                getNetworkRegistrationStatus(isRegistered));
                                    } else {
                                        // Below P the deprecated int getters for MCC and MNC are
                                        // printed as they are, without checkValidity. Only LAC
                                        // goes through the validity check.
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_MccMnc),
                                                getResources().getString(R.string.itemNetwork_Lac));
                                        content = String.format(Locale.getDefault(),"%1$s-%2$s/%3$s",
                                                cellIdentity.getMcc(),
                                                cellIdentity.getMnc(),
                                                checkValidity(cellIdentity.getLac(), null, getResources().getString(R.string.textNotAvailableShort)));
                                    }
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // Display GSM specific data
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // This row grows with the platform level. On Q it has
                                        // BSIC, ARFCN, bit error rate and timing advance. On O it
                                        // has BSIC, ARFCN and timing advance, on N only BSIC and
                                        // ARFCN, and below N there is no such row.
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s/%6$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_Bsic),
                                                getResources().getString(R.string.itemNetwork_Arfcn),
                                                getResources().getString(R.string.itemNetwork_GsmBitError),
                                                getResources().getString(R.string.itemNetwork_TimingAdvance));
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s/%4$s",
                                                checkValidity(cellIdentity.getBsic(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellIdentity.getArfcn(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(signalStrength.getBitErrorRate(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(signalStrength.getTimingAdvance(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_Bsic),
                                                getResources().getString(R.string.itemNetwork_Arfcn),
                                                getResources().getString(R.string.itemNetwork_TimingAdvance));
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s",
                                                checkValidity(cellIdentity.getBsic(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellIdentity.getArfcn(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(signalStrength.getTimingAdvance(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_Bsic),
                                                getResources().getString(R.string.itemNetwork_Arfcn));
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s",
                                                checkValidity(cellIdentity.getBsic(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellIdentity.getArfcn(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    }
                                }
                                // Get CDMA data
                                else if (info instanceof CellInfoCdma) {
                                    // A CDMA cell gives five rows. They are the network, system
                                    // and base station IDs, the general signal, the CDMA RSSI with
                                    // level and Ec/Io, the EVDO values, and the base station
                                    // position.
                                    CellSignalStrengthCdma signalStrength = ((CellInfoCdma) info).getCellSignalStrength();
                                    CellIdentityCdma cellIdentity = ((CellInfoCdma) info).getCellIdentity();
                                    boolean isRegistered = ((CellInfoCdma) info).isRegistered();

                                    // Display data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_Nid),
                                            getResources().getString(R.string.itemNetwork_Sid),
                                            getResources().getString(R.string.itemNetwork_Bsic));
                                    content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s",
                                            checkValidity(cellIdentity.getNetworkId(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getSystemId(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getBasestationId(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // Display signal data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_Rssi),
                                            getResources().getString(R.string.itemNetwork_AsuLevel));
                                    // The power in watts follows the same dBm check and conversion
                                    // as in the GSM branch.
                                    String signalPower;
                                    if (checkValidity(signalStrength.getDbm(), null, getResources().getString(R.string.textNotAvailableShort)).equals(getResources().getString(R.string.textNotAvailableShort))) {
                                        signalPower = getResources().getString(R.string.textNotAvailableShort);
                                    } else {
                                        signalPower = Helpers.FormatWatt(Math.pow(10,(double) signalStrength.getDbm()/10)/1000);
                                    }
                                    // The order differs from the GSM row: dBm with power and level
                                    // comes first, and the ASU level comes last.
                                    content = String.format(Locale.getDefault(),"%1$s (%2$s/%3$s)/%4$s",
                                            checkValidity(signalStrength.getDbm(), getResources().getString(R.string.textDbm),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            signalPower,
                                            getCellSignalStrengthStatus(signalStrength.getLevel()),
                                            checkValidity(signalStrength.getAsuLevel(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // The CDMA dBm is followed by its own level in brackets, then
                                    // Ec/Io. checkValidity appends each unit after a space; for
                                    // example, -75 with the dBm text gives -75, a space, then that
                                    // text.
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_CdmaRssi),
                                            getResources().getString(R.string.itemNetwork_CdmaEcio));
                                    content = String.format(Locale.getDefault(),"%1$s (%2$s)/%3$s",
                                            checkValidity(signalStrength.getCdmaDbm(), getResources().getString(R.string.textDbm),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getCdmaLevel(), getResources().getString(R.string.textLvl),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getCdmaEcio(), getResources().getString(R.string.textDb),
                                                    getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // The EVDO row adds a signal-to-noise value, which is printed
                                    // without a unit.
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_EvdoRssi),
                                            getResources().getString(R.string.itemNetwork_EvdoEcio),
                                            getResources().getString(R.string.itemNetwork_EvdoSnr));
                                    content = String.format(Locale.getDefault(),"%1$s (%2$s)/%3$s/%4$s",
                                            checkValidity(signalStrength.getEvdoDbm(), getResources().getString(R.string.textDbm),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getEvdoLevel(), getResources().getString(R.string.textLvl),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getEvdoEcio(), getResources().getString(R.string.textDb),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getEvdoSnr(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // Display location data
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        // The base station latitude and longitude are printed as
                                        // the raw ints from CellIdentityCdma. checkValidity turns
                                        // the unavailable marker Integer.MAX_VALUE into the short
                                        // not-available text. From P the row also shows whether
                                        // the cell is serving or neighbouring.
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_Latitude),
                                                getResources().getString(R.string.itemNetwork_Longitude),
                                                getResources().getString(R.string.itemNetwork_CellConnStatus));
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s",
                                                checkValidity(cellIdentity.getLatitude(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellIdentity.getLongitude(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                getNetworkRegistrationStatus(isRegistered));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    } else {
                                        // Below P the position row has no registration part.
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_Latitude),
                                                getResources().getString(R.string.itemNetwork_Longitude));
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s",
                                                checkValidity(cellIdentity.getLatitude(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellIdentity.getLongitude(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    }
                                }
                                // Get WCDMA data
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && info instanceof CellInfoWcdma) {
                                    // The SDK check comes before instanceof in this condition, so
                                    // the WCDMA classes are only used from JELLY_BEAN_MR2 on. The
                                    // TD-SCDMA and NR branches follow the same pattern with Q.
                                    CellSignalStrengthWcdma signalStrength = ((CellInfoWcdma) info).getCellSignalStrength();
                                    CellIdentityWcdma cellIdentity = ((CellInfoWcdma) info).getCellIdentity();
                                    boolean isRegistered = ((CellInfoWcdma) info).isRegistered();

                                    // Display data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_Cid),
                                            getResources().getString(R.string.itemNetwork_Lac),
                                            getResources().getString(R.string.itemNetwork_Psc));
                                    // The first WCDMA row shows cell ID, location area code and
                                    // primary scrambling code, each through checkValidity.
                                    content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s",
                                            checkValidity(cellIdentity.getCid(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getLac(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getPsc(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // The power is computed once and shared by both signal row
                                    // variants below.
                                    String signalPower;
                                    if (checkValidity(signalStrength.getDbm(), null, getResources().getString(R.string.textNotAvailableShort)).equals(getResources().getString(R.string.textNotAvailableShort))) {
                                        signalPower = getResources().getString(R.string.textNotAvailableShort);
                                    } else {
                                        signalPower = Helpers.FormatWatt(Math.pow(10,(double) signalStrength.getDbm()/10)/1000);
                                    }
                                    // From N the signal row ends with the UARFCN. Below N it ends
                                    // with MCC-MNC from the deprecated int getters, and the
                                    // separate operator row below only exists from P.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // Display signal data
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_AsuLevel),
                                                getResources().getString(R.string.itemNetwork_Rssi),
                                                getResources().getString(R.string.itemNetwork_Arfcn));
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s (%3$s/%4$s)/%5$s",
                                                checkValidity(signalStrength.getAsuLevel(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(signalStrength.getDbm(), getResources().getString(R.string.textDbm),
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                signalPower,
                                                getCellSignalStrengthStatus(signalStrength.getLevel()),
                                                checkValidity(cellIdentity.getUarfcn(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)));
                                    } else {
                                        // Display signal and operator data
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_AsuLevel),
                                                getResources().getString(R.string.itemNetwork_Rssi),
                                                getResources().getString(R.string.itemNetwork_MccMnc));
                                        // On these older levels MCC and MNC are printed as
                                        // returned, without the validity check.
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s (%3$s/%4$s)/%5$s-%6$s",
                                                checkValidity(signalStrength.getAsuLevel(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(signalStrength.getDbm(), getResources().getString(R.string.textDbm),
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                signalPower,
                                                getCellSignalStrengthStatus(signalStrength.getLevel()),
                                                cellIdentity.getMcc(),
                                                cellIdentity.getMnc());
                                    }
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // From P a further row shows MCC-MNC as strings with the
                                    // serving or neighbouring text.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        // Display operator data
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_MccMnc),
                                                getResources().getString(R.string.itemNetwork_CellConnStatus));
                                        content = String.format(Locale.getDefault(),"%1$s-%2$s/%3$s",
                                                checkStringValidity(cellIdentity.getMccString(), getResources().getString(R.string.textNotAvailableShort)),
                                                checkStringValidity(cellIdentity.getMncString(), getResources().getString(R.string.textNotAvailableShort)),
                                                getNetworkRegistrationStatus(isRegistered));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    }
                                }
                                // Get TD-SCDMA data
                                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoTdscdma) {
                                    // TD-SCDMA is only read on Q and later. It gives three rows:
                                    // IDs with the cell parameter ID, signal with UARFCN, and
                                    // MCC-MNC with the registration text.
                                    CellSignalStrengthTdscdma signalStrength = ((CellInfoTdscdma) info).getCellSignalStrength();
                                    CellIdentityTdscdma cellIdentity = ((CellInfoTdscdma) info).getCellIdentity();
                                    boolean isRegistered = ((CellInfoTdscdma) info).isRegistered();

                                    // Display data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_Cid),
                                            getResources().getString(R.string.itemNetwork_Lac),
                                            getResources().getString(R.string.itemNetwork_Cpid));
                                    content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s",
                                            checkValidity(cellIdentity.getCid(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getLac(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getCpid(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // Display signal data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_AsuLevel),
                                            getResources().getString(R.string.itemNetwork_Rssi),
                                            getResources().getString(R.string.itemNetwork_Arfcn));
                                    String signalPower;
                                    if (checkValidity(signalStrength.getDbm(), null, getResources().getString(R.string.textNotAvailableShort)).equals(getResources().getString(R.string.textNotAvailableShort))) {
                                        signalPower = getResources().getString(R.string.textNotAvailableShort);
                                    } else {
                                        signalPower = Helpers.FormatWatt(Math.pow(10,(double) signalStrength.getDbm()/10)/1000);
                                    }
                                    // Layout matches the WCDMA signal row from N: ASU/dBm
                                    // (power/level)/UARFCN.
                                    content = String.format(Locale.getDefault(),"%1$s/%2$s (%3$s/%4$s)/%5$s",
                                            checkValidity(signalStrength.getAsuLevel(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getDbm(), getResources().getString(R.string.textDbm),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            signalPower,
                                            getCellSignalStrengthStatus(signalStrength.getLevel()),
                                            checkValidity(cellIdentity.getUarfcn(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // Display operator data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_MccMnc),
                                            getResources().getString(R.string.itemNetwork_CellConnStatus));
                                    // MCC and MNC come as strings, where null or empty gives the
                                    // short not-available text.
                                    content = String.format(Locale.getDefault(),"%1$s-%2$s/%3$s",
                                            checkStringValidity(cellIdentity.getMccString(), getResources().getString(R.string.textNotAvailableShort)),
                                            checkStringValidity(cellIdentity.getMncString(), getResources().getString(R.string.textNotAvailableShort)),
                                            getNetworkRegistrationStatus(isRegistered));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);
                                }
                                // Get LTE data
                                else if (info instanceof CellInfoLte) {
                                    // LTE gives IDs, operator with timing advance and a signal row
                                    // on every level. From P it adds two rows of quality values,
                                    // and from R a bands row.
                                    CellSignalStrengthLte signalStrength = ((CellInfoLte) info).getCellSignalStrength();
                                    CellIdentityLte cellIdentity = ((CellInfoLte) info).getCellIdentity();
                                    boolean isRegistered = ((CellInfoLte) info).isRegistered();

                                    // primary only becomes true from P, and only when the cell is
                                    // primary or secondary serving. The last P row then shows the
                                    // connection status text; otherwise it shows serving or
                                    // neighbouring from isRegistered.
                                    boolean primary = false;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        int connectionStatus = ((CellInfoLte) info).getCellConnectionStatus();
                                        if (connectionStatus == CellInfo.CONNECTION_PRIMARY_SERVING || connectionStatus == CellInfo.CONNECTION_SECONDARY_SERVING) {
                                            primary = true;
                                        }
                                    }

                                    // Display data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_Cid),
                                            getResources().getString(R.string.itemNetwork_Pcid),
                                            getResources().getString(R.string.itemNetwork_Tac));
                                    // LTE identity is shown as cell identity from getCi, physical
                                    // cell ID and tracking area code.
                                    content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s",
                                            checkValidity(cellIdentity.getCi(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getPci(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getTac(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // Display operator data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_MccMnc),
                                            getResources().getString(R.string.itemNetwork_TimingAdvance));
                                    // The operator row always carries the timing advance. Only the
                                    // source of MCC and MNC changes at P, from the deprecated ints
                                    // to checked strings.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        content = String.format(Locale.getDefault(),"%1$s-%2$s/%3$s",
                                                checkStringValidity(cellIdentity.getMccString(), getResources().getString(R.string.textNotAvailableShort)),
                                                checkStringValidity(cellIdentity.getMncString(), getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(signalStrength.getTimingAdvance(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)));
                                    } else {
                                        content = String.format(Locale.getDefault(),"%1$s-%2$s/%3$s",
                                                cellIdentity.getMcc(),
                                                cellIdentity.getMnc(),
                                                checkValidity(signalStrength.getTimingAdvance(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)));
                                    }
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // Display signal data
                                    String signalPower;
                                    // Same dBm check and watt conversion as for the other cell
                                    // types.
                                    if (checkValidity(signalStrength.getDbm(), null, getResources().getString(R.string.textNotAvailableShort)).equals(getResources().getString(R.string.textNotAvailableShort))) {
                                        signalPower = getResources().getString(R.string.textNotAvailableShort);
                                    } else {
                                        signalPower = Helpers.FormatWatt(Math.pow(10,(double) signalStrength.getDbm()/10)/1000);
                                    }
                                    // From N the signal row ends with the EARFCN. Below N it stops
                                    // after the level text.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_AsuLevel),
                                                getResources().getString(R.string.itemNetwork_Rssi),
                                                getResources().getString(R.string.itemNetwork_Arfcn));
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s (%3$s/%4$s)/%5$s",
                                                checkValidity(signalStrength.getAsuLevel(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(signalStrength.getDbm(), getResources().getString(R.string.textDbm),
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                signalPower,
                                                getCellSignalStrengthStatus(signalStrength.getLevel()),
                                                checkValidity(cellIdentity.getEarfcn(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)));
                                    } else {
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_AsuLevel),
                                                getResources().getString(R.string.itemNetwork_Rssi));
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s (%3$s/%4$s)",
                                                checkValidity(signalStrength.getAsuLevel(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(signalStrength.getDbm(), getResources().getString(R.string.textDbm),
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                signalPower,
                                                getCellSignalStrengthStatus(signalStrength.getLevel()));
                                    }
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);
                                    // From P, RSRP is shown in dBm and RSRQ and RSSNR in dB,
                                    // followed by a row with CQI, bandwidth in kHz and the
                                    // connection or registration text.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_Rsrp),
                                                getResources().getString(R.string.itemNetwork_Rsrq),
                                                getResources().getString(R.string.itemNetwork_Rssnr));
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s",
                                                checkValidity(signalStrength.getRsrp(), getResources().getString(R.string.textDbm),
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(signalStrength.getRsrq(), getResources().getString(R.string.textDb),
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(signalStrength.getRssnr(), getResources().getString(R.string.textDb),
                                                        getResources().getString(R.string.textNotAvailableShort)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);

                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_Cqi),
                                                getResources().getString(R.string.itemNetwork_Bandwidth),
                                                getResources().getString(R.string.itemNetwork_CellConnStatus));
                                        // Bandwidth gets the kHz unit. The last field uses
                                        // getNetworkConnectionStatus for serving cells and
                                        // getNetworkRegistrationStatus for the rest.
                                        content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s",
                                                checkValidity(signalStrength.getCqi(), null,
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellIdentity.getBandwidth(), getResources().getString(R.string.textKhz),
                                                        getResources().getString(R.string.textNotAvailableShort)),
                                                (primary ? getNetworkConnectionStatus(((CellInfoLte) info).getCellConnectionStatus()) : getNetworkRegistrationStatus(isRegistered)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    }
                                    // From R the list of bands is added.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_Bands));
                                        // An empty array goes through checkStringValidity with
                                        // null, which gives the short not-available text. Any
                                        // other array is printed by Arrays.toString as bracketed
                                        // text such as [3, 20].
                                        content = String.format(Locale.getDefault(),"%1$s",
                                                (cellIdentity.getBands().length == 0) ? checkStringValidity(null, getResources().getString(R.string.textNotAvailableShort)) : checkStringValidity((Arrays.toString(cellIdentity.getBands())), getResources().getString(R.string.textNotAvailableShort)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    }
                                }
                                // Get 5G data
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoNr) {
                                    // CellInfoNr returns its signal strength and identity as the
                                    // general base types, so both are cast to the NR classes to
                                    // reach NR-only getters such as getNci and getSsRsrp.
                                    CellSignalStrengthNr signalStrength = (CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength();
                                    CellIdentityNr cellIdentity = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
                                    boolean isRegistered = ((CellInfoNr) info).isRegistered();

                                    // This branch only runs from Q, so, unlike the LTE branch, the
                                    // connection status is read without a P check.
                                    int connectionStatus = ((CellInfoNr) info).getCellConnectionStatus();
                                    // A primary or secondary serving cell shows its connection
                                    // status text in the signal row; any other cell shows serving
                                    // or neighbouring from isRegistered.
                                    boolean isServing = (connectionStatus == CellInfo.CONNECTION_PRIMARY_SERVING || connectionStatus == CellInfo.CONNECTION_SECONDARY_SERVING);

                                    // Display data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s/%6$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_Nci),
                                            getResources().getString(R.string.itemNetwork_Arfcn),
                                            getResources().getString(R.string.itemNetwork_Pcid),
                                            getResources().getString(R.string.itemNetwork_Tac));
                                    // getNci returns a long, which checkValidity's long parameter
                                    // accepts. The int values next to it widen to long.
                                    content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s/%4$s",
                                            checkValidity(cellIdentity.getNci(),null, getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getNrarfcn(),null, getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getPci(),null, getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(cellIdentity.getTac(),null, getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // Display signal and operator data
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s/%6$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_Rssi),
                                            getResources().getString(R.string.itemNetwork_AsuLevel),
                                            getResources().getString(R.string.itemNetwork_CellConnStatus),
                                            getResources().getString(R.string.itemNetwork_MccMnc));
                                    String signalPower;
                                    if (checkValidity(signalStrength.getDbm(), null, getResources().getString(R.string.textNotAvailableShort)).equals(getResources().getString(R.string.textNotAvailableShort))) {
                                        signalPower = getResources().getString(R.string.textNotAvailableShort);
                                    } else {
                                        signalPower = Helpers.FormatWatt(Math.pow(10,(double) signalStrength.getDbm()/10)/1000);
                                    }
                                    // This row packs dBm with power and level, the ASU level, the
                                    // connection or registration text, and MCC-MNC as strings.
                                    content = String.format(Locale.getDefault(),"%1$s (%2$s/%3$s)/%4$s/%5$s/%6$s-%7$s",
                                            checkValidity(signalStrength.getDbm(), getResources().getString(R.string.textDbm),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            signalPower,
                                            getCellSignalStrengthStatus(signalStrength.getLevel()),
                                            checkValidity(signalStrength.getAsuLevel(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            (isServing ? getNetworkConnectionStatus(((CellInfoNr) info).getCellConnectionStatus()) : getNetworkRegistrationStatus(isRegistered)),
                                            checkStringValidity(cellIdentity.getMccString(), getResources().getString(R.string.textNotAvailableShort)),
                                            checkStringValidity(cellIdentity.getMncString(), getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // The CSI row and the SS row below share one layout: RSRP with
                                    // the dBm unit, RSRQ with the dB unit, and SINR without a
                                    // unit.
                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_CsiRsrp),
                                            getResources().getString(R.string.itemNetwork_CsiRsrq),
                                            getResources().getString(R.string.itemNetwork_CsiSinr));
                                    content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s",
                                            checkValidity(signalStrength.getCsiRsrp(), getResources().getString(R.string.textDbm),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getCsiRsrq(), getResources().getString(R.string.textDb),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getCsiSinr(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s/%4$s/%5$s",
                                            getResources().getString(R.string.itemNetwork_Cell), i,
                                            getResources().getString(R.string.itemNetwork_SsRsrp),
                                            getResources().getString(R.string.itemNetwork_SsRsrq),
                                            getResources().getString(R.string.itemNetwork_SsSinr));
                                    content = String.format(Locale.getDefault(),"%1$s/%2$s/%3$s",
                                            checkValidity(signalStrength.getSsRsrp(), getResources().getString(R.string.textDbm),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getSsRsrq(), getResources().getString(R.string.textDb),
                                                    getResources().getString(R.string.textNotAvailableShort)),
                                            checkValidity(signalStrength.getSsSinr(), null,
                                                    getResources().getString(R.string.textNotAvailableShort)));
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);

                                    // Display band data
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        // Same band handling as in the LTE branch, available from
                                        // R.
                                        title = String.format(Locale.getDefault(),"%1$s %2$d - %3$s",
                                                getResources().getString(R.string.itemNetwork_Cell), i,
                                                getResources().getString(R.string.itemNetwork_Bands));
                                        content = String.format(Locale.getDefault(),"%1$s",
                                                (cellIdentity.getBands().length == 0) ? checkStringValidity(null, getResources().getString(R.string.textNotAvailableShort)) : checkStringValidity(Arrays.toString(cellIdentity.getBands()), getResources().getString(R.string.textNotAvailableShort)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    }
                                }
                            }
                        } else {

                            // Check phone type to determine fallback options
                            int phoneType = mTelephonyManager.getPhoneType();
                            // Fallback when no cell info list is available. The deprecated
                            // getCellLocation result is cast by phone type, so a GSM phone reads a
                            // GsmCellLocation and a CDMA phone a CdmaCellLocation. Every other
                            // phone type gives one cell info row with the not-available text.
                            switch (phoneType) {
                                // GSM
                                case TelephonyManager.PHONE_TYPE_GSM: {
                                    // A null location gives one location info row with the
                                    // location not-available text in place of the ID row.
                                    GsmCellLocation cellLocation = (GsmCellLocation) mTelephonyManager.getCellLocation();
                                    if (cellLocation != null) {
                                        // IDs are shown as CID/LAC/PSC, each through
                                        // checkValidity.
                                        title = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s", getResources().getString(R.string.itemNetwork_Cid), getResources().getString(R.string.itemNetwork_Lac), getResources().getString(R.string.itemNetwork_Psc));
                                        content = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s",
                                                checkValidity(cellLocation.getCid(), null, getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellLocation.getLac(), null, getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellLocation.getPsc(), null, getResources().getString(R.string.textNotAvailableShort)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    } else {
                                        title = getResources().getString(R.string.itemNetwork_CellLocationInfo);
                                        content = getResources().getString(R.string.textNotAvailableLocation);
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    }

                                    // The current SignalStrength is read only from P on. A null
                                    // result adds one signal info row with the location
                                    // not-available text.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        SignalStrength signalStrength = mTelephonyManager.getSignalStrength();
                                        if (signalStrength != null) {
                                            // On an LTE network the LTE values are read through
                                            // reflection in getLteData; on any other network the
                                            // GSM values are shown.
                                            if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE){
                                                title = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s/%4$s/%5$s", getResources().getString(R.string.itemNetwork_Rsrp), getResources().getString(R.string.itemNetwork_Rsrq), getResources().getString(R.string.itemNetwork_Rssnr), getResources().getString(R.string.itemNetwork_Cqi),getResources().getString(R.string.itemNetwork_AsuLevel));
                                                // Each getter name is resolved at run time. A
                                                // missing getter or a failed call gives the short
                                                // not-available text for that field only.
                                                content = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s/%4$s/%5$s",
                                                        getLteData("getLteRsrp", signalStrength, getResources().getString(R.string.textDbm), getResources().getString(R.string.textNotAvailableShort)),
                                                        getLteData("getLteRsrq", signalStrength, getResources().getString(R.string.textDb), getResources().getString(R.string.textNotAvailableShort)),
                                                        getLteData("getLteRssnr", signalStrength, getResources().getString(R.string.textDb), getResources().getString(R.string.textNotAvailableShort)),
                                                        getLteData("getLteCqi", signalStrength, null, getResources().getString(R.string.textNotAvailableShort)),
                                                        getLteData("getLteAsuLevel", signalStrength, null, getResources().getString(R.string.textNotAvailableShort)));
                                                listItemStruct = new CustomDataStructure(title, content);
                                                genericInfoList.add(listItemStruct);
                                            } else {
                                                title = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s", getResources().getString(R.string.itemNetwork_Rssi), getResources().getString(R.string.itemNetwork_AsuLevel), getResources().getString(R.string.itemNetwork_GsmBitError));
                                                // The GSM signal strength in ASU is mapped to dBm as
                                                // ASU * 2 - 113. For example, ASU 20 gives 20 * 2 -
                                                // 113 = -73 dBm. ASU 99 (unknown) is not mapped and
                                                // shows as not available. The raw ASU value is also
                                                // shown in its own field.
                                                content = String.format(Locale.getDefault(), "%1$s (%2$s)/%3$s/%4$s",
                                                        checkValidity((signalStrength.getGsmSignalStrength() == 99) ? 99 : signalStrength.getGsmSignalStrength() * 2 - 113, getResources().getString(R.string.textDbm), getResources().getString(R.string.textNotAvailableShort)),
                                                        getCellSignalStrengthStatus(signalStrength.getLevel()),
                                                        checkValidity(signalStrength.getGsmSignalStrength(), null, getResources().getString(R.string.textNotAvailableShort)),
                                                        checkValidity(signalStrength.getGsmBitErrorRate(), null, getResources().getString(R.string.textNotAvailableShort)));
                                                listItemStruct = new CustomDataStructure(title, content);
                                                genericInfoList.add(listItemStruct);
                                            }
                                        } else {
                                            // No SignalStrength was returned, so the signal fields
                                            // become one placeholder row.
                                            title = getResources().getString(R.string.itemNetwork_CellSignalInfo);
                                            content = getResources().getString(R.string.textNotAvailableLocation);
                                            listItemStruct = new CustomDataStructure(title, content);
                                            genericInfoList.add(listItemStruct);
                                        }
                                    }
                                    break;
                                }
                                // CDMA
                                case TelephonyManager.PHONE_TYPE_CDMA: {

                                    // For CDMA the fallback gives an ID row and a position row
                                    // from the same CdmaCellLocation, or one location info row
                                    // when it is null.
                                    CdmaCellLocation cellLocation = (CdmaCellLocation) mTelephonyManager.getCellLocation();
                                    if (cellLocation != null) {
                                        title = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s", getResources().getString(R.string.itemNetwork_Nid), getResources().getString(R.string.itemNetwork_Sid), getResources().getString(R.string.itemNetwork_Bsic));
                                        content = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s",
                                                checkValidity(cellLocation.getNetworkId(), null, getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellLocation.getSystemId(), null, getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellLocation.getBaseStationId(), null, getResources().getString(R.string.textNotAvailableShort)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);

                                        // The base station latitude and longitude are printed as
                                        // the raw ints returned by CdmaCellLocation, after
                                        // checkValidity.
                                        title = String.format(Locale.getDefault(), "%1$s/%2$s", getResources().getString(R.string.itemNetwork_Latitude), getResources().getString(R.string.itemNetwork_Longitude));
                                        content = String.format(Locale.getDefault(), "%1$s/%2$s",
                                                checkValidity(cellLocation.getBaseStationLatitude(), null, getResources().getString(R.string.textNotAvailableShort)),
                                                checkValidity(cellLocation.getBaseStationLongitude(), null, getResources().getString(R.string.textNotAvailableShort)));
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    } else {
                                        title = getResources().getString(R.string.itemNetwork_CellLocationInfo);
                                        content = getResources().getString(R.string.textNotAvailableLocation);
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    }

                                    // From P the CDMA signal readout is split into a CDMA row and
                                    // an EVDO row, both taken from the same SignalStrength.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        SignalStrength signalStrength = mTelephonyManager.getSignalStrength();
                                        if (signalStrength != null) {
                                            // CDMA RSSI is shown in dBm and Ec/Io in dB.
                                            title = String.format(Locale.getDefault(), "%1$s/%2$s", getResources().getString(R.string.itemNetwork_CdmaRssi), getResources().getString(R.string.itemNetwork_CdmaEcio));
                                            content = String.format(Locale.getDefault(), "%1$s/%2$s",
                                                    checkValidity(signalStrength.getCdmaDbm(), getResources().getString(R.string.textDbm),
                                                            getResources().getString(R.string.textNotAvailableShort)),
                                                    checkValidity(signalStrength.getCdmaEcio(), getResources().getString(R.string.textDb),
                                                            getResources().getString(R.string.textNotAvailableShort)));
                                            listItemStruct = new CustomDataStructure(title, content);
                                            genericInfoList.add(listItemStruct);

                                            // The EVDO row has RSSI in dBm, Ec/Io in dB and the
                                            // signal-to-noise value without a unit.
                                            title = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s", getResources().getString(R.string.itemNetwork_EvdoRssi), getResources().getString(R.string.itemNetwork_EvdoEcio), getResources().getString(R.string.itemNetwork_EvdoSnr));
                                            content = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s",
                                                    checkValidity(signalStrength.getEvdoDbm(), getResources().getString(R.string.textDbm),
                                                            getResources().getString(R.string.textNotAvailableShort)),
                                                    checkValidity(signalStrength.getEvdoEcio(), getResources().getString(R.string.textDb),
                                                            getResources().getString(R.string.textNotAvailableShort)),
                                                    checkValidity(signalStrength.getEvdoSnr(), null,
                                                            getResources().getString(R.string.textNotAvailableShort)));
                                            listItemStruct = new CustomDataStructure(title, content);
                                            genericInfoList.add(listItemStruct);
                                        } else {
                                            title = getResources().getString(R.string.itemNetwork_CellSignalInfo);
                                            content = getResources().getString(R.string.textNotAvailableLocation);
                                            listItemStruct = new CustomDataStructure(title, content);
                                            genericInfoList.add(listItemStruct);
                                        }
                                    }
                                    break;
                                }
                                // Phone types other than GSM and CDMA get no fallback readout.
                                default: {
                                    title = getResources().getString(R.string.itemNetwork_CellInfo);
                                    content = getResources().getString(R.string.textNotAvailable);
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);
                                    break;
                                }
                            }
                        }
                    } catch (SecurityException e) {
                        // One access row replaces the whole cell section when a permission is
                        // missing.
                        title = getResources().getString(R.string.itemNetwork_CellInfo);
                        content = getResources().getString(R.string.textNotAvailableAccess);
                        listItemStruct = new CustomDataStructure(title, content);
                        genericInfoList.add(listItemStruct);
                    }
                } else {
                    // Below JELLY_BEAN_MR1 there is no cell list readout, only this row.
                    title = getResources().getString(R.string.itemNetwork_CellInfo);
                    content = getResources().getString(R.string.textNotAvailable);
                    listItemStruct = new CustomDataStructure(title, content);
                    genericInfoList.add(listItemStruct);
                }
            } catch (Exception e) {
                // A failure in the cell section adds a row with the exception text and ends the
                // load here. The forbidden PLMN and identifier rows are then not built, and the
                // list so far is returned.
                content = e.toString();
                listItemStruct = new CustomDataStructure("Network Status Exception", content);
                genericInfoList.add(listItemStruct);
                return genericInfoList;
            }


            // Try readout of the phone Device IDs and SIM Serial
            try {

                // Get telephony manager
                mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

                // Forbidden PLMNs
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Forbidden PLMNs are read from O on. Only a non-null, non-empty array adds a
                    // row, so nothing is shown when the list is empty.
                    try {
                        final StringBuilder forbiddenPlmnString = new StringBuilder();
                        if (mTelephonyManager.getForbiddenPlmns() != null && mTelephonyManager.getForbiddenPlmns().length != 0) {
                            String[] plmns = mTelephonyManager.getForbiddenPlmns();
                            // Each entry is followed by a slash; for example, entries A and B
                            // build A/B/, which becomes A/B once the last character is cut off
                            // below.
                            for (String forbiddenPlmn : plmns) {
                                forbiddenPlmnString.append(forbiddenPlmn).append("/");
                            }
                            title = getResources().getString(R.string.itemNetwork_ForbiddenPlmns);
                            // Drop the trailing separator
                            content = String.format(Locale.getDefault(), "%1$s", forbiddenPlmnString.substring(0, forbiddenPlmnString.length() - 1));
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                        }
                    } catch (SecurityException e) {
                        // Without the needed permission the forbidden PLMN row shows the access
                        // text.
                        title = getResources().getString(R.string.itemNetwork_ForbiddenPlmns);
                        content = getResources().getString(R.string.textNotAvailableAccess);
                        listItemStruct = new CustomDataStructure(title, content);
                        genericInfoList.add(listItemStruct);
                    }
                }

                // MMS UA
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mTelephonyManager.getMmsUserAgent();
                    // From KITKAT the MMS user agent is shown, with null or empty replaced by the
                    // long not-available text.
                    title = getResources().getString(R.string.itemNetwork_MMSUa);
                    content = String.format(Locale.getDefault(), "%1$s", checkStringValidity(mTelephonyManager.getMmsUserAgent(), getResources().getString(R.string.textNotAvailable)));
                    listItemStruct = new CustomDataStructure(title, content);
                    genericInfoList.add(listItemStruct);
                }

                // VoicemailNumber
                try {
                    // Content reads voicemail number (alpha tag), where each part that is null or
                    // empty becomes the short not-available text.
                    title = getResources().getString(R.string.itemNetwork_VoiceMailNr);
                    content = String.format(Locale.getDefault(), "%1$s (%2$s)", checkStringValidity(mTelephonyManager.getVoiceMailNumber(), getResources().getString(R.string.textNotAvailableShort)), checkStringValidity(mTelephonyManager.getVoiceMailAlphaTag(), getResources().getString(R.string.textNotAvailableShort)));
                    listItemStruct = new CustomDataStructure(title, content);
                    genericInfoList.add(listItemStruct);
                } catch (SecurityException e) {
                    // A SecurityException replaces the whole voicemail row with the access text.
                    title = getResources().getString(R.string.itemNetwork_VoiceMailNr);
                    content = getResources().getString(R.string.textNotAvailableAccess);
                    listItemStruct = new CustomDataStructure(title, content);
                    genericInfoList.add(listItemStruct);
                }

                // IDs
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From O the identifiers depend on the phone type: PHONE_TYPE_NONE is handled
                    // like GSM and reads IMEI or TAC, CDMA reads the MEID, and any other type
                    // gives one not-available row.
                    int pt = mTelephonyManager.getPhoneType();
                    switch (pt) {
                        case TelephonyManager.PHONE_TYPE_NONE:
                        case TelephonyManager.PHONE_TYPE_GSM: {
                            try {
                                int numberOfSims;
                                // R uses getActiveModemCount and earlier levels use getPhoneCount.
                                // With more than one, the loop gives one row per slot index from 0
                                // to n-1, labelled 1 to n. Otherwise a single unnumbered row is
                                // built.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    numberOfSims = mTelephonyManager.getActiveModemCount();
                                } else {
                                    numberOfSims = mTelephonyManager.getPhoneCount();
                                }
                                if (numberOfSims > 1) {
                                    for (int i = 0; i < numberOfSims; i++) {
                                        // On Q and later only the type allocation code is read,
                                        // not the full IMEI. Either value is shown as read, or
                                        // replaced by the not-available text when null or empty.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            title = String.format(Locale.getDefault(), "%1$s %2$d - %3$s", getResources().getString(R.string.textSIM), i + 1, getResources().getString(R.string.itemNetwork_ImeiTac));
                                            content = (mTelephonyManager.getTypeAllocationCode(i) == null || mTelephonyManager.getTypeAllocationCode(i).length() == 0) ? getResources().getString(R.string.textNotAvailable) : mTelephonyManager.getTypeAllocationCode(i);
                                        } else {
                                            title = String.format(Locale.getDefault(), "%1$s %2$d - %3$s", getResources().getString(R.string.textSIM), i + 1, getResources().getString(R.string.itemNetwork_Imei));
                                            content = (mTelephonyManager.getImei(i) == null || mTelephonyManager.getImei(i).length() == 0) ? getResources().getString(R.string.textNotAvailable) : mTelephonyManager.getImei(i);
                                        }
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    }
                                } else {
                                    // The single-SIM variant uses the getters without a slot index
                                    // and the same Q split between TAC and IMEI.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        title = String.format(Locale.getDefault(), "%1$s- %2$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_ImeiTac));
                                        content = (mTelephonyManager.getTypeAllocationCode() == null || mTelephonyManager.getTypeAllocationCode().length() == 0) ? getResources().getString(R.string.textNotAvailable) : mTelephonyManager.getTypeAllocationCode();
                                    } else {
                                        title = String.format(Locale.getDefault(), "%1$s- %2$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_Imei));
                                        content = (mTelephonyManager.getImei() == null || mTelephonyManager.getImei().length() == 0) ? getResources().getString(R.string.textNotAvailable) : mTelephonyManager.getImei();
                                    }
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);
                                }
                            } catch (SecurityException e) {
                                // A SecurityException ends the whole loop and adds one unnumbered
                                // row. On Q and later it shows the privacy text under the TAC
                                // title; below Q it shows the plain not-available text under the
                                // IMEI title.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    title = String.format(Locale.getDefault(), "%1$s- %2$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_ImeiTac));
                                    content = getResources().getString(R.string.textNotAvailablePrivacy);
                                } else {
                                    title = String.format(Locale.getDefault(), "%1$s- %2$s", getResources().getString(R.string.textSIM), getResources().getString(R.string.itemNetwork_Imei));
                                    content = getResources().getString(R.string.textNotAvailable);
                                }
                                listItemStruct = new CustomDataStructure(title, content);
                                genericInfoList.add(listItemStruct);
                            }
                            break;
                        }
                        case TelephonyManager.PHONE_TYPE_CDMA: {
                            // The MEID block follows the GSM one with getMeid per slot index, with
                            // no TAC variant: one numbered row per modem when there is more than
                            // one, otherwise a single row.
                            try {
                                int numberOfModems;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    numberOfModems = mTelephonyManager.getActiveModemCount();
                                } else {
                                    numberOfModems = mTelephonyManager.getPhoneCount();
                                }
                                if (numberOfModems > 1) {
                                    for (int i = 0; i < numberOfModems; i++) {
                                        title = String.format(Locale.getDefault(), "%1$s %2$d", getResources().getString(R.string.itemNetwork_Meid), i + 1);
                                        content = (mTelephonyManager.getMeid(i) == null || mTelephonyManager.getMeid(i).length() == 0) ? getResources().getString(R.string.textNotAvailable) : mTelephonyManager.getMeid(i);
                                        listItemStruct = new CustomDataStructure(title, content);
                                        genericInfoList.add(listItemStruct);
                                    }
                                } else {
                                    title = getResources().getString(R.string.itemNetwork_Meid);
                                    content = (mTelephonyManager.getMeid() == null || mTelephonyManager.getMeid().length() == 0) ? getResources().getString(R.string.textNotAvailable) : mTelephonyManager.getMeid();
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);
                                }
                            } catch (SecurityException e) {
                                // As in the GSM case, a SecurityException gives the privacy text
                                // from Q on and the plain not-available text below Q.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    title = getResources().getString(R.string.itemNetwork_Meid);
                                    content = getResources().getString(R.string.textNotAvailablePrivacy);
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);
                                } else {
                                    title = getResources().getString(R.string.itemNetwork_Meid);
                                    content = getResources().getString(R.string.textNotAvailable);
                                    listItemStruct = new CustomDataStructure(title, content);
                                    genericInfoList.add(listItemStruct);
                                }
                            }
                            break;
                        }
                        // Any other phone type gets one combined IMEI/MEID row with the
                        // not-available text.
                        default: {
                            title = String.format(Locale.getDefault(), "%1$s/%2$s", getResources().getString(R.string.itemNetwork_Imei), getResources().getString(R.string.itemNetwork_Meid));
                            content = getResources().getString(R.string.textNotAvailable);
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                            break;
                        }
                    }
                } else {
                    // Below O the deprecated getDeviceId gives a single identifier under the
                    // combined IMEI/MEID title, or the access text when a SecurityException
                    // occurs.
                    try {
                        title = String.format(Locale.getDefault(), "%1$s/%2$s", getResources().getString(R.string.itemNetwork_Imei), getResources().getString(R.string.itemNetwork_Meid));
                        content = (mTelephonyManager.getDeviceId() == null || mTelephonyManager.getDeviceId().length() == 0) ? getResources().getString(R.string.textNotAvailable) : mTelephonyManager.getDeviceId();
                        listItemStruct = new CustomDataStructure(title, content);
                        genericInfoList.add(listItemStruct);
                    } catch (SecurityException e) {
                        title = String.format(Locale.getDefault(), "%1$s/%2$s", getResources().getString(R.string.itemNetwork_Imei), getResources().getString(R.string.itemNetwork_Meid));
                        content = getResources().getString(R.string.textNotAvailableAccess);
                        listItemStruct = new CustomDataStructure(title, content);
                        genericInfoList.add(listItemStruct);
                    }
                }
                // The subscriber ID row is built on every platform level. A null or empty value
                // shows the not-available text.
                try {
                    title = getResources().getString(R.string.itemNetwork_Imsi);
                    content = (mTelephonyManager.getSubscriberId() == null || mTelephonyManager.getSubscriberId().length() == 0) ? getResources().getString(R.string.textNotAvailable) : mTelephonyManager.getSubscriberId();
                    listItemStruct = new CustomDataStructure(title, content);
                    genericInfoList.add(listItemStruct);
                } catch (SecurityException e) {
                    // From Q a SecurityException shows the privacy text; below Q it shows the
                    // plain not-available text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        title = getResources().getString(R.string.itemNetwork_Imsi);
                        content = getResources().getString(R.string.textNotAvailablePrivacy);
                        listItemStruct = new CustomDataStructure(title, content);
                        genericInfoList.add(listItemStruct);
                    } else {
                        title = getResources().getString(R.string.itemNetwork_Imsi);
                        content = getResources().getString(R.string.textNotAvailable);
                        listItemStruct = new CustomDataStructure(title, content);
                        genericInfoList.add(listItemStruct);
                    }
                }

                // Network Access Identifier
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The network access identifier is read from P on, with the same null, empty
                    // and SecurityException handling as the subscriber ID.
                    try {
                        title = getResources().getString(R.string.itemNetwork_Nai);
                        content = (mTelephonyManager.getNai() == null || mTelephonyManager.getNai().length() == 0) ? getResources().getString(R.string.textNotAvailable) : mTelephonyManager.getNai();
                        listItemStruct = new CustomDataStructure(title, content);
                        genericInfoList.add(listItemStruct);
                    } catch (SecurityException e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            title = getResources().getString(R.string.itemNetwork_Nai);
                            content = getResources().getString(R.string.textNotAvailablePrivacy);
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                        } else {
                            title = getResources().getString(R.string.itemNetwork_Nai);
                            content = getResources().getString(R.string.textNotAvailable);
                            listItemStruct = new CustomDataStructure(title, content);
                            genericInfoList.add(listItemStruct);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure in the identifier section adds a row with the exception text, and the
                // rows built so far are still returned.
                content = e.toString();
                listItemStruct = new CustomDataStructure("Network Status Exception II", content);
                genericInfoList.add(listItemStruct);
            }

        } catch (Exception e) {
            // Covers code outside the inner trys, such as the airplane mode check and the resource
            // lookups in the inner catch blocks.
            content = e.toString();
            listItemStruct = new CustomDataStructure("Network Status Exception", content);
            genericInfoList.add(listItemStruct);
        }

        // The returned list always holds the rows built up to the point where the readout ended or
        // failed.
        return genericInfoList;
    }


    // Helper function: Check for invalid values
    private static String checkValidity(long value, String unit, String textNotAvailable) {
        // Integer.MIN_VALUE, Integer.MAX_VALUE, -1 and 99 are all treated as unknown, since
        // platform getters use such markers, for example 99 for an unknown ASU or bit error rate.
        // Any real reading equal to -1 or 99 is therefore also shown with the fallback text.
        if ((value == Integer.MIN_VALUE) || (value == Integer.MAX_VALUE) || (value == -1) || (value == 99)) {
            return textNotAvailable;
        } else {
            // Without a unit the number is printed alone, so 42 gives 42. With a unit, a space and
            // the unit follow, so -95 with the dBm text gives -95, a space, then that text.
            if (unit == null) {
                return String.valueOf(value);
            } else {
                return value + " " + unit;
            }
        }
    }


    // Helper function: Check for empty strings
    private static String checkStringValidity(String string, String textNotAvailable) {
        // Null and empty strings give the supplied fallback. Any other string, including one made
        // only of spaces, is returned unchanged.
        if ((string == null) || (string.isEmpty())) {
            return textNotAvailable;
        } else {
            return string;
        }
    }


    // Helper: Read LTE values from SignalStrength via reflection
    private String getLteData(String dataFunction, SignalStrength signalStrength, String unit, String textNotAvailable) {
        // The fallback text is the result unless a value is read. It is returned when the class or
        // the method cannot be found or the call fails, and each of these cases is logged.
        String result = textNotAvailable;
        try {
            // The getter is looked up by name on SignalStrength, so any public no-argument method
            // name can be passed. The callers in the GSM fallback pass five LTE getter names.
            Class<?> cls = Class.forName("android.telephony.SignalStrength");
            try {
                // getMethod only finds public methods. A name that does not exist throws
                // NoSuchMethodException, which is logged.
                Method method = cls.getMethod(dataFunction);
                try {
                    Object temp = method.invoke(signalStrength);
                    // The RSSNR value is divided by 10 in integer arithmetic, which drops any
                    // fraction; for example, 125 becomes 12 before the dB unit is added.
                    if (dataFunction.equals("getLteRssnr")) {
                        temp = (Integer)temp/10;
                    }
                    // The result goes through checkValidity like every directly read value, so
                    // marker values such as Integer.MAX_VALUE show as the fallback text.
                    result = checkValidity((Integer) temp, unit, textNotAvailable);
                } catch (IllegalAccessException e) {
                    Log.d(TAG, "Exception in getLteData. Network.java: " + e.toString());
                } catch (InvocationTargetException e) {
                    Log.d(TAG, "Exception in getLteData. Network.java: " + e.toString());
                }
            } catch (NoSuchMethodException e) {
                Log.d(TAG, "Exception in getLteData. Network.java: " + e.toString());
            }
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Exception in getLteData. Network.java: " + e.toString());
        }
        return result;
    }


    // Helper function: Get the signal strength status
    private String getCellSignalStrengthStatus(int signalStrength) {
        // Levels 0 to 4 map to a word, a hyphen, the number, a space and the level text; for
        // example, level 2 gives the moderate text followed by -2 and the level text.
        String result = getResources().getString(R.string.textUnknown);
        switch (signalStrength) {
            case CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN:
                result = getString(R.string.textNone)+ "-" + signalStrength + " " + getString(R.string.textLvl);
                break;
            case CellSignalStrength.SIGNAL_STRENGTH_POOR:
                result = getString(R.string.textPoor) + "-" + signalStrength + " " + getString(R.string.textLvl);
                break;
            case CellSignalStrength.SIGNAL_STRENGTH_MODERATE:
                result = getString(R.string.textModerate) + "-" + signalStrength + " " + getString(R.string.textLvl);
                break;
            case CellSignalStrength.SIGNAL_STRENGTH_GOOD:
                result = getString(R.string.textGood) + "-" + signalStrength + " " + getString(R.string.textLvl);
                break;
            case CellSignalStrength.SIGNAL_STRENGTH_GREAT:
                result = getString(R.string.textGreat) + "-" + signalStrength + " " + getString(R.string.textLvl);
                break;
            // Any level outside 0 to 4 keeps the unknown text, without a number.
            default:
                break;
        }
        return result;
    }


    /**
     * A registered cell is labelled as the serving cell and any other as a neighbouring cell. It
     * is used wherever no connection status is read.
     */
    private String getNetworkRegistrationStatus(boolean isRegistered) {
        if (isRegistered) {
            return getString(R.string.itemNetwork_ServingCell);
        } else {
            return getResources().getString(R.string.itemNetwork_NeighboringCell);
        }
    }


    /**
     * CONNECTION_NONE is labelled as a neighbouring cell, and primary and secondary serving each
     * get their own text. Any other value, such as CONNECTION_UNKNOWN, keeps the unknown text.
     */
    private String getNetworkConnectionStatus(int connectionStatus) {
        String status = getResources().getString(R.string.textUnknown);
        switch (connectionStatus) {
            case CellInfo.CONNECTION_NONE: {
                status = getResources().getString(R.string.itemNetwork_NeighboringCell);
                break;
            }
            case CellInfo.CONNECTION_PRIMARY_SERVING: {
                status = getResources().getString(R.string.itemNetwork_ServingCellPrimary);
                break;
            }
            case CellInfo.CONNECTION_SECONDARY_SERVING: {
                status = getResources().getString(R.string.itemNetwork_ServingCellSecondary);
                break;
            }
        }
        return status;
    }


    /**
     * Each listed SIM state gets its own text. SIM_STATE_UNKNOWN and any value not listed keep the
     * unknown text.
     */
    private String getSimStatus(int simStatus) {
        String status = getResources().getString(R.string.textUnknown);
        switch (simStatus) {
            case TelephonyManager.SIM_STATE_ABSENT: {
                status = getResources().getString(R.string.textAbsent);
                break;
            }
            case TelephonyManager.SIM_STATE_PIN_REQUIRED: {
                status = getResources().getString(R.string.textPinRequired);
                break;
            }
            case TelephonyManager.SIM_STATE_PUK_REQUIRED: {
                status = getResources().getString(R.string.textPukRequired);
                break;
            }
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED: {
                status = getResources().getString(R.string.textNetworkLocked);
                break;
            }
            case TelephonyManager.SIM_STATE_READY: {
                status = getResources().getString(R.string.textReady);
                break;
            }
            case TelephonyManager.SIM_STATE_NOT_READY: {
                status = getResources().getString(R.string.textNotReady);
                break;
            }
            case TelephonyManager.SIM_STATE_PERM_DISABLED: {
                status = getResources().getString(R.string.textPermDisabled);
                break;
            }
            case TelephonyManager.SIM_STATE_CARD_IO_ERROR: {
                status = getResources().getString(R.string.textCardIoError);
                break;
            }
            case TelephonyManager.SIM_STATE_CARD_RESTRICTED: {
                status = getResources().getString(R.string.textCardRestricted);
                break;
            }
        }
        return status;
    }


    /**
     * GSM, CDMA and SIP get their names. PHONE_TYPE_NONE and any other value give the unknown
     * text.
     */
    private String getPhoneTypeString(int phoneType) {
        String phoneTypeString = getResources().getString(R.string.textUnknown);
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM: {
                phoneTypeString = getResources().getString(R.string.textGsm);
                break;
            }
            case TelephonyManager.PHONE_TYPE_CDMA: {
                phoneTypeString = getResources().getString(R.string.textCdma);
                break;
            }
            case TelephonyManager.PHONE_TYPE_SIP: {
                phoneTypeString = getResources().getString(R.string.textSip);
                break;
            }
        }
        return phoneTypeString;
    }


    @SuppressWarnings("deprecation")
    private String getNetworkTypeString(int networkType) {
        // Each listed network type is shown as technology name, hyphen, generation text; for
        // example, NETWORK_TYPE_HSPA gives the HSPA text followed by a hyphen and the 3G text.
        // NETWORK_TYPE_UNKNOWN and any value not listed give the unknown text.
        String networkTypeString = getResources().getString(R.string.textUnknown);
        switch (networkType) {
            case (TelephonyManager.NETWORK_TYPE_GPRS): {
                networkTypeString = getResources().getString(R.string.textGprs) + "-" + getResources().getString(R.string.text2G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_EDGE): {
                networkTypeString = getResources().getString(R.string.textEdge) + "-" + getResources().getString(R.string.text2G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_UMTS): {
                networkTypeString = getResources().getString(R.string.textUmts) + "-" + getResources().getString(R.string.text3G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_CDMA): {
                networkTypeString = getResources().getString(R.string.textCdma) + "-" + getResources().getString(R.string.text2G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_EVDO_0): {
                networkTypeString = getResources().getString(R.string.textEvdo0) + "-" + getResources().getString(R.string.text3G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_EVDO_A): {
                networkTypeString = getResources().getString(R.string.textEvdoA) + "-" + getResources().getString(R.string.text3G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_1xRTT): {
                networkTypeString = getResources().getString(R.string.text1xRtt) + "-" + getResources().getString(R.string.text2G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_HSDPA): {
                networkTypeString = getResources().getString(R.string.textHsdpa) + "-" + getResources().getString(R.string.text3G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_HSUPA): {
                networkTypeString = getResources().getString(R.string.textHsupa) + "-" + getResources().getString(R.string.text3G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_HSPA): {
                networkTypeString = getResources().getString(R.string.textHspa) + "-" + getResources().getString(R.string.text3G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_IDEN): {
                networkTypeString = getResources().getString(R.string.textIden) + "-" + getResources().getString(R.string.text2G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_EVDO_B): {
                networkTypeString = getResources().getString(R.string.textEvdoB) + "-" + getResources().getString(R.string.text3G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_LTE): {
                networkTypeString = getResources().getString(R.string.textLte) + "-" + getResources().getString(R.string.text4G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_EHRPD): {
                networkTypeString = getResources().getString(R.string.textEhrpd) + "-" + getResources().getString(R.string.text3G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_HSPAP): {
                networkTypeString = getResources().getString(R.string.textHspap) + "-" + getResources().getString(R.string.text3G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_GSM): {
                networkTypeString = getResources().getString(R.string.textGsm) + "-" + getResources().getString(R.string.text2G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_TD_SCDMA): {
                networkTypeString = getResources().getString(R.string.textTdScdma) + "-" + getResources().getString(R.string.text3G);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_IWLAN): {
                networkTypeString = getResources().getString(R.string.textIwlan) + "-" + getResources().getString(R.string.text4G);
                break;
            }
            case (19): {
                networkTypeString = getResources().getString(R.string.textLteCa) + "-" + getResources().getString(R.string.text4GPlus);
                break;
            }
            case (TelephonyManager.NETWORK_TYPE_NR): {
                networkTypeString = getResources().getString(R.string.textNr) + "-" + getResources().getString(R.string.text5G);
                break;
            }
        }
        return networkTypeString;
    }

    /**
     * Display overrides use the same name, hyphen, generation form. OVERRIDE_NETWORK_TYPE_NONE
     * gives just the none text, and values not listed give the unknown text.
     */
    private String getOverrideNetworkTypeString(int overrideType) {
        String overrideTypeString = getResources().getString(R.string.textUnknown);
        switch (overrideType) {
            case (TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE): {
                overrideTypeString = getResources().getString(R.string.textNone);
                break;
            }
            case (TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA): {
                overrideTypeString = getResources().getString(R.string.textLteCa) + "-" + getResources().getString(R.string.text4GPlus);
                break;
            }
            case (TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO): {
                overrideTypeString = getResources().getString(R.string.textLteAp) + "-" + getResources().getString(R.string.text45G);
                break;
            }
            case (TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA): {
                overrideTypeString = getResources().getString(R.string.textNrNsa) + "-" + getResources().getString(R.string.text5G);
                break;
            }
            case (TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE): {
                overrideTypeString = getResources().getString(R.string.textNrNsaMmv) + "-" + getResources().getString(R.string.text5GPlus);
                break;
            }
            case (TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED): {
                overrideTypeString = getResources().getString(R.string.textNrAdvanced) + "-" + getResources().getString(R.string.text5GPlus);
                break;
            }
        }
        return overrideTypeString;
    }


    // Helper: Get roaming status
    private String getRoamingStatus(int dataRoaming) {
        // Only the two data roaming settings map to the no or yes text; any other value stays
        // unknown.
        String roamingStatus = getResources().getString(R.string.textUnknown);
        switch (dataRoaming) {
            case (SubscriptionManager.DATA_ROAMING_DISABLE): {
                roamingStatus = getResources().getString(R.string.textNo);
                break;
            }
            case (SubscriptionManager.DATA_ROAMING_ENABLE): {
                roamingStatus = getResources().getString(R.string.textYes);
                break;
            }
        }
        return roamingStatus;
    }


    // Helper: Check if airplane mode is on
    @SuppressWarnings("deprecation")
    private static boolean isAirplaneModeOn(Context context) {
        // From JELLY_BEAN_MR1 the setting is read from Settings.Global and before that from
        // Settings.System. A missing setting counts as 0, so airplane mode is then taken as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
    }


    // Helper: Trigger update from cell info listener
    private void triggerUpdateFromListener() {
        // Call updater task, if it is allowed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Between JELLY_BEAN_MR1 and Q each listener event starts a new load directly. Below
            // JELLY_BEAN_MR1 nothing is started here, since onStart registers no listener on those
            // levels.
            new backgroundLoadList().execute();
        }
        // Request update from cell info
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q no load is started here. A fresh cell info scan is requested instead, and the
            // load starts when mCellInfoCallback receives the result. This needs onStart to have
            // created the callback and set mTelephonyManager.
            try {
                // The callback runs on the main executor of the context, which is where
                // AsyncTask.execute has to be called. A SecurityException, for example without
                // location permission, is logged, and no reload follows that event.
                mTelephonyManager.requestCellInfoUpdate(mContext.getMainExecutor(), mCellInfoCallback);
            } catch (SecurityException e) {
                Log.d(TAG, "Exception in triggerUpdateFromListener. Tab_Network.java: " + e.toString());
            }
        }
    }


    // Helper: Send data to applications
    private void sendData(String subject, String text, String fileName) {
        StringBuilder genericInfoString = new StringBuilder();
        for (CustomDataStructure data: adapter.listItems) {
            genericInfoString.append(data.getTitle()).append(";").append(data.getContent()).append("\n");
        }
        Helpers.sendData(mContext, genericInfoString, subject, text, fileName.replaceAll("\\s", "_"));
    }


    // Helper: Save data to file
    private void saveData(String subject, String text, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StringBuilder genericInfoString = new StringBuilder();
            for (CustomDataStructure data: adapter.listItems) {
                genericInfoString.append(data.getTitle()).append(";").append(data.getContent()).append("\n");
            }
            Intent saveIntent = Helpers.saveData(mContext, genericInfoString, subject, text, fileName.replaceAll("\\s", "_"));
            try {
                saveDataActivityResultLauncher.launch(saveIntent);
            } catch (Exception e) {
                Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportError) + ".", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(), getResources().getString(R.string.textDataExportNoSupport) + ".", Toast.LENGTH_LONG).show();
        }
    }
}
