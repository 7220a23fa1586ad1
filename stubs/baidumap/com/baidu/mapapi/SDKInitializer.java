// Stand-in for Baidu's map SDK class SDKInitializer: the real one loads the native map engine and
// checks the app key. This stand-in has no engine to load, so there is nothing to do.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
