// Stand-in for AndroidX activity's androidx.activity.OnBackPressedDispatcher, as a FragmentManager
// reaches it: a back press with no callback registered goes to the fallback, the activity's own.
package androidx.activity;

public final class OnBackPressedDispatcher {
    private final Runnable fallbackOnBackPressed;

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        this.fallbackOnBackPressed = fallbackOnBackPressed;
    }

    public void onBackPressed() {
        fallbackOnBackPressed.run();
    }
}
