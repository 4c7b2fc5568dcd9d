/*
 * Wraps one list of strings, which is read and written through getSupportStickers and
 * setSupportStickers and is null until set.
 */
package com.motorola.cn.gallery.filtershow.stickers.config;

import java.util.List;

public class SupportStickerList {

    private List<String> stickerLists;

    public List<String> getSupportStickers() {
        return stickerLists;
    }

    public void setSupportStickers(List<String> list) {
        stickerLists = list;
    }

}
