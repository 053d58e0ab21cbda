/*
 * Application subclass that publishes itself in a static field once created and reads the
 * installed package's version code.
 */
package com.valralor.android;

import android.app.Application;
import android.content.pm.PackageManager;

public class ValraLorApplication extends Application {

    /**
     * Null until onCreate runs, which happens once per process.
     */
    public static ValraLorApplication instance;


    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
    }

    public final long getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Package not found: " + getPackageName());
        }
    }

}
