package com.meicam.sdk;

/**
 * Stands in for the Meicam video SDK's NvsVideoResolution (a timeline's picture size), which can't
 * be had here.
 */
public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
