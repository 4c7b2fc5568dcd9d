package com.motorola.cn.gallery.ui;

import android.content.Context;

import com.motorola.cn.gallery.R;

/**
 * The second question asked before deleting items that also have copies in the cloud, for the
 * delete type chosen: 0 deletes on the device and in the cloud, 1 on the device only, 2 in the
 * cloud only.
 */
public class DeleteTypeHint {
    private final Context context;

    public DeleteTypeHint(Context context) {
        this.context = context;
    }

    public String getConfirmMessage(int deleteType) {
        switch (deleteType) {
            case 0:
                return context.getString(R.string.label_delete_from_this_device_and_the_cloud);
            case 2:
                return context.getString(R.string.label_delete_from_the_cloud_only);
            // Any type other than 0 and 2, 1 included, gets the device-only message.
            default:
                return context.getString(R.string.label_delete_from_this_device_only);
        }
    }
}
