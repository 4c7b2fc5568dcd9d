/*
 * Reads the system property ro.product.marketname and turns a null result into the empty string,
 * so callers never get null.
 */
package device;

import android.os.Build;

import app.compat.SystemUtils;

/**
 * Facts about the device the details panel shows.
 */
public class DeviceInfo {
    /**
     * The name the device is sold under, or the empty string where the system gives none.
     */
    public static String getMarketName() {
        String name = SystemUtils.getSystemProperty("ro.product.marketname");
        return name != null ? name : "";
    }
}
