/*
 * Image sizes, from the original down to the smallest thumbnail.
 */
package com.motorola.cn.gallery.cloud;

public enum ThumbnailType {

    ORIGIN,
    LARGER_THUMBNAIL,
    MIDDLE_THUMBNAIL,
    SMALLER_THUMBNAIL
}
