// Stand-in: a Play services task, written from its callers. Its outcome is known when it is made, and
// reading a link from an intent does not fail here; the success listener is told on the main looper,
// after the caller has returned.
package c.c.a.b.i;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class h<T> {

    private final T result;

    private h(T result) {
        this.result = result;
    }

    public static <T> h<T> forResult(T result) {
        return new h<>(result);
    }

    /** Registers the success listener. */
    public h<T> a(Activity activity, final e<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
        return this;
    }

    /** Registers the failure listener, which a task that succeeded never calls. */
    public h<T> a(Activity activity, d listener) {
        return this;
    }
}
