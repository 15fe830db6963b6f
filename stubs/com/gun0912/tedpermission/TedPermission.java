// Stand-in: the permission helper, written from its callers. It shows no screen of its own: the user's
// grant is the platform's permission state, and the answer comes after the caller has returned, on the
// main looper.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        // The texts of the helper's own dialogs, which this stand-in does not show.
        public Builder f(String text) { return this; }
        public Builder e(String text) { return this; }
        public Builder d(String text) { return this; }
        public Builder c(String text) { return this; }
        public Builder b(String text) { return this; }
        public Builder a(int textId) { return this; }
        public Builder b(int textId) { return this; }
        public Builder c(int textId) { return this; }

        /** Checks every permission and tells the listener. */
        public void b() {
            final ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (denied.isEmpty()) {
                        listener.onPermissionGranted();
                    } else {
                        listener.onPermissionDenied(denied);
                    }
                }
            });
        }
    }
}
