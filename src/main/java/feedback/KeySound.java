/*
 * Plays the system key-click sound effect through the application's AudioManager, scaling the 0 to
 * 100 volume setting to the 0 to 1 float that playSoundEffect takes; one lazily created instance
 * is shared.
 */
package feedback;

import android.content.Context;
import android.media.AudioManager;

import com.valralor.android.ValraLorApplication;

/**
 * The key click, at the volume the settings give (0 to 100; 0 is silent).
 */
public final class KeySound {

    private static KeySound instance;

    public static KeySound getInstance() {
        if (instance == null) {
            instance = new KeySound();
        }
        return instance;
    }

    public void play(int volume) {
        if (volume > 0) {
            AudioManager audio = (AudioManager) ValraLorApplication.instance.getSystemService(Context.AUDIO_SERVICE);
            audio.playSoundEffect(AudioManager.FX_KEY_CLICK, volume / 100f);
        }
    }
}
