package com.mm.buss.talk;

/**
 * An audio encoding the talk supports: encode type, sample rate (Hz) and sample depth (bits).
 */
public class AudioFormat {
    public int encodeType;
    public int sampleRate;
    public int sampleDepth;

    public AudioFormat(int encodeType, int sampleRate, int sampleDepth) {
        this.encodeType = encodeType;
        this.sampleRate = sampleRate;
        this.sampleDepth = sampleDepth;
    }
}
