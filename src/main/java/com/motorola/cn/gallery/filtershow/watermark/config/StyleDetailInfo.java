/*
 * Holds one style entry as a plain mutable object: string id and name, a thumbnail string with its
 * companion Md5 string, an int effect type and a list of detail strings. Each field is reached
 * only through its own getter and setter, with no validation.
 */
package com.motorola.cn.gallery.filtershow.watermark.config;

import java.util.List;

public class StyleDetailInfo {
    private String categoryId;
    private String categoryName;
    private String effectThumbnail;
    private String effectThumbnailMd5;
    private int effectType;
    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * a change made through either side shows up in this object. Null stays null.
     */
    private List<String> infoDetail;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getEffectThumbnail() {
        return effectThumbnail;
    }

    public void setEffectThumbnail(String effectThumbnail) {
        this.effectThumbnail = effectThumbnail;
    }

    public String getEffectThumbnailMd5() {
        return effectThumbnailMd5;
    }

    public void setEffectThumbnailMd5(String effectThumbnailMd5) {
        this.effectThumbnailMd5 = effectThumbnailMd5;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public List<String> getInfoDetail() {
        return infoDetail;
    }

    public void setInfoDetail(List<String> infoDetail) {
        this.infoDetail = infoDetail;
    }
}
