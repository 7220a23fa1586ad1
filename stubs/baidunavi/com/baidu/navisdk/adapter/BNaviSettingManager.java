// Stand-in for the Baidu navigation SDK's settings: the stand-in navigator has no display or voice
// options, so the settings are accepted and ignored.
package com.baidu.navisdk.adapter;

public class BNaviSettingManager {
    public static void setShowTotalRoadConditionBar(int mode) {
    }

    public static void setVoiceMode(int mode) {
    }

    public static void setRealRoadCondition(int mode) {
    }
}
