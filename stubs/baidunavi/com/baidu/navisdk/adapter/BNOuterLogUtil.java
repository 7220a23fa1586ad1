// Stand-in for the Baidu navigation SDK's log switch: the stand-in navigator logs nothing itself.
package com.baidu.navisdk.adapter;

public class BNOuterLogUtil {
    public static void setLogSwitcher(boolean on) {
    }
}
