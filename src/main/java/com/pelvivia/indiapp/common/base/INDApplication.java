package com.pelvivia.indiapp.common.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.Toast;

import com.segment.analytics.Analytics;
import com.squareup.leakcanary.LeakCanary;

import java.util.UUID;

public class INDApplication extends Application {

    private static final String PREFERENCES = "INDApplication";
    private static final String DEVICE_ID = "deviceId";

    private static INDApplication sApplication;

    /**
     * The instance the system created for this process; null before its onCreate has run.
     */
    public static INDApplication getInstance() {
        return sApplication;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        LeakCanary.install(this);
        // Builds the Segment client from the configured write key and registers it as the
        // process-wide singleton.
        Analytics analytics = new Analytics.Builder(getApplicationContext(), INDConfigurations.getInstance().getSegmentWriteKey()).build();
        Analytics.setSingletonInstance(analytics);
    }

    public int getScreenWidth(Resources resources) {
        return resources.getDisplayMetrics().widthPixels;
    }

    /**
     * Converts a size in density-independent pixels to whole pixels, e.g. 40 at density 2 gives 80.
     */
    public int getDensityIndependentPixelForSize(Resources resources, int size) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, resources.getDisplayMetrics()));
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * A null context, as from a detached fragment, shows nothing.
     */
    public void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The version name from the package info, e.g. "3.0.0".
     */
    public String getVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * The version for display, e.g. "Version 3.0.0 (1)".
     */
    public String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return String.format("Version %s (%d)", packageInfo.versionName, packageInfo.versionCode);
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
