/*
 * Typed result for tag 1 carrying two longs, serialized as plain text joined by an ampersand
 * instead of JSON.
 */
package com.syteza.cloudservice.lpcs;

import com.motorola.cn.gallery.cloud.JavaTypeUtils;

public class LongPairResult extends CloudResult {

    public LongPairResult() {
        resultType = 1;
    }

    private long firstValue;

    private long secondValue;

    static LongPairResult fromBase(CloudResult base) {
        LongPairResult lpr = new LongPairResult();
        lpr.setSuccess(base.isSuccess());
        lpr.setErrCode(base.getErrCode());
        lpr.setErrMsg(base.getErrMsg());
        lpr.setCached(base.isCached());
        // Extra is stored as "first&second".
        if (base.extra != null) {
            String[] v = base.extra.split("&");
            // Any other piece count, such as "5&6&7" giving three, leaves both values at 0.
            if (v.length == 2) {
                lpr.firstValue = JavaTypeUtils.convertLong(v[0], 0L);
                lpr.secondValue = JavaTypeUtils.convertLong(v[1], 0L);
            }
        }
        return lpr;
    }

    @Override
    protected String buildExtra() {
        // Example: 5 and 6 give "5&6", which fromBase splits back into the same pair.
        return firstValue + "&" + secondValue;
    }
}
