// Stand-in for AndroidX core's androidx.core.content.ContextCompat: the framework Context calls it
// wraps.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.concurrent.Executor;

public class ContextCompat {
    private ContextCompat() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    /**
     * Unlike the library, this always calls Context.getMainExecutor, so it needs API 28 or later
     * and has no Handler fallback.
     */
    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }

    // PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}
