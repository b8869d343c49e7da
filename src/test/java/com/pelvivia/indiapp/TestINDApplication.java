package com.pelvivia.indiapp;

import com.pelvivia.indiapp.common.base.INDApplication;
import com.segment.analytics.Analytics;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application as a device starts it: INTERNET granted at install, and Segment's
 * process-wide clients gone, as in a fresh process.
 */
public class TestINDApplication extends INDApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions("android.permission.INTERNET");
        ReflectionHelpers.setStaticField(Analytics.class, "singleton", null);
        List<?> instances = ReflectionHelpers.getStaticField(Analytics.class, "INSTANCES");
        instances.clear();
        super.onCreate();
    }
}
