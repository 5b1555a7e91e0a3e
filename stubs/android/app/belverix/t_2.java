// Stand-in for AndroidX activity's OnBackPressedDispatcher.Api34Impl, under its minified name:
// builds the platform's API 34 back-animation callback from four handlers.
package app.belverix;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class t_2 {
    public static final t_2 a = new t_2();

    private t_2() {
    }

    // createOnBackAnimationCallback(onBackStarted, onBackProgressed, onBackInvoked, onBackCancelled)
    public final OnBackInvokedCallback a(Function1<Object, ?> onBackStarted, Function1<Object, ?> onBackProgressed, Function0<?> onBackInvoked, Function0<?> onBackCancelled) {
        return new OnBackAnimationCallback() {
            @Override
            public void onBackStarted(BackEvent backEvent) {
                // The platform BackEvent is passed on unchanged here, whereas the library wraps it
                // in a BackEventCompat before calling the handler.
                onBackStarted.invoke(backEvent);
            }

            @Override
            public void onBackProgressed(BackEvent backEvent) {
                onBackProgressed.invoke(backEvent);
            }

            @Override
            public void onBackInvoked() {
                onBackInvoked.invoke();
            }

            @Override
            public void onBackCancelled() {
                onBackCancelled.invoke();
            }
        };
    }
}
