/*
 * A tap calls play() or stop() by isPlaying. play() resets the shared player, installs fresh
 * listeners and prepares the URL asynchronously, and the prepared, completion and error callbacks
 * all route back through isPlaying and stop(). The picture animation is a Runnable that reposts
 * itself every 300 ms until stop() removes it.
 */
package www.wushenginfo.com.taxidriver95128.Views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import www.wushenginfo.com.taxidriver95128.R;

/**
 * Plays an order's audio URL through the given MediaPlayer when the control view is tapped; a
 * second tap stops it. While it plays, the image cycles through the sound1..sound3 frames and
 * goes back to sound0 when it ends.
 */
public class SoundPlayCtrl {
    private static final String TAG = "SoundPlayCtrl";
    private static final int[] FRAMES = {R.mipmap.sound1, R.mipmap.sound2, R.mipmap.sound3};

    private final MediaPlayer mMediaPlayer;
    private final ImageView mImage;
    /**
     * Bound to the constructing thread's Looper, so the control must be built on a thread that has
     * one.
     */
    private final Handler mHandler = new Handler();
    private String mUrl;
    private boolean isPlaying;
    private int frame;

    private final Runnable animStep = new Runnable() {
        @Override
        public void run() {
            // frame counts up and wraps by modulo: frames 0, 1, 2, 3 show sound1, sound2, sound3,
            // sound1.
            mImage.setImageResource(FRAMES[frame++ % FRAMES.length]);
            mHandler.postDelayed(this, 300);
        }
    };

    public SoundPlayCtrl(Context context, MediaPlayer mediaPlayer, View ctrlView, ImageView image, String url) {
        mMediaPlayer = mediaPlayer;
        mImage = image;
        mUrl = url;
        mImage.setImageResource(R.mipmap.sound0);
        ctrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying)
                    stop();
                else
                    play();
            }
        });
    }

    /** Sets the audio of the shown order; anything still playing is stopped. */
    public void setSoundUrl(String url) {
        if (isPlaying)
            stop();
        mUrl = url;
    }

    private void play() {
        if (mUrl == null || mUrl.equals(""))
            return;
        try {
            // reset returns the shared player to idle and drops the earlier source, which
            // setDataSource needs.
            mMediaPlayer.reset();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A tap during preparation clears isPlaying, so only playback still wanted
                    // starts.
                    if (isPlaying)
                        mp.start();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clearing the flag first makes stop() skip MediaPlayer.stop() and only end
                    // the animation.
                    isPlaying = false;
                    stop();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i(TAG, "play error:" + what);
                    isPlaying = false;
                    stop();
                    // Returning true marks the error handled, so the completion listener is not
                    // also called.
                    return true;
                }
            });
            // Set before preparing so a tap during preparation reaches stop() rather than play().
            isPlaying = true;
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.prepareAsync();
            frame = 0;
            mHandler.post(animStep);
        } catch (Exception e) {
            Log.i(TAG, "play failed:" + e);
            // If isPlaying was already set, stop() also calls MediaPlayer.stop(), which may throw
            // in this state; stop() catches that.
            stop();
        }
    }

    private void stop() {
        if (isPlaying) {
            isPlaying = false;
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.i(TAG, "stop:" + e);
            }
        }
        // Runs whether or not audio was playing, so the image returns to sound0.
        mHandler.removeCallbacks(animStep);
        mImage.setImageResource(R.mipmap.sound0);
    }
}
