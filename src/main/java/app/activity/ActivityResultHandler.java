/*
 * Callback interface that receives an activity result's request code, result code and intent.
 */
package app.activity;

import android.content.Intent;

public interface ActivityResultHandler<T> {

    t7.a_2<T> onActivityResult(int code, int resultCode, Intent intent);

}
