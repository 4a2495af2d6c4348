package ch.obrolin.phonetinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Starts the app as its host does and waits for what it does on its own threads. */
final class TestSupport {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private TestSupport() {}

    /** Ends the activities a test started, as leaving the app does */
    static void destroyStarted() {
        // Pause, stop and destroy follow the lifecycle order.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    /** The activity, created and shown */
    static <T extends Activity> ActivityController<T> start(Class<T> type) {
        // setup runs create, start, postCreate, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller;
    }

    /** MainActivity, its permission request answered as a user tapping Allow */
    static ActivityController<MainActivity> startGranted() {
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity activity = controller.get();
        // Null when the activity asked for no permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // Runs what the grant posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // the permission request has been answered: nothing else was started
        shadowOf(activity).clearNextStartedActivities();
        return controller;
    }

    /** Selects the pager's tab at this position and returns its rows once its load has ended */
    static Map<String, String> showTab(FragmentActivity activity, int position) throws InterruptedException {
        ((ViewPager2) activity.findViewById(R.id.container)).setCurrentItem(position, false);
        return rows(loadedList(activity, position));
    }

    /**
     * The ListView of the pager's tab at this position, once its view is made and its spinner
     * is gone: its load has ended
     */
    static ListView loadedList(FragmentActivity activity, int position) throws InterruptedException {
        // Loads run on other threads, where idling the main looper alone cannot finish them, so
        // this waits up to 20 s of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentStateAdapter tags each fragment "f" plus its item id, which equals the
            // position while ids are not overridden.
            Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
            View root = (tab == null) ? null : tab.getView();
            if (root != null) {
                ListView list = find(root, ListView.class);
                View spinner = root.findViewById(R.id.progressBar);
                // A tab without a spinner counts as loaded once its adapter is set.
                if (list.getAdapter() != null && (spinner == null || spinner.getVisibility() == View.GONE)) {
                    return list;
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so the return below never runs.
        fail("tab " + position + " has not loaded");
        return null;
    }

    /** Waits until the tab at this position shows a row with this title, and returns its rows */
    static Map<String, String> awaitRow(FragmentActivity activity, int position, String title) throws InterruptedException {
        Map<String, String> rows = new LinkedHashMap<>();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each pass can itself wait up to 20 s in loadedList.
            rows = rows(loadedList(activity, position));
            if (rows.containsKey(title)) return rows;
            Thread.sleep(10);
        }
        fail("no row '" + title + "' in " + rows);
        return rows;
    }

    /** Title to content of each row the list shows, in order */
    static Map<String, String> rows(ListView list) {
        Map<String, String> rows = new LinkedHashMap<>();
        for (CustomDataStructure row : new ArrayList<>(((CustomArrayAdapter) list.getAdapter()).listItems)) {
            // On a repeated title the later row's content wins, and the title keeps its first
            // place.
            rows.put(row.getTitle(), row.getContent());
        }
        return rows;
    }

    /**
     * Depth-first search that returns the first match, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
