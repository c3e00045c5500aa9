package com.priralor.app69;

import android.app.Application;

import com.parse.Parse;

/**
 * Starts Parse before any screen subscribes a push channel or calls a cloud function. Its
 * server sits beside the app's backend.
 */
public class Aplicacion extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("app69")
                .clientKey("app69")
                .server("http://203.0.113.10:80/parse/")
                .build());
    }
}
