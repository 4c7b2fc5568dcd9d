/*
 * Typed result for tag 4 whose JSON payload holds long count and size, int outdate and string uri;
 * the fields are package-private, and fromBase and buildExtra must use the same four keys for the
 * payload to survive a parcel round trip.
 */
package com.syteza.cloudservice.lpcs;

import org.json.JSONException;
import org.json.JSONObject;

public class OutdatedSizeResult extends CloudResult {

    public OutdatedSizeResult() {
        resultType = 4;
    }

    long count;

    long size;

    int outdate;

    String uri;

    static OutdatedSizeResult fromBase(CloudResult base) {
        OutdatedSizeResult result = new OutdatedSizeResult();
        result.setSuccess(base.isSuccess());
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        result.setCached(base.isCached());

        if (base.extra != null) {
            try {
                // A parse error is printed and leaves all four fields at their defaults; absent
                // keys read as 0 or an empty string.
                JSONObject jo = new JSONObject(base.extra);
                result.count = jo.optLong("count");
                result.size = jo.optLong("size");
                result.outdate = jo.optInt("outdate");
                result.uri = jo.optString("uri");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected String buildExtra() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("count", count);
            jo.put("size", size);
            jo.put("outdate", outdate);
            // A null uri drops the key from the object.
            jo.put("uri", uri);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
