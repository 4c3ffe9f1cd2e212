/*
 * Builds Handlers for a Looper. When async is asked for, it uses Handler.createAsync looked up by
 * reflection on Android P and later. Earlier versions use the hidden (Looper, Callback, boolean)
 * constructor, and a plain Handler is returned when that constructor is missing.
 */
package app.ui.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import java.lang.reflect.Method

object HandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // runCatching turns any failure in building the main-thread handler into null instead of
        // failing the object's initialization.
        val dispatcher: HandlerDispatcher? = runCatching {
            HandlerContext(createHandler(Looper.getMainLooper(), async = true), null, false)
        }.getOrNull()
    }

    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val method: Method = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                )
                val result: Any? = method.invoke(null, *arrayOf(looper))
                result as Handler
            } else {
                val constructor: Constructor<Handler>
                try {
                    // javaPrimitiveType makes the lookup match a primitive boolean parameter
                    // rather than java.lang.Boolean.
                    constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (ignored: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async constructor.
                    return Handler(looper)
                }

                // A null callback is passed, and true requests asynchronous messages.
                constructor.newInstance(looper, null, true)
            }
        } else {
            Handler(looper)
        }
    }
}
