// Stand-in: Firebase Dynamic Links' pending link data, written from its callers.
package c.c.b.e;

import android.net.Uri;

public class b_2 {

    private final Uri link;

    b_2(Uri link) {
        this.link = link;
    }

    /** The deep link. */
    public Uri a() {
        return link;
    }
}
