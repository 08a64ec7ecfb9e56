package com.zaltaza.mushroom;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Initialises Firebase once per process, before any activity or service of the app is created.
 */
public class MushroomApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // On a device FirebaseInitProvider has done this already and the call returns that app;
        // Robolectric creates no manifest provider.
        FirebaseApp.initializeApp(this);
    }
}
