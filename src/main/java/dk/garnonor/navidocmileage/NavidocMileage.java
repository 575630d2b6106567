/*
 * Application class that makes the app follow the system light or dark setting by default and
 * keeps a static context for code outside any activity.
 */
package dk.garnonor.navidocmileage;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class NavidocMileage extends MultiDexApplication {
    public static NavidocMileage instance;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        appContext = this;
        MultiDex.install(this);
    }
}
