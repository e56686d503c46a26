/*
 * Declares static native entry points whose bodies live in a native library; that library has to
 * be loaded before any of them is called, or the call fails.
 */
package com.elnetia;

public class JNI {

    public static native int CalcFHR(short[] In, short[] Out);
    public static native int CalcFHRPer500ms(short[] In);
    public static native int DecodeBLE(byte[] InBytes, short[] OutShorts, int SendCount);
    public static native void ResetDecode();
    public static native int GetSigQua();
    public static native int GetSelSigQua();
    public static native int GetLinkCount();
    public static native int GetLossCount();
}
