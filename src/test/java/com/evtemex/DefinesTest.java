/*
 * Checks the version, OS, debug-flag and URL getters of Defines against the Robolectric package
 * info and the base URL that AppTestSupport sets, and checks how the version lookups are cached.
 * After each test, the two cached static fields are reset to -1 and null so the next test looks
 * the values up again.
 */
package com.evtemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.evtemex.common.PriviaApp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class DefinesTest extends AppTestSupport {

    @After
    public void forgetCachedVersion() {
        ReflectionHelpers.setStaticField(Defines.class, "cachedVersionCode", -1);
        ReflectionHelpers.setStaticField(Defines.class, "cachedVersionName", null);
    }

    @Test
    public void reportsVersionOsDebugFlagAndServerUrls() {
        assertEquals("1.0.0", Defines.getVersionName(app));
        assertEquals(20100, Defines.getVersionCode());
        assertEquals(Build.VERSION.RELEASE, Defines.getOsVersion());
        assertFalse(Defines.isDebugBuild());
        assertEquals("https://mw.tripshop.example", Defines.getHttpsBaseUrl());
        assertEquals("https://mw.tripshop.example/UPLOAD/mobile/appcheck.json", Defines.getAppCheckJsonUrl());
        assertEquals("http://mw.tripshop.example/app/common/appcheck", Defines.getAppCheckUrl());
    }

    @Test
    public void failedLookupsFallBackUncachedAndGoodOnesAreCached() {
        forgetCachedVersion();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.0.0";
        info.versionCode = 20200;
        Context unknown = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.evtemex.unknown";
            }
        };
        // With an unknown package name and PriviaApp's context cleared, both lookups fail and must
        // return the fallbacks 1.0.0 and 20100.
        ReflectionHelpers.setStaticField(PriviaApp.class, "context", null);
        assertEquals("1.0.0", Defines.getVersionName(unknown));
        assertEquals(20100, Defines.getVersionCode());

        PriviaApp.init(app);
        assertEquals("2.0.0", Defines.getVersionName(app));
        assertEquals(20200, Defines.getVersionCode());
        // The changed package info isn't seen, because the good lookup above was cached while the
        // failed one before it was not.
        info.versionName = "3.0.0";
        info.versionCode = 30000;
        assertEquals("2.0.0", Defines.getVersionName(app));
        assertEquals(20200, Defines.getVersionCode());
    }
}
