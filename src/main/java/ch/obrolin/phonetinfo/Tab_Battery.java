/*
 * Shows battery level, status, health, power source, voltage, temperature and technology in a list
 * rebuilt from each ACTION_BATTERY_CHANGED broadcast. The receiver is registered in onStart and
 * unregistered in onStop, so the rows only change while the fragment is started; onAttach must
 * have stored the context, and onCreateView the adapter and spinner, before the first broadcast
 * arrives. Each broadcast goes through getTabBatteryList, which turns the intent's extras into
 * rows with the help of the three code-to-text lookups, and the receiver swaps those rows into the
 * adapter. The save and send menu items only lead to the trial dialog.
 */
package ch.obrolin.phonetinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

public class Tab_Battery extends Fragment {

    /**
     * Set in onAttach, which runs before onStart registers the receiver with it.
     */
    private Context mContext;
    /**
     * Created in onCreateView; the receiver writes straight into its listItems.
     */
    private CustomArrayAdapter adapter;
    /**
     * Hidden by the first broadcast and not shown again.
     */
    private ProgressBar mSpinner;

    /**
     * The same tag as the helper classes, so the logs of all of them can be filtered together.
     */
    private static final String TAG = "PhoNetInfo";

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();

        // Both save and send show the trial dialog and consume the event.
        if (id == R.id.menu_action_save) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        }
        if (id == R.id.menu_action_send) {
            Helpers.showTrialDialog(mContext, getActivity());
            return true;
        }

        // The default returns false, leaving other items unhandled by this fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onOptionsItemSelected is not called for the save and send
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // ACTION_BATTERY_CHANGED is sticky: registering delivers the last values at once, then
            // every change while the fragment is visible.
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception ex) {
            // A failed registration is only logged; the list then stays empty and the spinner
            // keeps showing.
            Log.d(TAG, "Exception in onStart. Tab_Battery.java: " + ex.toString());
        }
    }

    @Override
    public void onStop() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the catch only logs.
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ex) {
            Log.d(TAG, "Exception in onStop. Tab_Battery.java: " + ex.toString());
        }
        super.onStop();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for registerReceiver, unregisterReceiver and the trial dialog.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_battery, container, false);

        // The spinner shows until the first battery broadcast has filled the list.
        mSpinner = v.findViewById(R.id.progressBar);

        ListView listView = v.findViewById(R.id.tabBatteryListView);
        // The adapter starts with an empty list of its own; rows arrive only through the receiver.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);

        return v;
    }

    /**
     * Builds a fresh list of seven rows in a fixed order from the intent's extras; missing level,
     * status, health, plug and technology extras map to not-available, unknown or none texts,
     * while a missing voltage or temperature shows as 0.
     */
    private ArrayList<CustomDataStructure> getTabBatteryList(Intent intent) {
        ArrayList<CustomDataStructure> batteryList = new ArrayList<>();

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division gives whole percent: level 37 of scale 50 gives 37 * 100 / 50 = 74. A
        // missing level or a scale of 0 or less shows not available, which also keeps the division
        // from dividing by zero.
        batteryList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Level),
                ((level < 0) || (scale <= 0)) ? getResources().getString(R.string.textNotAvailable) :
                        String.format(Locale.getDefault(), "%1$d %2$s", level * 100 / scale, getResources().getString(R.string.textPercent))));
        batteryList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Status),
                getStatusString(intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN))));
        batteryList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Health),
                getHealthString(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN))));
        batteryList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_PowerSource),
                getPluggedString(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0))));
        // The voltage comes in millivolts and the temperature in tenths of a degree Celsius.
        batteryList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Voltage),
                String.format(Locale.getDefault(), "%1$d %2$s", intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0), getResources().getString(R.string.textMilliVolt))));
        // Divided as float so the tenth stays: 315 becomes 31.5.
        batteryList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Temperature),
                String.format(Locale.getDefault(), "%1$.1f %2$s", intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f, getResources().getString(R.string.textDegreeCelsius))));
        String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        batteryList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Technology),
                ((technology == null) || technology.isEmpty()) ? getResources().getString(R.string.textNotAvailable) : technology));

        return batteryList;
    }

    /**
     * BATTERY_STATUS_UNKNOWN and any code outside the four listed fall to the unknown text.
     */
    private String getStatusString(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING: return getResources().getString(R.string.textCharging);
            case BatteryManager.BATTERY_STATUS_DISCHARGING: return getResources().getString(R.string.textDischarging);
            case BatteryManager.BATTERY_STATUS_FULL: return getResources().getString(R.string.textFull);
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return getResources().getString(R.string.textNotCharging);
            default: return getResources().getString(R.string.textUnknown);
        }
    }

    /**
     * BATTERY_HEALTH_UNKNOWN and any code outside the six listed show the unknown text.
     */
    private String getHealthString(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD: return getResources().getString(R.string.textGood);
            case BatteryManager.BATTERY_HEALTH_OVERHEAT: return getResources().getString(R.string.textOverheat);
            case BatteryManager.BATTERY_HEALTH_DEAD: return getResources().getString(R.string.textDead);
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: return getResources().getString(R.string.textOverVoltage);
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: return getResources().getString(R.string.textFailure);
            case BatteryManager.BATTERY_HEALTH_COLD: return getResources().getString(R.string.textCold);
            default: return getResources().getString(R.string.textUnknown);
        }
    }

    /**
     * EXTRA_PLUGGED is 0 on battery power; a value combining two sources or naming an unlisted one
     * matches no case and shows unknown.
     */
    private String getPluggedString(int plugged) {
        switch (plugged) {
            case 0: return getResources().getString(R.string.textNone);
            case BatteryManager.BATTERY_PLUGGED_AC: return getResources().getString(R.string.textAc);
            case BatteryManager.BATTERY_PLUGGED_USB: return getResources().getString(R.string.textUsb);
            case BatteryManager.BATTERY_PLUGGED_WIRELESS: return getResources().getString(R.string.textWireless);
            default: return getResources().getString(R.string.textUnknown);
        }
    }

    /**
     * Every battery broadcast replaces the rows with the values it carries.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context sContext, Intent intent) {
            // A receiver registered without a handler runs on the main thread, so the adapter and
            // views can be changed here directly.
            ArrayList<CustomDataStructure> result = getTabBatteryList(intent);
            // Rows keep identity equality and result holds only new objects, so retainAll empties
            // the list and addAll then puts in the seven new rows.
            adapter.listItems.retainAll(result);  // Remove all changed data
            adapter.listItems.addAll(result);     // Add all changed data
            // Needed because listItems was changed directly rather than through the adapter's own
            // methods.
            adapter.notifyDataSetChanged();
            // Hides the spinner once the first values are shown.
            mSpinner.setVisibility(View.GONE);
        }
    };
}
