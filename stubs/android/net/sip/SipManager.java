/* Stand-in for the framework's android.net.sip.SipManager, which the Android 15 runtime that the
 * build compiles against and Robolectric runs no longer ships: only the member that Tab_Wifi calls,
 * answering from the device's declared SIP VoIP feature. */
package android.net.sip;

import android.content.Context;
import android.content.pm.PackageManager;

public class SipManager {

    public static boolean isVoipSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP_VOIP);
    }
}
