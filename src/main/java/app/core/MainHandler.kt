/*
 * Creates a main-looper coroutine dispatcher once, when the object initializes, from a handler
 * built by asyncHandler. asyncHandler picks how to create the handler by API level and falls back
 * to a plain Handler when the hidden constructor is absent.
 */
package app.core

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

// Builds the main-thread dispatcher on an async handler where the platform offers one.
object MainHandler {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any Throwable from handler creation or reflection leaves this null instead of failing object
     * initialization.
     */
    private val dispatcher: HandlerDispatcher? = try {
        asyncHandler(Looper.getMainLooper()).asCoroutineDispatcher()
    } catch (e: Throwable) {
        null
    }

    @JvmStatic
    fun asyncHandler(looper: Looper): Handler {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        // Below API 28, the three-argument constructor is found reflectively and called with a
        // null callback and true; if it does not exist, a plain Handler is returned instead.
        val constructor = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            return Handler(looper)
        }
        return constructor.newInstance(looper, null, true)
    }
}
