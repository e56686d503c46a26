/*
 * Shifts the frequency content of a sample stream one sample at a time. Each call band-limits the
 * input with two biquad stages. It then mixes the signal and its first difference with a stored
 * cosine and sine period, weighting the difference by an energy ratio. Four more biquad stages
 * clean the result. Every filter, the previous sample and the table position persist in fields, so
 * samples must be fed in order through one instance per stream.
 */
package com.vallabex.fetalheartrate.audio;

public class CIncFre {
    /**
     * Each table holds one period of a wave scaled to about ±100, and the Len field gives that
     * period in samples; each cosine table starts a quarter period ahead of its sine.
     */
    final int c_sin250HzLen = 32;
    final int[] c_sin250Hz = {0, 20, 38, 56, 71, 83, 92, 98, 100, 98, 92, 83, 71, 56, 38, 20, 0, -19, -37, -55, -70, -82, -91, -97, -99, -97, -91, -82, -70, -55, -37, -19};
    final int[] c_cos250Hz = {100, 98, 92, 83, 71, 56, 38, 20, 0, -19, -37, -55, -70, -82, -91, -97, -99, -97, -91, -82, -70, -55, -37, -19, 0, 20, 38, 56, 71, 83, 92, 98};

    final int c_sin200HzLen = 40;
    final int[] c_sin200Hz = {0, 16, 31, 45, 59, 71, 81, 89, 95, 99, 100, 99, 95, 89, 81, 71, 59, 45, 31, 16, 0, -15, -30, -44, -58, -70, -80, -88, -94, -98, -99, -98, -94, -88, -80, -70, -58, -44, -30, -15};
    final int[] c_cos200Hz = {100, 99, 95, 89, 81, 71, 59, 45, 31, 16, 0, -15, -30, -44, -58, -70, -80, -88, -94, -98, -99, -98, -94, -88, -80, -70, -58, -44, -30, -15, 0, 16, 31, 45, 59, 71, 81, 89, 95, 99};

    final int c_sin100HzLen = 80;
    final int[] c_sin100Hz = {0, 8, 16, 23, 31, 38, 45, 52, 59, 65, 71, 76, 81, 85, 89, 92, 95, 97, 99, 100, 100, 100, 99, 97, 95, 92, 89, 85, 81, 76, 71, 65, 59, 52, 45, 38, 31, 23, 16, 8, 0, -7, -15, -22, -30, -37, -44, -51, -58, -64, -70, -75, -80, -84, -88, -91, -94, -96, -98, -99, -99, -99, -98, -96, -94, -91, -88, -84, -80, -75, -70, -64, -58, -51, -44, -37, -30, -22, -15, -7};
    final int[] c_cos100Hz = {100, 100, 99, 97, 95, 92, 89, 85, 81, 76, 71, 65, 59, 52, 45, 38, 31, 23, 16, 8, 0, -7, -15, -22, -30, -37, -44, -51, -58, -64, -70, -75, -80, -84, -88, -91, -94, -96, -98, -99, -99, -99, -98, -96, -94, -91, -88, -84, -80, -75, -70, -64, -58, -51, -44, -37, -30, -22, -15, -7, 0, 8, 16, 23, 31, 38, 45, 52, 59, 65, 71, 76, 81, 85, 89, 92, 95, 97, 99, 100};

    final int c_sin160HzLen = 50;
    final int[] c_sin160Hz = {0, 13, 25, 37, 48, 59, 68, 77, 84, 90, 95, 98, 100, 100, 98, 95, 90, 84, 77, 68, 59, 48, 37, 25, 13, 0, -12, -24, -36, -47, -58, -67, -76, -83, -89, -94, -97, -99, -99, -97, -94, -89, -83, -76, -67, -58, -47, -36, -24, -12};
    final int[] c_cos160Hz = {100, 99, 97, 93, 88, 81, 73, 64, 54, 43, 31, 19, 6, -5, -18, -30, -42, -53, -63, -72, -80, -87, -92, -96, -98, -99, -98, -96, -92, -87, -80, -72, -63, -53, -42, -30, -18, -5, 6, 19, 31, 43, 54, 64, 73, 81, 88, 93, 97, 99};

    /**
     * Each stage owns its own delay state, so one Filter or FilterRC object cannot serve two
     * positions in the chain.
     */
    FilterRC m_FilterRC1 = new FilterRC();
    FilterRC m_FilterRC2 = new FilterRC();
    Filter m_LP1 = new Filter();
    Filter m_LP2 = new Filter();
    Filter m_HP1 = new Filter();
    Filter m_HP2 = new Filter();
    Filter m_LP3 = new Filter();
    Filter m_LP4 = new Filter();
    /**
     * Read position in the 40-sample tables, carried across calls.
     */
    int m_sinIndex = 0;
    int m_PrevData = 0;

    int GetIncFreData(int x) {
        int fData = 0;
        long m_CurData = 0, Energy = 0, diffEnergy = 0;
        int diffData = 0;

        int[] c_sinxHz, c_cosxHz;
        c_sinxHz = c_sin200Hz;
        c_cosxHz = c_cos200Hz;

        // Band-pass filtering of the input sample
        fData = m_LP1.IIR(x, 1, 1.6211051019839544, 1, -1.6091696155218682, 0.6843600084440126, 0.3638852144961944);
        fData = m_LP2.IIR(fData, 1, 0.5035676039664102, 1, -1.5952609405405929, 0.8673611728812342, 0.005527470123991093);

        // Smoothed absolute level with a 1/20 step; the ratio of this to the difference level
        // below scales the difference term toward the signal's own size.
        Energy = m_FilterRC1.Filter_RC(Math.abs(fData), 20);        // Calculate the energy of the band data
        // First difference of the band-limited signal; on the first call the previous value is 0.
        diffData = fData - m_PrevData;
        m_PrevData = fData;
        // In the mix below, diffEnergy+1 keeps the divisor nonzero when the signal is flat.
        // Example at index 1 (sin 16, cos 99), fData 1000, diffData 200, Energy 800, diffEnergy
        // 199: 200*16*800/200 = 12800, plus 1000*99 = 99000, gives 111800, and integer division by
        // 50 yields 2236.
        diffEnergy = m_FilterRC2.Filter_RC(Math.abs(diffData), 20);

        // Mix with the 200Hz sine/cosine tables to shift the frequency
        m_CurData = (diffData * c_sinxHz[m_sinIndex] * Energy / (diffEnergy + 1) + fData * c_cosxHz[m_sinIndex]) / 50;

        // Wraps after 40 samples so the table is read as one continuous periodic wave.
        m_sinIndex++;
        if (m_sinIndex >= c_sin200HzLen) {
            m_sinIndex = 0;
        }

        // Band-pass filtering of the shifted signal
        fData = m_HP1.IIR((int) m_CurData, 1, -1.9995336963596793, 1, -1.4313771645138322, 0.5782685806923771, 13.187097122983916);
        fData = m_HP2.IIR(fData, 1, -1.9973377401587702, 1, -1.8836326269853352, 0.9378185302771723, 0.04861992490143072);
        fData = m_LP3.IIR(fData, 1, 1.7694923326656429, 1, -1.4900669367399515, 0.611215194401719, 0.5632192550604516);
        fData = m_LP4.IIR(fData, 1, 0.9644575639481622, 1, -1.4020481002637262, 0.8376658830930368, 0.00747338191749293);

        return fData;


    }
}
