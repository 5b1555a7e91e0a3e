/*
 * Routes back presses to the newest enabled callback in an ordered deque, or to a fallback
 * runnable when none is enabled. On API 33 and up, the constructor also builds a platform
 * back-invoked callback: from four handlers on 34 and above, or from one on 33. updateEnabledState
 * recomputes the combined enabled flag after callbacks change and registers or unregisters that
 * platform callback when the flag flips. Registration only happens once invokedDispatcher has been
 * assigned, because updateRegistration does nothing while it is null.
 */
package app.belverix;

import app.belverix.o_2;
import app.belverix.p_2;
import app.belverix.r_2;
import app.belverix.t_2;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import kotlin.collections.ArrayDeque;

import androidx.fragment.app.FragmentManager;
import d0.y_2;

import java.util.Iterator;
import java.util.ListIterator;

public final class OnBackDispatcher {
    /**
     * Kept oldest first, so a scan from the tail gives priority to the most recently added
     * callbacks.
     */
    public final ArrayDeque callbacks;
    /**
     * Result of the last updateEnabledState call, compared against the new result to detect a
     * flip.
     */
    public boolean enabled;
    public OnBackInvokedCallback callback;
    public final Runnable fallbackOnBackPressed;
    public OnBackInvokedDispatcher invokedDispatcher;
    public y_2 pendingCallback;
    /**
     * Tracks whether callback is currently registered, so register and unregister are each issued
     * at most once per change.
     */
    public boolean registered;

    public OnBackDispatcher(Runnable runnable) {
        this.fallbackOnBackPressed = runnable;
        this.callbacks = new ArrayDeque();
        // Platform back-invoked callbacks exist only from API 33, so below that callback stays
        // null and updateRegistration never acts.
        int i = Build.VERSION.SDK_INT;
        boolean supported = false;
        if (i >= 33) {
            supported = true;
        }
        if (supported) {
            this.callback = i >= 34 ? t_2.a.a(new o_2(this, 0), new o_2(this, 1), new p_2(0, this), new p_2(1, this)) : r_2.a.a(new p_2(2, this));
        }
    }

    /**
     * Hands the press to one target only: the nested fragment manager of the chosen callback, or
     * the fallback runnable.
     */
    public final void dispatchBackPressed() {
        // Find the most recently added enabled callback.
        ListIterator listIterator = this.callbacks.listIterator(this.callbacks.size());
        Object obj;
        while (true) {
            if (!listIterator.hasPrevious()) {
                obj = null;
                break;
            }
            obj = listIterator.previous();
            if (((y_2) obj).a) {
                break;
            }
        }
        // pendingCallback is cleared before any dispatch, whichever branch follows.
        y_2 callback = (y_2) obj;
        this.pendingCallback = null;
        if (callback != null) {
            // Pending fragment actions run first, so the check on the manager's own callback sees
            // up-to-date state.
            FragmentManager fragment = callback.d;
            fragment.execPendingActions(true);
            // If that manager's callback is enabled, its back stack is popped at once; otherwise
            // the press is forwarded to the manager's own dispatcher.
            if (fragment.mOnBackPressedCallback.a) {
                fragment.popBackStackImmediate();
                return;
            } else {
                fragment.mOnBackPressedDispatcher.dispatchBackPressed();
                return;
            }
        }
        // Reached when no callback is enabled, including when the deque is empty.
        this.fallbackOnBackPressed.run();
    }

    /**
     * Does nothing unless both the platform dispatcher and the callback exist. Registration passes
     * 0 as the priority argument.
     */
    public final void updateRegistration(boolean enable) {
        OnBackInvokedDispatcher dispatcher = this.invokedDispatcher;
        OnBackInvokedCallback invokedCallback = this.callback;
        if (dispatcher != null && invokedCallback != null) {
            r_2 api = r_2.a;
            if (enable && !this.registered) {
                api.b(dispatcher, 0, invokedCallback);
                this.registered = true;
            } else if (!enable && this.registered) {
                api.c(dispatcher, invokedCallback);
                this.registered = false;
            }
        }
    }

    public final void updateEnabledState() {
        // Enabled while any registered callback is enabled.
        boolean previousState = this.enabled;
        ArrayDeque list = this.callbacks;
        boolean anyEnabled = false;
        // An empty deque gives false without building an iterator.
        if (list != null && list.isEmpty()) {
            anyEnabled = false;
        } else {
            Iterator it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (((y_2) it.next()).a) {
                        anyEnabled = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        this.enabled = anyEnabled;
        // The registration is touched only on a change. For example, going from no enabled
        // callbacks to one registers, while a second enabled callback changes nothing.
        if (anyEnabled != previousState) {
            boolean supported = false;
            if (Build.VERSION.SDK_INT >= 33) {
                supported = true;
            }
            if (supported) {
                updateRegistration(anyEnabled);
            }
        }
    }
}
