// Adapter: Volley's StringRequest under the name the app's files use.
package c.a.b.w;

import c.a.b.p;

import com.android.volley.toolbox.StringRequest;

public class i extends StringRequest {

    public i(int method, String url, p.b_2<String> listener, p.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }
}
