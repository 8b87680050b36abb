package unnamed;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/** The short acknowledge tone played when an operation requested by a scanned barcode was done. */
public final class BarcodeFeedback {

    public void play() {
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_PROP_ACK, 200);
        // The generator is released once the tone has played.
        new Handler(Looper.getMainLooper()).postDelayed(tone::release, 300L);
    }
}
