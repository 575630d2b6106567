package dk.garnonor.navidocmileage;

import android.content.Context;

import h.b.c.h_2;
import h.r.a;
import h.r.b;

public class NavidocMileage extends b {
    public static NavidocMileage instance;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        h_2.z(-1);
        appContext = this;
        a.e(this);
    }
}
