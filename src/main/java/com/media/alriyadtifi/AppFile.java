/*
 * Application subclass whose onCreate only calls the superclass, adding no startup work.
 */
package com.media.alriyadtifi;

import android.app.Application;

public class AppFile extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
