// Adapter: Volley's request queue (com.android.volley.RequestQueue) under the name the app's files use.
package c.a.b;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class o {

    private final RequestQueue queue;

    public o(RequestQueue queue) {
        this.queue = queue;
    }

    /** Adds the request to Volley's queue. */
    public <T> Request<T> a(Request<T> request) {
        return queue.add(request);
    }
}
