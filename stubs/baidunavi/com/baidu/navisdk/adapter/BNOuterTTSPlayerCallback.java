// Stand-in for the Baidu navigation SDK's callback through which the navigator speaks with the
// host's own TTS player.
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {
    int getTTSState();

    void initTTSPlayer();

    void releaseTTSPlayer();

    int playTTSText(String speech, int bPreempt);

    void phoneCalling();

    void phoneHangUp();

    void pauseTTS();

    void resumeTTS();

    void stopTTS();
}
