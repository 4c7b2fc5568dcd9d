package com.motorola.cn.gallery.ui;

import android.location.Address;
import android.text.TextUtils;

/**
 * Writes an address as one line for the details panel: its address lines, or else its parts from
 * the most local up.
 */
public class AddressFormatter {
    public static String format(Address address) {
        StringBuilder sb = new StringBuilder();
        // Address lines win whenever there is one; getMaxAddressLineIndex is -1 when there are
        // none.
        if (address.getMaxAddressLineIndex() >= 0) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                append(sb, address.getAddressLine(i));
            }
            return sb.toString();
        }
        append(sb, address.getFeatureName());
        append(sb, address.getThoroughfare());
        append(sb, address.getSubLocality());
        append(sb, address.getLocality());
        append(sb, address.getAdminArea());
        append(sb, address.getCountryName());
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        // Empty parts are skipped, and so is a part already found anywhere in the text: "Spring"
        // is dropped once "Springfield" is there.
        if (TextUtils.isEmpty(part) || sb.indexOf(part) >= 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(", ");
        }
        sb.append(part);
    }
}
