/*
 * BeatSound: the sound a Doppler probe gives of a heart beating at a given rate, for the stand-in
 * probes. Per beat, a burst of about 90 ms of a few tones between 150 and 400 Hz under a smooth
 * (Hann) window; silence between the bursts.
 */
package stubs;

public class BeatSound {
    private static final double BURST = 0.09;
    private static final double[] TONES = {170, 240, 330};
    private static final double[] GAINS = {0.5, 0.3, 0.2};

    private final double step;
    private final double period;
    private double sinceBeat;

    /** rate in beats per minute; 0 or less gives silence. */
    public BeatSound(int sampleRate, int rate) {
        step = 1.0 / sampleRate;
        period = rate > 0 ? 60.0 / rate : Double.POSITIVE_INFINITY;
        sinceBeat = rate > 0 ? 0 : BURST;
    }

    /** The next sample, between -1 and 1. */
    public double next() {
        double t = sinceBeat, s = 0;
        if (t < BURST) {
            for (int i = 0; i < TONES.length; i++) s += GAINS[i] * Math.sin(2 * Math.PI * TONES[i] * t);
            s *= 0.5 - 0.5 * Math.cos(2 * Math.PI * t / BURST);
        }
        sinceBeat += step;
        if (sinceBeat >= period) sinceBeat -= period;
        return s;
    }
}
