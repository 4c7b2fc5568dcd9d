/*
 * Holds the layout and styling values for one border style as a plain mutable object. These values
 * are picture strings with companion Md5 strings, a width-to-height ratio, the alpha and box of
 * three info blocks (with size, color and bold settings for two of them), logo edges, visibility
 * flags and border thicknesses. Each field is private and reached only through its own getter and
 * setter. Nothing here computes, validates or converts a value, and the order of setter calls does
 * not change the result. A fresh instance holds zero, false or null in every field until its
 * setters run.
 */
package com.motorola.cn.gallery.filtershow.watermark.config;

/**
 * Declares no constructor, equals or hashCode. An instance is filled only through its setters, and
 * two instances holding the same values are still unequal under equals.
 */
public class BorderUnitConfig {
    /**
     * Zero is left in place when setStyleId is never called, so an unset style cannot be told
     * apart from a style whose id is really zero.
     */
    private int styleId;
    /**
     * The picture fields hold plain strings. Nothing in this class loads, resolves or checks them,
     * and the Md5 strings below are never compared against them here.
     */
    private String whiteBorderPic;
    private String blackBorderPic;
    private String whiteBorderPicMd5;
    private String blackBorderPicMd5;
    /**
     * Read by getWHRatio and written by setWHRatio. It is zero until set, and no check here keeps
     * it positive or ties it to the border sizes.
     */
    private float wHRatio;
    /**
     * Alpha values are ints with no clamping, so any value the caller sets, including a negative
     * one or one above 255, comes back unchanged.
     */
    private int capTimeAlpha;
    private int captureTimeSize;
    /**
     * Each capture block carries two color strings named for the black and white border variants.
     * They stay unparsed strings and are null until set.
     */
    private String capTimeBlackBorderColor;
    private String capTimeWhiteBorderColor;
    /**
     * The capture time box is four independent floats. Nothing enforces a relation such as the box
     * fitting inside the picture, and the same pattern repeats for the capture info and device
     * info boxes.
     */
    private float captureTimePosX;
    private float captureTimePosY;
    private float captureTimeWidth;
    private float captureTimeHeight;
    private int captureInfoAlpha;
    private int captureInfoSize;
    private String capInfoBlackBorderColor;
    private String capInfoWhiteBorderColor;
    private float captureInfoPosX;
    private float captureInfoPosY;
    private float captureInfoWidth;
    private float captureInfoHeight;
    /**
     * Device info has an alpha and a box but, unlike the two capture blocks, no size, color or
     * bold field in this class.
     */
    private int deviceInfoAlpha;
    private float deviceInfoPosX;
    private float deviceInfoPosY;
    private float deviceInfoWidth;
    private float deviceInfoHeight;
    /**
     * The four logo edges are stored separately. Nothing keeps left below right or top below
     * bottom, so an inverted or empty box is accepted as given.
     */
    private float logoLeft;
    private float logoRight;
    private float logoBottom;
    private float logoTop;
    /**
     * The visibility flags default to false. A config built without calling these setters
     * therefore reports every info block and the logo as hidden.
     */
    private boolean showCaptureInfo;
    private boolean showCaptureTime;
    private boolean showDeviceInfo;
    private boolean showLogo;
    /**
     * Read through isIsOutBorder and written through setIsOutBorder; both accessor names keep the
     * field's own is prefix.
     */
    private boolean isOutBorder;
    private boolean captureInfoBold;
    private boolean captureTimeBold;
    /**
     * Inner frame length and margin are floats with no range check, and zero is their unset value.
     */
    private float innerFrameLen;
    private float innerMargin;

    /**
     * The four border thicknesses are set independently of each other and of wHRatio. This class
     * never derives one of them from another.
     */
    private float leftBorderWidth;
    private float rightBorderWidth;
    private float topBorderHeight;
    private float bottomBorderHeight;
    private int styleThumTextSize;
    /**
     * A float ratio with no bounds check; it stays zero until setStyleThumDeviceInfoRatio is
     * called.
     */
    private float styleThumDeviceInfoRatio;

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        // Stores the argument without any check. Every setter in this class works the same way, so
        // any range or format rule must be kept by the caller.
        this.styleId = styleId;
    }

    public String getWhiteBorderPic() {
        return whiteBorderPic;
    }

    public void setWhiteBorderPic(String whiteBorderPic) {
        this.whiteBorderPic = whiteBorderPic;
    }

    public String getBlackBorderPic() {
        return blackBorderPic;
    }

    public void setBlackBorderPic(String blackBorderPic) {
        this.blackBorderPic = blackBorderPic;
    }

    public String getWhiteBorderPicMd5() {
        return whiteBorderPicMd5;
    }

    public void setWhiteBorderPicMd5(String whiteBorderPicMd5) {
        this.whiteBorderPicMd5 = whiteBorderPicMd5;
    }

    public String getBlackBorderPicMd5() {
        return blackBorderPicMd5;
    }

    public void setBlackBorderPicMd5(String blackBorderPicMd5) {
        this.blackBorderPicMd5 = blackBorderPicMd5;
    }

    /**
     * Returns the ratio exactly as last stored; it is not recomputed from the border widths or
     * heights.
     */
    public float getWHRatio() {
        return wHRatio;
    }

    public void setWHRatio(float wHRatio) {
        this.wHRatio = wHRatio;
    }

    public int getCapTimeAlpha() {
        return capTimeAlpha;
    }

    public void setCapTimeAlpha(int capTimeAlpha) {
        this.capTimeAlpha = capTimeAlpha;
    }

    public int getCaptureTimeSize() {
        return captureTimeSize;
    }

    public void setCaptureTimeSize(int captureTimeSize) {
        this.captureTimeSize = captureTimeSize;
    }

    /**
     * Returns the stored string reference, which is null when its setter was never called or was
     * passed null.
     */
    public String getCapTimeBlackBorderColor() {
        return capTimeBlackBorderColor;
    }

    public void setCapTimeBlackBorderColor(String capTimeBlackBorderColor) {
        this.capTimeBlackBorderColor = capTimeBlackBorderColor;
    }

    public String getCapTimeWhiteBorderColor() {
        return capTimeWhiteBorderColor;
    }

    public void setCapTimeWhiteBorderColor(String capTimeWhiteBorderColor) {
        this.capTimeWhiteBorderColor = capTimeWhiteBorderColor;
    }

    public float getCaptureTimePosX() {
        return captureTimePosX;
    }

    public void setCaptureTimePosX(float captureTimePosX) {
        this.captureTimePosX = captureTimePosX;
    }

    public float getCaptureTimePosY() {
        return captureTimePosY;
    }

    public void setCaptureTimePosY(float captureTimePosY) {
        this.captureTimePosY = captureTimePosY;
    }

    public float getCaptureTimeWidth() {
        return captureTimeWidth;
    }

    public void setCaptureTimeWidth(float captureTimeWidth) {
        this.captureTimeWidth = captureTimeWidth;
    }

    public float getCaptureTimeHeight() {
        return captureTimeHeight;
    }

    public void setCaptureTimeHeight(float captureTimeHeight) {
        this.captureTimeHeight = captureTimeHeight;
    }

    public int getCaptureInfoAlpha() {
        return captureInfoAlpha;
    }

    public void setCaptureInfoAlpha(int captureInfoAlpha) {
        this.captureInfoAlpha = captureInfoAlpha;
    }

    public int getCaptureInfoSize() {
        return captureInfoSize;
    }

    public void setCaptureInfoSize(int captureInfoSize) {
        this.captureInfoSize = captureInfoSize;
    }

    public String getCapInfoBlackBorderColor() {
        return capInfoBlackBorderColor;
    }

    public void setCapInfoBlackBorderColor(String capInfoBlackBorderColor) {
        this.capInfoBlackBorderColor = capInfoBlackBorderColor;
    }

    public String getCapInfoWhiteBorderColor() {
        return capInfoWhiteBorderColor;
    }

    public void setCapInfoWhiteBorderColor(String capInfoWhiteBorderColor) {
        this.capInfoWhiteBorderColor = capInfoWhiteBorderColor;
    }

    public float getCaptureInfoPosX() {
        return captureInfoPosX;
    }

    public void setCaptureInfoPosX(float captureInfoPosX) {
        this.captureInfoPosX = captureInfoPosX;
    }

    public float getCaptureInfoPosY() {
        return captureInfoPosY;
    }

    public void setCaptureInfoPosY(float captureInfoPosY) {
        this.captureInfoPosY = captureInfoPosY;
    }

    public float getCaptureInfoWidth() {
        return captureInfoWidth;
    }

    public void setCaptureInfoWidth(float captureInfoWidth) {
        this.captureInfoWidth = captureInfoWidth;
    }

    public float getCaptureInfoHeight() {
        return captureInfoHeight;
    }

    public void setCaptureInfoHeight(float captureInfoHeight) {
        this.captureInfoHeight = captureInfoHeight;
    }

    public int getDeviceInfoAlpha() {
        return deviceInfoAlpha;
    }

    public void setDeviceInfoAlpha(int deviceInfoAlpha) {
        this.deviceInfoAlpha = deviceInfoAlpha;
    }

    public float getDeviceInfoPosX() {
        return deviceInfoPosX;
    }

    public void setDeviceInfoPosX(float deviceInfoPosX) {
        this.deviceInfoPosX = deviceInfoPosX;
    }

    public float getDeviceInfoPosY() {
        return deviceInfoPosY;
    }

    public void setDeviceInfoPosY(float deviceInfoPosY) {
        this.deviceInfoPosY = deviceInfoPosY;
    }

    public float getDeviceInfoWidth() {
        return deviceInfoWidth;
    }

    public void setDeviceInfoWidth(float deviceInfoWidth) {
        this.deviceInfoWidth = deviceInfoWidth;
    }

    public float getDeviceInfoHeight() {
        return deviceInfoHeight;
    }

    public void setDeviceInfoHeight(float deviceInfoHeight) {
        this.deviceInfoHeight = deviceInfoHeight;
    }

    public float getLogoLeft() {
        return logoLeft;
    }

    public void setLogoLeft(float logoLeft) {
        this.logoLeft = logoLeft;
    }

    public float getLogoRight() {
        return logoRight;
    }

    public void setLogoRight(float logoRight) {
        this.logoRight = logoRight;
    }

    public float getLogoBottom() {
        return logoBottom;
    }

    public void setLogoBottom(float logoBottom) {
        this.logoBottom = logoBottom;
    }

    public float getLogoTop() {
        return logoTop;
    }

    public void setLogoTop(float logoTop) {
        this.logoTop = logoTop;
    }

    public boolean isShowCaptureInfo() {
        return showCaptureInfo;
    }

    public void setShowCaptureInfo(boolean showCaptureInfo) {
        this.showCaptureInfo = showCaptureInfo;
    }

    public boolean isShowCaptureTime() {
        return showCaptureTime;
    }

    public void setShowCaptureTime(boolean showCaptureTime) {
        this.showCaptureTime = showCaptureTime;
    }

    public boolean isShowDeviceInfo() {
        return showDeviceInfo;
    }

    public void setShowDeviceInfo(boolean showDeviceInfo) {
        this.showDeviceInfo = showDeviceInfo;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    /**
     * Reports the flag exactly as stored by setIsOutBorder, and false when that setter never ran.
     */
    public boolean isIsOutBorder() {
        return isOutBorder;
    }

    public void setIsOutBorder(boolean isOutBorder) {
        this.isOutBorder = isOutBorder;
    }

    public boolean isCaptureInfoBold() {
        return captureInfoBold;
    }

    public void setCaptureInfoBold(boolean captureInfoBold) {
        this.captureInfoBold = captureInfoBold;
    }

    public boolean isCaptureTimeBold() {
        return captureTimeBold;
    }

    public void setCaptureTimeBold(boolean captureTimeBold) {
        this.captureTimeBold = captureTimeBold;
    }

    public float getInnerFrameLen() {
        return innerFrameLen;
    }

    public void setInnerFrameLen(float innerFrameLen) {
        this.innerFrameLen = innerFrameLen;
    }

    public float getInnerMargin() {
        return innerMargin;
    }

    public void setInnerMargin(float innerMargin) {
        this.innerMargin = innerMargin;
    }

    public float getLeftBorderWidth() {
        return leftBorderWidth;
    }

    public void setLeftBorderWidth(float leftBorderWidth) {
        this.leftBorderWidth = leftBorderWidth;
    }

    public float getRightBorderWidth() {
        return rightBorderWidth;
    }

    public void setRightBorderWidth(float rightBorderWidth) {
        this.rightBorderWidth = rightBorderWidth;
    }

    public float getTopBorderHeight() {
        return topBorderHeight;
    }

    public void setTopBorderHeight(float topBorderHeight) {
        this.topBorderHeight = topBorderHeight;
    }

    public float getBottomBorderHeight() {
        return bottomBorderHeight;
    }

    public void setBottomBorderHeight(float bottomBorderHeight) {
        this.bottomBorderHeight = bottomBorderHeight;
    }

    public int getStyleThumTextSize() {
        return styleThumTextSize;
    }

    /**
     * Writes styleThumTextSize, the field that getStyleThumTextSize returns. No setter named
     * setStyleThumTextSize exists in this class, so code filling that value must call this one.
     */
    public void setStyleThumDeviceTextSize(int styleThumTextSize) {
        this.styleThumTextSize = styleThumTextSize;
    }

    public float getStyleThumDeviceInfoRatio() {
        return styleThumDeviceInfoRatio;
    }

    public void setStyleThumDeviceInfoRatio(float styleThumDeviceInfoRatio) {
        this.styleThumDeviceInfoRatio = styleThumDeviceInfoRatio;
    }

}
