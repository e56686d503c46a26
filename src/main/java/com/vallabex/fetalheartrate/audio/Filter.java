/*
 * One biquad section in direct form I: the output combines the current and two previous inputs
 * with the two previous unscaled outputs, and cof scales only the returned value, which is then
 * truncated toward zero.
 */
package com.vallabex.fetalheartrate.audio;

public class Filter {

    double m_xn_1f, m_xn_2f, m_yn_1f, m_yn_2f;

    public Filter() {
        Reset();
    }

    void Reset() {
        m_xn_1f = 0;
        m_xn_2f = 0;
        m_yn_1f = 0;
        m_yn_2f = 0;
    }

    int IIR(int xn, double b0, double b1, double b2, double a1, double a2, double cof) {
        double yn, ynf = xn;
        yn = b0 * ynf - a1 * m_yn_1f + b1 * m_xn_1f - a2 * m_yn_2f + b2 * m_xn_2f;
        m_xn_2f = m_xn_1f;
        m_xn_1f = ynf;
        m_yn_2f = m_yn_1f;
        m_yn_1f = yn;

        ynf = yn * cof;
        return (int) ynf;
    }
}
