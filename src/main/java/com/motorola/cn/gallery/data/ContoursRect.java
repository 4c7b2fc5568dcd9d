/*
 * Holds the geometry of one contour result: an inscribed rectangle and a bounding rectangle, each
 * stored as an integer origin plus width and height, together with an image size and a float
 * ratio. It is a plain mutable value object that computes and checks nothing. Every getter returns
 * exactly what the constructor or the last setter stored. Keeping the two rectangles consistent
 * with each other and with the image size is left to callers.
 */
package com.motorola.cn.gallery.data;

public class ContoursRect {
    /**
     * Image width and height are not constructor parameters, so they stay 0 until setImageWidth
     * and setImageHeight are called.
     */
    private int imageWidth;
    private int imageHeight;
    private int inscribedRectLeftX;
    private int inscribedRectLeftY;
    private int inscribedRectWidth;
    private int inscribedRectHeight;
    private int boundingRectX;
    private int boundingRectY;
    private int boundingRectWidth;
    private int boundingRectHeight;
    /**
     * Likewise, this stays 0.0f until setOriImageRatio is called.
     */
    private float oriImageRatio;

    /**
     * Takes only the two rectangles, inscribed first and bounding second, each given as x, y,
     * width and height.
     */
    public ContoursRect(int inscribedRectLeftX, int inscribedRectLeftY, int inscribedRectWidth, int inscribedRectHeight, int boundingRectX, int boundingRectY, int boundingRectWidth, int boundingRectHeight) {
        this.inscribedRectLeftX = inscribedRectLeftX;
        this.inscribedRectLeftY = inscribedRectLeftY;
        this.inscribedRectWidth = inscribedRectWidth;
        this.inscribedRectHeight = inscribedRectHeight;
        this.boundingRectX = boundingRectX;
        this.boundingRectY = boundingRectY;
        this.boundingRectWidth = boundingRectWidth;
        this.boundingRectHeight = boundingRectHeight;
    }

    /**
     * getLeftX and getLeftY return the inscribed rectangle's origin, not the bounding rectangle's.
     */
    public int getLeftX() {
        return inscribedRectLeftX;
    }

    public int getLeftY() {
        return inscribedRectLeftY;
    }

    public int getInscribedRectWidth() {
        return inscribedRectWidth;
    }

    public int getInscribedRectHeight() {
        return inscribedRectHeight;
    }

    public int getBoundingRectX() {
        return boundingRectX;
    }

    public int getBoundingRectY() {
        return boundingRectY;
    }

    public int getBoundingRectWidth() {
        return boundingRectWidth;
    }

    public int getBoundingRectHeight() {
        return boundingRectHeight;
    }

    public float getOriImageRatio() {
        return oriImageRatio;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageWidth(int width) {
        imageWidth = width;
    }

    public void setImageHeight(int height) {
        imageHeight = height;
    }

    public void setInscribedRectLeftX(int leftX) {
        inscribedRectLeftX = leftX;
    }

    public void setInscribedRectLeftY(int leftY) {
        inscribedRectLeftY = leftY;
    }

    public void setInscribedRectWidth(int width) {
        inscribedRectWidth = width ;
    }

    public void setInscribedRectHeight(int height) {
        inscribedRectHeight = height;
    }

    public void setBoundingRectX(int x) {
        boundingRectX = x;
    }

    public void setBoundingRectY(int y) {
        boundingRectY = y;
    }

    public void setBoundingRectWidth(int width) {
        boundingRectWidth = width;
    }

    public void setBoundingRectHeight(int height) {
        boundingRectHeight = height;
    }

    public void setOriImageRatio(float ratio) {
        oriImageRatio = ratio;
    }
}
