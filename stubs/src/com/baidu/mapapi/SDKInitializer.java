// Stand-in for the Baidu map SDK's SDKInitializer: the real one loads native map libraries; this
// one only remembers the application context it was given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
