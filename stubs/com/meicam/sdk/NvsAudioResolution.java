package com.meicam.sdk;

/**
 * Stands in for the Meicam video SDK's NvsAudioResolution (a timeline's audio format), which can't
 * be had here.
 */
public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
