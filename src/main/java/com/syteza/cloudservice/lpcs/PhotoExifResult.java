/*
 * Typed result for tag 3 carrying photo metadata: a time, dimensions and byte size as numbers, and
 * camera make, model, file type, focal length, shutter speed, f-number, ISO and location as
 * strings. fromBase copies the status fields and reads each value from the JSON in extra under a
 * key equal to its field name; buildExtra writes the same twelve keys, so adding a field means
 * updating both methods.
 */
package com.syteza.cloudservice.lpcs;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoExifResult extends CloudResult {

    private long photoTime;

    private String make;

    private String model;

    private int width;

    private int height;

    private long size;

    private String detectedFileTypeName;

    private String focalLength;

    private String shutterSpeedValue;

    private String fNumber;

    private String isoSpeedRatings;

    private String location;

    public PhotoExifResult() {
        resultType = 3;
    }

    public static PhotoExifResult fromBase(CloudResult base) {
        PhotoExifResult result = new PhotoExifResult();
        result.setSuccess(base.isSuccess());
        result.setErrCode(base.getErrCode());
        result.setErrMsg(base.getErrMsg());
        result.setCached(base.isCached());
        if (base.extra != null) {
            try {
                // On invalid JSON the exception is printed and every field keeps its default; a
                // missing key gives 0 for numbers and an empty string for text.
                JSONObject jo = new JSONObject(base.extra);
                result.photoTime = jo.optLong("photoTime");
                result.make = jo.optString("make");
                result.model = jo.optString("model");
                result.width = jo.optInt("width");
                result.height = jo.optInt("height");
                result.size = jo.optLong("size");
                result.detectedFileTypeName = jo.optString("detectedFileTypeName");
                result.focalLength = jo.optString("focalLength");
                result.shutterSpeedValue = jo.optString("shutterSpeedValue");
                result.fNumber = jo.optString("fNumber");
                result.isoSpeedRatings = jo.optString("isoSpeedRatings");
                result.location = jo.optString("location");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected String buildExtra() {
        // Any null string field is left out of the object because put with a null value removes
        // the key, so it reads back as an empty string rather than null.
        JSONObject jo = new JSONObject();
        try {
            jo.put("photoTime", photoTime);
            jo.put("make", make);
            jo.put("model", model);
            jo.put("width", width);
            jo.put("height", height);
            jo.put("size", size);
            jo.put("detectedFileTypeName", detectedFileTypeName);
            jo.put("focalLength", focalLength);
            jo.put("shutterSpeedValue", shutterSpeedValue);
            jo.put("fNumber", fNumber);
            jo.put("isoSpeedRatings", isoSpeedRatings);
            jo.put("location", location);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
