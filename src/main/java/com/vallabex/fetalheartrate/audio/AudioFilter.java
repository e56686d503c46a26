/*
 * Runs 16-bit audio through a 100-tap FIR filter in chunks and keeps the last 100 raw input
 * samples between calls, so each chunk is filtered as if the stream were continuous. Each call
 * first builds a work buffer from the saved history plus the new chunk, both scaled by 0.8 and
 * clamped. It then refreshes the history, convolves, and writes clamped shorts into Out starting
 * at iOutStart.
 */
package com.vallabex.fetalheartrate.audio;

/**
 * 音频滤波
 */

class AudioFilter {

    private final int FIR_N = 100;
    private final int CHUNK_SIZE = 1000;

    /**
     * Raw, unscaled tail of the previous input; it is all zeros before the first call, so early
     * outputs ramp up from silence.
     */
    private final short[] mPrevData = new short[FIR_N];
    /**
     * History followed by the current chunk; length must not exceed CHUNK_SIZE, or filling this
     * buffer runs past its end.
     */
    private final int[] mBuffer = new int[CHUNK_SIZE + FIR_N];

    /**
     * The coefficients are symmetric end to end, so the filter delays every frequency by the same
     * 49.5 samples.
     */
    private static final double[] mh1 = {0.0, 6.60172e-06, 2.24135e-05, 2.58951e-05, -1.31774e-05, -0.000110552,
            -0.000245884, -0.000356538, -0.000355262, -0.000169334, 0.000212976, 0.000710198, 0.00114998, 0.00131519,
            0.00102542, 0.000227702, -0.000940352, -0.00214879, -0.00295136, -0.002928, -0.00185342, 0.000167554,
            0.002657, 0.00484964, 0.00590319, 0.00518245, 0.00252986, -0.00157637, -0.00605399, -0.00946331, -0.0104246,
            -0.00809584, -0.00256215, 0.00500784, 0.0125303, 0.0175013, 0.0177175, 0.0120358, 0.00094827, -0.0132281,
            -0.0266568, -0.0347623, -0.0333272, -0.0196421, 0.0065973, 0.042905, 0.0842762, 0.124093, 0.155475,
            0.172761, 0.172761, 0.155475, 0.124093, 0.0842762, 0.042905, 0.0065973, -0.0196421, -0.0333272, -0.0347623,
            -0.0266568, -0.0132281, 0.00094827, 0.0120358, 0.0177175, 0.0175013, 0.0125303, 0.00500784, -0.00256215,
            -0.00809584, -0.0104246, -0.00946331, -0.00605399, -0.00157637, 0.00252986, 0.00518245, 0.00590319,
            0.00484964, 0.002657, 0.000167554, -0.00185342, -0.002928, -0.00295136, -0.00214879, -0.000940352,
            0.000227702, 0.00102542, 0.00131519, 0.00114998, 0.000710198, 0.000212976, -0.000169334, -0.000355262,
            -0.000356538, -0.000245884, -0.000110552, -1.31774e-05, 2.58951e-05, 2.24135e-05, 6.60172e-06, 0.0};

    public void filter(short[] In, short[] Out, int iOutStart, int length) {
        int i, j;

        for (i = 0; i < FIR_N; i++) {
            mBuffer[i] = ((int) (mPrevData[i] * 0.8));
            if (mBuffer[i] > 32767) {
                mBuffer[i] = 32767;
            } else if (mBuffer[i] < -32767) {
                mBuffer[i] = -32767;
            }
        }

        for (i = FIR_N; i < length + FIR_N; i++) {
            mBuffer[i] = ((int) (In[i - FIR_N] * 0.8));
            if (mBuffer[i] > 32767) {
                mBuffer[i] = 32767;
            } else if (mBuffer[i] < -32767) {
                mBuffer[i] = -32767;
            }
        }

        // Example with length 40: the first 60 history slots take entries 40..99, then the 40 new
        // samples fill slots 60..99, so the history again holds the latest 100 inputs.
        if (length >= FIR_N) {
            System.arraycopy(In, length - FIR_N, mPrevData, 0, FIR_N);
        } else {
            for (i = 0; i < FIR_N - length; i++) {
                mPrevData[i] = mPrevData[i + length];
            }
            System.arraycopy(In, 0, mPrevData, i, length);
        }

        double temp;
        double[] h = mh1;
        for (i = 0; i < length; i++) {
            temp = 0;
            for (j = 0; j < FIR_N; j++) {
                // For output i the window spans buffer slots i+1 through i+100, with h[0] applied
                // to the newest sample, In[i].
                temp += h[j] * mBuffer[i - j + FIR_N];

            }
            // The sum is clamped before the narrowing cast so a large result saturates instead of
            // wrapping.
            if (temp > 32767) {
                temp = 32767;
            } else if (temp < -32767) {
                temp = -32767;
            }
            //output filtered data
            Out[i + iOutStart] = ((short) temp);
        }
    }

}
