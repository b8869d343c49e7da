package com.pelvivia.indiapp;

import android.app.Application;

import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.segment.analytics.Analytics;
import com.squareup.leakcanary.LeakCanary;

public class INDApplication extends Application {
    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        LeakCanary.install(this);
        // Builds the Segment client from the configured write key and registers it as the
        // process-wide singleton.
        Analytics analytics = new Analytics.Builder(getApplicationContext(), INDConfigurations.getInstance().getSegmentWriteKey()).build();
        Analytics.setSingletonInstance(analytics);
    }
}
