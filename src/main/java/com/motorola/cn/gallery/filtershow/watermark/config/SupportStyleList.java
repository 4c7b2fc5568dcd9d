/*
 * Holds two string lists, one named for borders and one for watermarks. The setters keep the
 * caller's list reference and the getters return it, so both lists stay null until set.
 */
package com.motorola.cn.gallery.filtershow.watermark.config;

import java.util.List;

public class SupportStyleList {
    private List<String> borderList;
    private List<String> watermarkList;

    public List<String> getBorderList() {
        return borderList;
    }

    public List<String> getWatermarkList() {
        return watermarkList;
    }

    public void setBorderList(List<String> borderList) {
        this.borderList = borderList;
    }

    public void setWatermarkList(List<String> watermarkList) {
        this.watermarkList = watermarkList;
    }
}
