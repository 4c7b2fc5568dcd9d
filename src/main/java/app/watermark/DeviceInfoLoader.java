/*
 * Picks the frame logo pictures for the running phone. The constructor reads a raw JSON resource
 * as text and parses it into an object. It then scans the "devices" array for the first entry
 * whose "device" equals this phone's display product name or Build.DEVICE. That entry's black and
 * white picture paths are kept for the two getters. Every failure along the way is logged and
 * leaves both paths null, so callers must expect null.
 */
package app.watermark;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.compat.SystemUtils;

import com.motorola.cn.gallery.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @brief 读取 raw 中的 device_info_pic 文件，解析出当前手机元素的配置信息
 */
public class DeviceInfoLoader {

    private static final String TAG = "a";

    private String blackPicPath;
    private String whitePicPath;
    /**
     * Set by the field initializer, which runs before the constructor body, so the name is ready
     * when loadDevicePics compares against it.
     */
    private String deviceName = SystemUtils.getDisplayProductName();

    public DeviceInfoLoader(Context context) {
        JSONObject devicePicJson = readRawResource(context, R.raw.device_info_pic);
        loadDevicePics(devicePicJson);
    }

    private JSONObject parseJson(String jsonAsString) {
        JSONObject object = new JSONObject();

        // A null string, from a missing or unreadable resource, yields an empty object;
        // loadDevicePics then finds no "devices" array and logs instead of failing.
        if (jsonAsString != null) {
            try {
                object = (JSONObject) new JSONTokener(jsonAsString).nextValue();
            } catch (JSONException e) {
                Log.d(TAG, "failed to parse", e);
            }
        }

        return object;
    }

    private JSONObject readRawResource(Context context, int resid) {
        String jsonStringList = null;
        InputStream is = null;

        try {
            is = context.getResources().openRawResource(resid);
            jsonStringList = readStream(is);

        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "could not find resource", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable ignore) {
            }
        }
        return parseJson(jsonStringList);
    }

    private void loadDevicePics(JSONObject config) {
        try {
            JSONArray deviceConfigList = config.getJSONArray("devices");
            for (int i = 0; i < deviceConfigList.length(); i++) {
                JSONObject deviceConfig = deviceConfigList.getJSONObject(i);

                String device = deviceConfig.getString("device");
                String infoBlackPic = deviceConfig.getString("deviceInfoBlackPic");
                String infoWhitePic = deviceConfig.getString("deviceInfoWhitePic");
                // A match on either name ends the scan, so the first matching entry wins; an empty
                // display name is skipped and only Build.DEVICE is compared. Every entry must hold
                // all three keys: a missing one throws, which ends the loop and leaves later
                // entries unread.
                if ((!TextUtils.isEmpty(deviceName) && deviceName.equals(device))
                        || (Build.DEVICE.equals(device))) {
                    blackPicPath = infoBlackPic;
                    whitePicPath = infoWhitePic;
                    break;
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "No pic for " + deviceName);
        }
    }

    private String readStream(InputStream iStream) {
        String jsonString = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(iStream);
            byte[] buffer = new byte[bufferedInputStream.available()];
            bufferedInputStream.read(buffer);
            jsonString = new String(buffer);
        } catch (IOException e) {
            Log.e(TAG, "could not read file", e);
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return jsonString;
    }

    public String getBlackPicPath() {
        return blackPicPath;
    }

    public String getWhitePicPath() {
        return whitePicPath;
    }
}
