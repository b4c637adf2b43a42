/*
 * At process start, initialises Firebase, keeps the analytics instance for getAnalytics, then
 * starts Koin.
 */
package com.rallator.trotpick;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Starts Firebase (options from res/values) and Koin with the app's shared objects.
 */
public class TrotPickApplication extends Application {
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        analytics = FirebaseAnalytics.getInstance(this);
        // startKoin throws if it is called a second time in the same process.
        AppModuleKt.startAppKoin(this);
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }
}
