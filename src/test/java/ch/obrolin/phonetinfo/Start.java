package ch.obrolin.phonetinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric, its host here: java ... Start [tab position] [screenshot.png].
 * Answers the permission request as a user tapping Allow, shows the tab, prints its rows (title,
 * then content) and saves a screenshot of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp")  // wide enough to show all eleven tabs at once
public class Start {
    public static void main(String[] args) {
        // The test runs in Robolectric's sandbox class loader: hand the arguments over as
        // system properties
        if (args.length > 0) System.setProperty("start.tab", args[0]);
        if (args.length > 1) System.setProperty("start.png", args[1]);
        // runClasses runs launch under its @RunWith runner, so Robolectric builds the sandbox and
        // the application before the test starts.
        Result r = JUnitCore.runClasses(Start.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        // Exit status 0 only when launch passed, so a calling script can test the result.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // A tab argument that is not a number makes parseInt throw, and the run ends with status
        // 1.
        int tab = Integer.parseInt(System.getProperty("start.tab", "0"));
        String png = System.getProperty("start.png", "screenshot.png");

        // The host's device: a battery that reports its state, and the link properties of its
        // mobile data network
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // An empty LinkProperties gives the network a link with no interface, addresses or DNS
        // servers.
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), new LinkProperties());

        MainActivity activity = TestSupport.startGranted().get();
        ((ViewPager2) activity.findViewById(R.id.container)).setCurrentItem(tab, false);
        // Waits up to 20 s for the tab's load to end.
        ListView list = TestSupport.loadedList(activity, tab);

        CustomArrayAdapter adapter = (CustomArrayAdapter) list.getAdapter();
        for (CustomDataStructure row : adapter.listItems) {
            System.out.println(row.getTitle());
            System.out.println("    " + row.getContent());
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a width or height of 0, so the window must already be laid out,
        // as setup has done.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png + " " + root.getWidth() + "x" + root.getHeight());
    }
}
