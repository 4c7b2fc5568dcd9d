/*
 * Exposes two integers: the display rotation and a compensation value.
 */
package com.motorola.cn.gallery.ui;

public interface ScreenRotation {

    int getDisplayRotation();

    int getCompensation();
}
