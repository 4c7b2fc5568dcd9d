package cache;

import android.content.Context;

/**
 * The app's session with the cloud album service, made on first use and released when the app
 * lets go of its cloud resources. It holds the app context until then.
 */
public class CloudSession {
    private Context context;

    public CloudSession(Context context) {
        this.context = context;
    }

    public void release() {
        // Dropping the reference means the session no longer keeps the context alive.
        this.context = null;
    }
}
