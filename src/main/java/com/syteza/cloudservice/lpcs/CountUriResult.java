/*
 * Typed result for tag 5 whose payload is a JSON object with an int count and a string uri;
 * fromBase copies the status fields from a generic result and parses its extra, and buildExtra
 * writes the same keys back.
 */
package com.syteza.cloudservice.lpcs;

import org.json.JSONException;
import org.json.JSONObject;

public class CountUriResult extends CloudResult {
    public CountUriResult() {
        resultType = 5;
    }

    private int count;

    private String uri;

    public static CountUriResult fromBase(CloudResult base) {
        CountUriResult result = new CountUriResult();
        result.setSuccess(base.isSuccess());
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        result.setCached(base.isCached());
        if (base.extra != null) {
            try {
                // Invalid JSON is only printed, leaving count 0 and uri null; a missing key reads
                // as 0 or an empty string.
                JSONObject jo = new JSONObject(base.extra);
                result.count = jo.optInt("count");
                result.uri = jo.optString("uri");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected String buildExtra() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("count", count);
            // A null uri removes the key, so after a round trip it reads back as an empty string.
            jo.put("uri", uri);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
