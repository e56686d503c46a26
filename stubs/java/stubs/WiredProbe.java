/*
 * WiredProbe: a stand-in for the wired Doppler probe on the headset jack, driven through
 * Robolectric's shadows. It is the microphone input (ShadowAudioRecord's source): the beat sound at
 * the heart rate it is given, 16-bit at 8000 Hz, delivered at real-time pace (a read blocks until
 * its samples would have been recorded); silence while unplugged. Plugging it in and out sends the
 * system's sticky ACTION_HEADSET_PLUG broadcast ("state" 1 / 0) and sets AudioManager's wired
 * headset state to match.
 */
package stubs;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

public class WiredProbe implements ShadowAudioRecord.AudioRecordSource {
    private static final int SAMPLE_RATE = 8000;
    private static final long SECOND = 1_000_000_000L;

    private final BeatSound sound;
    private volatile boolean plugged;
    private long start;
    private long samples;

    public WiredProbe(int rate) {
        sound = new BeatSound(SAMPLE_RATE, rate);
        ShadowAudioRecord.setSource(this);
    }

    public void plug() {
        setPlugged(true);
    }

    public void unplug() {
        setPlugged(false);
    }

    private void setPlugged(boolean in) {
        plugged = in;
        Context context = RuntimeEnvironment.getApplication();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(in);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", in ? 1 : 0).putExtra("name", "probe").putExtra("microphone", 1));
    }

    @Override
    public synchronized int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
        long now = System.nanoTime();
        // Sound that nobody read is gone: after a gap (a new recording) the clock starts again.
        if (samples == 0 || now - (start + samples * SECOND / SAMPLE_RATE) > SECOND / 2) {
            start = now;
            samples = 0;
        }
        samples += size;
        long wait = start + samples * SECOND / SAMPLE_RATE - now;
        try {
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int i = 0; i < size; i++) {
            double s = sound.next();
            data[offset + i] = plugged ? (short) Math.round(12000 * s) : 0;
        }
        return size;
    }
}
