/*
 * Base activity that applies the stored language before any resources load, by wrapping the
 * context handed to attachBaseContext. It also caches the distance unit and language preference in
 * public fields, and publishes the chosen locale through AppConfig.locale and Locale.setDefault.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.PreferenceStore;

public abstract class BaseLocaleActivity extends FragmentActivity {
    public String distanceUnit;
    public Activity activity = null;
    public String langPref = null;

    @Override
    public void attachBaseContext(Context context) {
        // The UI language comes from "pref_lang".
        distanceUnit = PreferenceStore.getInstance().getDistanceUnit();
        langPref = PreferenceStore.getInstance().getPrefForKey("pref_lang");
        // The match is case-sensitive on "Eng": "English" gives en-US, while "english" or any
        // other value gives da-DK. A null preference throws here.
        Locale locale = langPref.contains("Eng") ? new Locale("en", "US") : new Locale("da", "DK");
        AppConfig.locale = locale;
        Locale.setDefault(locale);
        Locale.setDefault(AppConfig.locale);
        // Above N the locale goes into a new configuration context that replaces the one passed to
        // super; at N itself and below, the existing resources are updated in place.
        if (AppUtils.sdkVersion > Build.VERSION_CODES.N) {
            Locale appLocale = AppConfig.locale;
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(appLocale);
            context = context.createConfigurationContext(configuration);
        } else {
            Locale appLocale = AppConfig.locale;
            try {
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = appLocale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
        // Must be the last step, since super receives whichever context the branches above
        // produced.
        super.attachBaseContext(context);
    }
}
