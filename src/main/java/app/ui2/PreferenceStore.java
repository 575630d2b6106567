/*
 * Every read goes through the shared instance's prefs and every write through one editor that is
 * applied at once. Written values are therefore visible to reads immediately, while the disk write
 * happens asynchronously. The first getInstance call builds the store; when
 * NavidocMileage.instance is unset, it needs NavidocMileage.appContext to hold the application
 * object.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;

import dk.garnonor.navidocmileage.NavidocMileage;

/**
 * Wraps one SharedPreferences file; most keys are suffixed with AppConfig.userKey, which here
 * holds the user id set by putStringForUser and getUserId.
 */
public class PreferenceStore {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public static PreferenceStore instance;

    public PreferenceStore(){
        if (NavidocMileage.instance == null) {
            NavidocMileage.instance = (NavidocMileage) NavidocMileage.appContext;
        }

        prefs  = NavidocMileage.instance.getSharedPreferences("time_preferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void putBooleanForUser(String key, boolean value){
        editor.putBoolean(key + "_" + AppConfig.userKey, value);
        editor.apply();
    }

    public void putStringForUser(String key, String value){
        // Keys are matched ignoring case but stored under the key as passed. The user id, password
        // and server keys are stored without a suffix. Any other key gets "_" plus the current
        // userKey, so "pref_lang" with userKey 42 becomes "pref_lang_42".
        if (key.equalsIgnoreCase("pref_user_id")) {
            // Set here so that later suffixed writes land under this user.
            AppConfig.userKey = value;
            editor.putString(key, value);
        } else if (key.equalsIgnoreCase("pref_user_pass") || key.equalsIgnoreCase("pref_server")) {
            editor.putString(key, value);
        } else {
            editor.putString(key + "_" + AppConfig.userKey, value);
        }

        editor.apply();
    }

    public static PreferenceStore getInstance(){
        if(instance == null){
            instance = new PreferenceStore();
        }

        return instance;
    }

    public String getCurrency(){
        return getInstance().prefs.getString("pref_curr_" + AppConfig.userKey, "DKK");
    }

    public String getDistanceUnit(){
        return getInstance().prefs.getString("pref_unit_" + AppConfig.userKey, "Km");
    }

    public String getLanguage(){
        return getInstance().prefs.getString("pref_lang_" + AppConfig.userKey, "");
    }

    public String getPrefForKey(String key){
        // The default depends on the key: "Dansk" for language, "dd-MM-yyyy" for date, and ""
        // otherwise. The match uses contains, so any key that contains one of these names gets
        // that default.
        if (key.contains("pref_lang")) {
            return getInstance().prefs.getString(key + "_" +
                    AppConfig.userKey, "Dansk");
        } else if (key.contains("pref_date")) {
            return getInstance().prefs.getString(key + "_" +
                    AppConfig.userKey, "dd-MM-yyyy");
        } else {
            return getInstance().prefs.getString(key + "_" +
                    AppConfig.userKey, "");
        }

    }

    public String getUserId(){
        // Side effect: reloads the stored id into AppConfig.userKey, changing the suffix for
        // every per-user key.
        AppConfig.userKey = getInstance().prefs.getString("pref_user_id", "");
        return AppConfig.userKey;
    }

    public String getUserPass(){
        return getInstance().prefs.getString("pref_user_pass", "");
    }

    public boolean getAlertsEnabled(){
       // Calls getUserId, so this read also refreshes AppConfig.userKey from storage.
       return getInstance().prefs.getBoolean("pref_alerts_" + getUserId(), false);
    }

    public boolean getFaceIdEnabled(){
        return getInstance().prefs.getBoolean("pref_face_id_" + getUserId(), false);
    }

    public boolean isDanish(){
        // True unless the stored language contains "Eng", so an unset language counts as Danish.
        return !getInstance().prefs.getString("pref_lang_" +
                AppConfig.userKey, "").contains("Eng");
    }

    public boolean isPrivacyAccepted(){
        return getInstance().prefs.getBoolean("pref_priv", false);
    }
}
