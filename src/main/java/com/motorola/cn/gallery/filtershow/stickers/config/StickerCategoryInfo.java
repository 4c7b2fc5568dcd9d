/*
 * Plain data holder for one sticker category: strings for the category and its thumbnail, an
 * integer version, and the list of StickerBean entries in that category.
 */
package com.motorola.cn.gallery.filtershow.stickers.config;

import java.util.List;

public class StickerCategoryInfo {
    private String categoryId;
    private String categoryName;
    private String categoryThumbnail;
    private String thumbnailMd5;
    /**
     * Stays 0 until setVersion is called.
     */
    private int version;
    private List<StickerBean> stickers;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryThumbnail() {
        return categoryThumbnail;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it also show up here; it is null
     * until setStickers is called.
     */
    public List<StickerBean> getStickers() {
        return stickers;
    }

    public String getThumbnailMd5() {
        return thumbnailMd5;
    }

    public int getVersion() {
        return version;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryThumbnail(String categoryThumbnail) {
        this.categoryThumbnail = categoryThumbnail;
    }

    /**
     * Keeps the caller's list reference instead of copying it.
     */
    public void setStickers(List<StickerBean> stickers) {
        this.stickers = stickers;
    }

    public void setThumbnailMd5(String thumbnailMd5) {
        this.thumbnailMd5 = thumbnailMd5;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
