/*
 * Typed result for tag 2 with the same JSON layout as the tag 5 result, a count and a uri,
 * differing only in its tag and in fromBase being package-private, reachable through
 * toTypedResult.
 */
package com.syteza.cloudservice.lpcs;

import org.json.JSONException;
import org.json.JSONObject;

public class UriCountResult extends CloudResult {

    public UriCountResult() {
        resultType = 2;
    }

    private int count;

    private String uri;

    static UriCountResult fromBase(CloudResult base) {
        UriCountResult result = new UriCountResult();
        result.setSuccess(base.isSuccess());
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        result.setCached(base.isCached());

        if (base.extra != null) {
            try {
                // Parse failures are printed and leave count 0 and uri null; missing keys give 0
                // or an empty string.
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
            jo.put("uri", uri);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
