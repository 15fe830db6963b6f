/*
 * Checks what the application's startup, run by Robolectric before each test, leaves behind: the
 * "tripapp" notification channel at high importance, PriviaApp's context and push manager, the
 * Volley queue, an initialized image loader, and an object in l's static field whose a().a() chain
 * returns the application. It also checks that onLowMemory and onTerminate empty the image memory
 * cache.
 */
package com.evtemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import c.d.a.k;
import c.d.a.l;

import com.evtemex.common.AppManager;
import com.evtemex.common.PriviaApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class EvteMexApplicationTest extends AppTestSupport {

    @Test
    public void startSetsUpChannelStateQueueImageLoaderAndSignIn() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("tripapp");
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        assertSame(app, PriviaApp.getContext());
        assertNotNull(PriviaApp.pushApi);
        assertNotNull(AppManager.getRequestQueue());
        assertTrue(ImageLoader.getInstance().isInited());

        k adapter = ReflectionHelpers.getStaticField(l.class, "adapter");
        assertSame(app, adapter.a().a());
    }

    @Test
    public void lowMemoryAndTerminateClearTheImageCache() {
        EvteMexApplication application = (EvteMexApplication) app;
        for (Runnable callback : new Runnable[] {application::onLowMemory, application::onTerminate}) {
            // A fresh 4x4 bitmap goes into the cache before each callback, so each callback is
            // shown to clear it on its own.
            ImageLoader.getInstance().getMemoryCache().put("img", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            callback.run();
            assertNull(ImageLoader.getInstance().getMemoryCache().get("img"));
        }
    }
}
