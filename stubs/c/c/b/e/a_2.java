// Stand-in: Firebase Dynamic Links (the instance that reads a pending link from an intent), written from its callers.
package c.c.b.e;

import android.content.Intent;
import android.net.Uri;

import c.c.a.b.i.h;

public class a_2 {

    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    /** The pending link: the deep link under the intent data's "link" parameter, or none. */
    public h<b_2> a(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data != null && data.isHierarchical() ? data.getQueryParameter("link") : null;
        return h.forResult(link == null ? null : new b_2(Uri.parse(link)));
    }
}
