/*
 * Plain data holder for one sticker, with string fields that are only read and written through
 * their getters and setters. Nothing is validated, so each field stays null until it is set.
 */
package com.motorola.cn.gallery.filtershow.stickers.config;

public class StickerBean {
    private String categoryId;// 分类id
    private String stickerIcon;//缩略图地址
    /**
     * Stored exactly as given; nothing in this class computes it or checks it against the icon.
     */
    private String stickerIconMd5;
    private String stickerId;
    private String stickerName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getStickerIcon() {
        return stickerIcon;
    }

    public String getStickerIconMd5() {
        return stickerIconMd5;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setStickerIcon(String stickerIcon) {
        this.stickerIcon = stickerIcon;
    }

    public void setStickerIconMd5(String stickerIconMd5) {
        this.stickerIconMd5 = stickerIconMd5;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }
}
