package com.fenmetec;

import android.app.Application;

import com.fenmetec.utilities.Utilities;

/**
 * Hands Utilities its context when the app starts.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utilities.init(this);
    }
}
