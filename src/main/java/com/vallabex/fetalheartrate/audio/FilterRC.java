/*
 * Integer one-pole smoother: state is kept times 64 and moves 1/K toward each input.
 */
package com.vallabex.fetalheartrate.audio;

public class FilterRC {

    long m_yn_1;

    long Filter_RC(long In, int K) {
        m_yn_1 = ((K - 1) * m_yn_1 + In * 64) / K;
        return (m_yn_1 >> 6);
    }
}
