// Stand-in for AndroidX activity's OnBackPressedDispatcher.Api33Impl, under its minified name:
// the platform back-callback calls of API 33.
package app.belverix;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import kotlin.jvm.functions.Function0;

public final class r_2 {
    public static final r_2 a = new r_2();

    private r_2() {
    }

    // createOnBackInvokedCallback
    public final OnBackInvokedCallback a(Function0<?> onBackInvoked) {
        return () -> onBackInvoked.invoke();
    }

    // registerOnBackInvokedCallback
    public final void b(Object dispatcher, int priority, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(priority, (OnBackInvokedCallback) callback);
    }

    // unregisterOnBackInvokedCallback
    public final void c(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }
}
