// Stand-in: the Kakao sign-in SDK's application configuration (a sign-in service is not rebuilt here).
package c.d.a;

import android.content.Context;

public abstract class g {

    /** The app's context. */
    public abstract Context a();
}
