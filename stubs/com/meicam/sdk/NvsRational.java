package com.meicam.sdk;

/**
 * Stands in for the Meicam video SDK's NvsRational (a fraction: frame rate, pixel aspect ratio),
 * which can't be had here.
 */
public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
