package com.vallabex.fetalheartrate.audio;

/**
 * MonitorBLEFragment holds one; nothing is called on it.
 */
public class AudioCompress {
}
