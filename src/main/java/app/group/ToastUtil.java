/*
 * Shows short toasts one at a time: each call cancels the toast held from the previous call before
 * showing a new one, and both overloads share currentToast under the class lock.
 */
package app.group;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast currentToast;

    public static synchronized void showToast(Context context, int resId) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    public static synchronized void showToast(Context context, String text) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        currentToast.show();
    }
}
