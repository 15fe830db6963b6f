// Adapter: Volley's VolleyError under the name the app's files use.
package c.a.b;

import com.android.volley.VolleyError;

public class u extends VolleyError {

    public u(VolleyError cause) {
        super(cause.getMessage() != null ? cause.getMessage() : String.valueOf(cause.getCause()), cause);
    }
}
