package ch.obrolin.phonetinfo;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;
import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language chosen in the settings: the device's language, or one the app has strings
 * for.
 */
public class LocaleHelper {

    /**
     * Makes the chosen language the default locale.
     *
     * @return a context whose resources resolve in that language
     */
    public static Context onAttach(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.KEY_SP_SETTINGS_LANGUAGE), "system");
        // "system" reads the system resources, not Locale.getDefault(), which this method
        // overwrites and so may hold an earlier choice.
        Locale locale = "system".equals(language)
                ? ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0)
                : new Locale(language);
        // This is process-wide, so formatting with Locale.getDefault() follows the chosen language
        // too.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
