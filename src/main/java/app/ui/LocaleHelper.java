/*
 * Saves the chosen language code in the default shared preferences and returns a Context whose
 * configuration uses that locale and its layout direction.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Reads the saved language, falling back to the current default language, and reapplies it.
     * Callers must use the returned Context, because the one passed in is not switched.
     */
    public static Context applySavedLanguage(Context context){
        String currentAppLocale = Locale.getDefault().getLanguage();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String language = prefs.getString("Locale.Helper.Selected.Language", currentAppLocale);
        Log.d("LocalHelper", "onAttach: "+ Locale.getDefault().getLanguage());
        return setAppLanguage(context, language);
    }

    public static Context setAppLanguage(Context context, String language){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("Locale.Helper.Selected.Language", language).apply();

        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, so a later fallback in
        // applySavedLanguage sees the last language set here.
        Locale.setDefault(locale);

        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);

        config.setLayoutDirection(locale); //Set Layout Direction

        return context.createConfigurationContext(config);
    }
}
