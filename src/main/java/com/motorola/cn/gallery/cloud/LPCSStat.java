/*
 * States of the cloud service connection and sync. value maps a stored ordinal back to its
 * constant.
 */
package com.motorola.cn.gallery.cloud;

public enum LPCSStat {

    STATE_INIT,
    STATE_LOGINED,
    STATE_AUTO_SYNC_CLOSE,
    STATE_SYNCING,
    STATE_NO_SPACE,
    STATE_NET_BROKEN,
    STATE_SECURITY;

    /**
     * Any unmatched integer, including 0 and values out of range, yields STATE_INIT. For example,
     * value(5) gives STATE_NET_BROKEN.
     */
    public static LPCSStat value(int i) {
        if (i == STATE_SECURITY.ordinal()) {
            return STATE_SECURITY;
        }

        if (i == STATE_NET_BROKEN.ordinal()) {
            return STATE_NET_BROKEN;
        }

        if (i == STATE_LOGINED.ordinal()) {
            return STATE_LOGINED;
        }

        if (i == STATE_AUTO_SYNC_CLOSE.ordinal()) {
            return STATE_AUTO_SYNC_CLOSE;
        }

        if (i == STATE_SYNCING.ordinal()) {
            return STATE_SYNCING;
        }

        if (i == STATE_NO_SPACE.ordinal()) {
            return STATE_NO_SPACE;
        }

        return STATE_INIT;
    }
}
