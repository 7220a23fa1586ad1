// Stand-in for the iflytek speech synthesizer: no audio is made. Each text it is asked to speak is
// logged with android.util.Log.i under the tag "TTS", and the listener is told, on the main looper,
// that speaking began and completed.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer tts = new SpeechSynthesizer();
        if (listener != null) {
            tts.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return tts;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        Log.i("TTS", text);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakBegin();
                    listener.onCompleted(null);
                }
            });
        }
        return 0;
    }

    public void stopSpeaking() {
    }

    public void pauseSpeaking() {
    }

    public void resumeSpeaking() {
    }

    public boolean destroy() {
        return true;
    }
}
