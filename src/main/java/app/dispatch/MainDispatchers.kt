/*
 * Builds main-thread coroutine dispatchers on Android Handlers and prefers asynchronous handlers
 * where the platform offers them.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting

object MainDispatchers {
    @Volatile
    private var choreographer : Choreographer? = null
    /**
     * Created once, when the object is first used; if getting the main looper or building the
     * handler throws, this stays null instead of failing.
     */
    val dispatcher : MainDispatcher? = kotlin.runCatching { Log2(createHandler(Looper.getMainLooper(), true)) }.getOrNull()
    @VisibleForTesting
    fun createHandler(looper : Looper, async : Boolean) : Handler {
        return if(async){
            // 비동기 핸들러는 포스팅된 runnable들이 시스템 동기화 장벽에 의해 막히지 않는다.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                // createAsync is a static method, so it is called by reflection with a null
                // receiver.
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            } else {
                // Below P this three-argument constructor is looked up by reflection; if it is
                // missing, a plain handler is returned and posts are not asynchronous.
                val constructor = try {
                    Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
                } catch (e : NoSuchMethodException){
                    return Handler(looper)
                }
                // Passes no callback and true for the async flag.
                constructor.newInstance(looper, null, true)
            }
        } else {
            Handler(looper)
        }
    }
     fun createDispatcher(handler : Handler, name : String? = null) : MainDispatcher = Log2(handler, name)

}
