// Stand-in: the Kakao sign-in SDK's manifest reader (a sign-in service is not rebuilt here).
package c.d.e.f;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class d {

    /** The app's manifest meta-data value under the key, null when absent. */
    public static String a(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
