// Stand-in for Android's main thread as Retrofit 2.9.0 sees it, for tests and the local start. On a phone Retrofit
// knows Android (java.vm.name "Dalvik") and runs every enqueue() callback on the main thread; under Robolectric's
// JVM it does not, and would run them on OkHttp's own threads, beside the test's main thread. This posts them to
// the main looper, as on a phone: a test waits for the call, then idles the main looper.
package work.anzy.anan.hosts;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class HostMainThread {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        // Retrofit on a plain JVM returns null here.
        return new Handler(Looper.getMainLooper())::post;
    }
}
