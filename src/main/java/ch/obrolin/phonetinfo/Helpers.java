package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the tabs: system properties and files, value formatting, links, the export
 * intents and the trial dialog of this free version.
 */
public class Helpers {

    private static final String TAG = "PhoNetInfo";

    // Camera2 modes, shown by their names in the camera tab
    public enum FocusMode { FIXED, AUTO, MACRO, CONTINUOUS_VIDEO, CONTINUOUS_PICTURE, EXTENDED_DOF }
    public enum SceneMode { DISABLED, FACE_PRIORITY, ACTION, PORTRAIT, LANDSCAPE, NIGHT, NIGHT_PORTRAIT,
        THEATRE, BEACH, SNOW, SUNSET, STEADYPHOTO, FIREWORKS, SPORTS, PARTY, CANDLELIGHT, BARCODE, HDR }
    public enum WhiteBalance { OFF, AUTO, INCANDESCENT, FLUORESCENT, WARM_FLUORESCENT, DAYLIGHT,
        CLOUDY_DAYLIGHT, TWILIGHT, SHADE }
    public enum AeMode { OFF, ON, ON_AUTO_FLASH, ON_ALWAYS_FLASH, ON_AUTO_FLASH_REDEYE, ON_EXTERNAL_FLASH }
    public enum GeMode { OFF, AUTO, USE_SCENE_MODE, OFF_KEEP_STATE }
    public enum OsMode { OFF, ON }
    public enum FdMode { OFF, SIMPLE, FULL }
    public enum VsMode { OFF, ON }
    public enum Effects { OFF, MONO, NEGATIVE, SOLARIZE, SEPIA, POSTERIZE, WHITEBOARD, BLACKBOARD, AQUA }

    /**
     * Index 6 is the empty prefix, and each step either way is a factor of 1000, from atto up to
     * exa.
     */
    private static final String[] SI_PREFIXES = { "a", "f", "p", "n", "µ", "m", "", "k", "M", "G", "T", "P", "E" };
    private static final int SI_NONE = 6;
    /**
     * Units are 1024 apart. A long never exceeds 8 EB, so the last unit always suffices.
     */
    private static final String[] BYTE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

    /** Text of a save that waits for the document picker's Uri */
    private static String sPendingExport = "";

    /**
     * @return the Android system property, or defaultValue where it is missing or empty
     */
    public static String GetSystemProperty(String key, String defaultValue) {
        // The property is read by reflection. Any failure, including a missing class or method,
        // gives defaultValue.
        try {
            String value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return (value == null || value.isEmpty()) ? defaultValue : value;
        } catch (Exception e) {
            Log.d(TAG, "Exception in GetSystemProperty. Helpers.java: " + e);
            return defaultValue;
        }
    }

    /**
     * @return the whole text of the file, line breaks kept, or "" where it can't be read
     */
    public static String cmdCat(String path) {
        // Any failure, such as a missing file or no permission, gives "". Callers can't tell it
        // from an empty file.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end. All bytes are gathered before decoding, so a UTF-8
            // character split across two reads still decodes whole.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String removeLineBreaks(String input) {
        // Drops every CR and LF, not only trailing ones.
        return (input == null) ? "" : input.replaceAll("[\r\n]", "");
    }

    /** Whole or decimal number with an optional leading minus; false for null and "" */
    public static boolean isNumeric(String input) {
        // No plus sign and no exponent. A dot needs digits on both sides, so "1." and ".5" are
        // false.
        return (input != null) && input.matches("-?\\d+(\\.\\d+)?");
    }

    public static String removeSpecificChars(String input, String regex) {
        // regex is a regular expression, so a literal dot or bracket must be escaped. input must
        // not be null.
        return input.replaceAll(regex, "");
    }

    /** Bytes in binary units, e.g. "1.5 GB" */
    public static String FormatBytes(long bytes) {
        // 1610612736 gives 1.5 GB. Negative values scale by their magnitude.
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < BYTE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return formatNumber(value) + " " + BYTE_UNITS[unit];
    }

    /** Frequency in Hz, e.g. "1.8 GHz" */
    public static String FormatSpeed(long hertz) {
        return formatSi(hertz, "Hz");
    }

    /** Power in W, e.g. "10 pW" */
    public static String FormatWatt(double watts) {
        return formatSi(watts, "W");
    }

    private static String formatSi(double value, String unit) {
        int prefix = SI_NONE;
        // Scales down from 1000 and up from below 1, stopping at the table's ends. 1800000000 Hz
        // gives 1.8 GHz and 1e-11 W gives 10 pW. Zero skips the second loop and shows with no
        // prefix.
        while (Math.abs(value) >= 1000 && prefix < SI_PREFIXES.length - 1) {
            value /= 1000;
            prefix++;
        }
        while (value != 0 && Math.abs(value) < 1 && prefix > 0) {
            value *= 1000;
            prefix--;
        }
        return formatNumber(value) + " " + SI_PREFIXES[prefix] + unit;
    }

    /**
     * At most one decimal, rounded half-even: 1.25 gives 1.2.
     */
    private static String formatNumber(double value) {
        // DecimalFormat takes the default locale's decimal separator
        return new DecimalFormat("0.#").format(value);
    }

    /** A yyyy-MM-dd date in the default locale's form; any other text comes back unchanged */
    public static String FormatStandardDate(String date) {
        if (date == null) return null;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Non-lenient, so an impossible month or day is rejected instead of rolled over.
        iso.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date parsed = iso.parse(date, position);
        // The whole string must parse. Trailing text after a valid date returns the input
        // unchanged.
        if (parsed == null || position.getIndex() != date.length()) return date;
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(parsed);
    }

    /** Milliseconds since the epoch as date and time of the default locale */
    public static String FormatEpochTimeStamp(long epochMillis) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault())
                .format(new Date(epochMillis));
    }

    /** Android's little-endian IPv4 int as "a.b.c.d"; notAvailable for 0 */
    public static String formatIpAddress(int ip, String notAvailable) {
        if (ip == 0) return notAvailable;
        // The top byte uses >>> so it reads 0 to 255 instead of a negative value.
        return String.format(Locale.US, "%d.%d.%d.%d",
                ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >>> 24));
    }

    public static void openStoreUrl(Context context, String url) {
        openInternetUrl(context, url);
    }

    /**
     * With no app for the URL the failure is only logged and the user sees nothing.
     */
    public static void openInternetUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "Exception in openInternetUrl. Helpers.java: " + e);
        }
    }

    /** Shares the rows ("title;content" lines) as text */
    public static void sendData(Context context, StringBuilder data, String subject, String text, String fileName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, data.toString());
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        context.startActivity(Intent.createChooser(intent, text));
    }

    /**
     * Keeps the rows for writeFileToUri and returns the document picker intent that asks where to
     * save them
     */
    public static Intent saveData(Context context, StringBuilder data, String subject, String text, String fileName) {
        // Kept in a static field, so only one save can be pending. A later saveData replaces text
        // not yet written.
        sPendingExport = data.toString();
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        return intent;
    }

    /** Writes the rows kept by saveData to the document the user picked */
    public static void writeFileToUri(Context context, Uri uri, String fileName, String fileExtension) {
        // openOutputStream may return null or throw. Either way the failure is only logged and no
        // file is written.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(sPendingExport.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.d(TAG, "Exception in writeFileToUri (" + fileName + "." + fileExtension + "). Helpers.java: " + e);
        }
    }

    /**
     * Saving and sending are features of the paid version: the dialog offers its store page and
     * never runs the export.
     */
    public static void showTrialDialog(Context context, Activity activity) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.trial_dialog_title)
                .setMessage(R.string.trial_dialog_text)
                .setPositiveButton(R.string.trial_dialog_buy, (dialog, which) ->
                        openStoreUrl(context, context.getString(R.string.store_url_paid)))
                .setNegativeButton(R.string.trial_dialog_close, null)
                .show();
    }

    /** Applies the theme mode of the settings as AppCompat's default night mode */
    public static void setDarkThemeMode(Context context) {
        // Anything but "light" or "dark", including the default "system", follows the system
        // setting.
        String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.KEY_SP_SETTINGS_THEME_MODE), "system");
        if ("light".equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if ("dark".equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
