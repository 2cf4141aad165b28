/*
 * Shares one vibrator and one SoundPool among callers through a reference count: acquire sets them
 * up for the first holder and starts loading two sounds, and release frees the pool once the count
 * returns to zero. Loading is asynchronous, so SoundLoadListener sets a loaded flag per sample,
 * and each play method stays silent for its sound until that flag is true, while vibration does
 * not depend on the pool. Volume and vibration length are read from SettingsState on every play
 * call.
 */
package app.math;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import settings.SettingsState;
import zaltara.graphmaker.R;

public abstract class ClickFeedback
{
    public static Vibrator vibrator;
    static SoundPool soundPool;
    static int keyTickId;
    static int cameraId;
    static boolean keyTickLoaded;
    static boolean cameraLoaded;
    static int refCount;

    // Reference counted: every acquire should be paired with a release.
    public static void acquire(Context context)
    {
        // Setup runs when no holder remains, or again if the vibrator was never obtained.
        if(refCount <= 0 || vibrator == null)
        {
            vibrator = (Vibrator)(context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                soundPool = (new SoundPool.Builder())
                        .setAudioAttributes(audioAttributes)
                        .setMaxStreams(3)
                        .build();
            }
            else
            {
                soundPool = (new SoundPool(3, AudioManager.STREAM_MUSIC, 0));
            }
            // The listener is attached before the load calls so that the completion of each sample
            // can be reported to it.
            soundPool.setOnLoadCompleteListener(new SoundLoadListener());

            // The returned sample IDs are what onLoadComplete compares against to decide which
            // loaded flag to set.
            keyTickId = soundPool.load(context, R.raw.keytick, 1);
            cameraId = soundPool.load(context, R.raw.camera, 1);

            // Clamping first means the increment below always leaves the count at one after a
            // fresh setup.
            if(refCount < 0) { refCount = 0; }
        }
        ++refCount;
    }

    public static void release()
    {
        // The count is decremented first; once it is zero or below, clearing the loaded flags
        // keeps the play methods quiet until the next acquire reloads the sounds, while the
        // vibrator reference is kept.
        if(--refCount <= 0)
        {
            if(soundPool != null)
            {
                soundPool.release();
                soundPool = null;
                keyTickLoaded = false;
                cameraLoaded = false;
            }
            refCount = 0;
        }
    }

    public static void playKeyTickSound()
    {
        if(soundPool != null && keyTickLoaded)
        {
            // The volume setting is divided by 20 for both channels, e.g. a setting of 10 plays at
            // 0.5, with priority 0, no loop and normal rate.
            soundPool.play(keyTickId, SettingsState.volume / 20f, SettingsState.volume / 20f,
                    0, 0, 1f);
        }
        if(vibrator != null && SettingsState.vibLength > 0 && vibrator.hasVibrator())
        {
            // vibLength is multiplied by 10 to give milliseconds, e.g. a setting of 5 vibrates for
            // 50 ms.
            vibrator.vibrate(SettingsState.vibLength * 10);
        }
    }

    public static void playCameraSound()
    {
        if(soundPool != null && cameraLoaded)
        {
            soundPool.play(cameraId, SettingsState.volume / 20f, SettingsState.volume / 20f,
                    0, 0, 1f);
        }

        if(vibrator != null && SettingsState.vibLength > 0 && vibrator.hasVibrator())
        {
            vibrator.vibrate(SettingsState.vibLength * 10);
        }
    }

    private static class SoundLoadListener implements SoundPool.OnLoadCompleteListener
    {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
        {
            if(sampleId == keyTickId)
            {
                // A status of 0 marks a successful load; any other status leaves the flag false,
                // so that sound is never played.
                if(status == 0)
                {
                    keyTickLoaded = true;
                }
            }
            if(sampleId == cameraId)
            {
                if(status == 0)
                {
                    cameraLoaded = true;
                }
            }
        }
    }
}
