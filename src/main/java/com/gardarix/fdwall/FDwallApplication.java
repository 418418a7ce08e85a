/*
 * Runs once when the process starts, before any activity, service or receiver, so the static
 * helpers hold a context before first use.
 */
package com.gardarix.fdwall;

import android.app.Application;

import unnamed.ObjectBoxStore;
import unnamed.PrefStore;
import unnamed.m73;

/**
 * Hands the app's context to the store, the preferences and the toast helper.
 */
public class FDwallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ObjectBoxStore.init(this);
        PrefStore.init(this);
        m73.init(this);
    }
}
