package com.meicam.sdk;

/**
 * Stands in for the Meicam video SDK's NvsVolume (a left and right gain), which can't be had here.
 */
public class NvsVolume {
    public float leftVolume;
    public float rightVolume;

    public NvsVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }
}
