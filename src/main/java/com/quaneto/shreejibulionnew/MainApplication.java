/*
 * Application subclass that initializes the Facebook SDK once, when the app process starts.
 */
package com.quaneto.shreejibulionnew;

import android.app.Application;

import com.facebook.FacebookSdk;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
