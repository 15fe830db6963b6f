// Adapter: Volley's Response listeners (Response.Listener, Response.ErrorListener) under the names the app's files use.
package c.a.b;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class p {

    /** The answer listener; Volley's onResponse hands on to a(T). */
    public interface b_2<T> extends Response.Listener<T> {
        void a(T response);

        @Override
        default void onResponse(T response) {
            a(response);
        }
    }

    /** The error listener; Volley's onErrorResponse hands on to a(u). */
    public interface a_2 extends Response.ErrorListener {
        void a(u error);

        @Override
        default void onErrorResponse(VolleyError error) {
            a(error instanceof u ? (u) error : new u(error));
        }
    }
}
