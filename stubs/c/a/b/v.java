// Adapter: Volley's log (com.android.volley.VolleyLog) under the name the app's files use.
package c.a.b;

import com.android.volley.VolleyLog;

public class v {

    public static void b(String tag, String message) {
        VolleyLog.e("%s: %s", tag, message);
    }
}
