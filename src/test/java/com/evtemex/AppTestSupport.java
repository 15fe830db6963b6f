package com.evtemex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.evtemex.activity.WebViewActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/** Runs each test against the server stand-in, with the app's process-wide state as a new process has it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static final String SAMPLE = "stubs/data/sample";

    protected Application app;
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(SAMPLE);
        WebViewActivity.instance = null;
        ReflectionHelpers.setStaticField(EvteMex.class, "inspectionInfo", null);
        ReflectionHelpers.setStaticField(EvteMex.class, "versionInfo", null);
        ReflectionHelpers.setStaticField(WebViewActivity.class, "networkErrorPending", false);
        Defines.baseUrl = "http://mw.tripshop.example";
        Defines.memberId = "";
        Defines.jsonConfig = null;
    }

    /** Runs the main looper, its clock going on, until the condition holds; fails after 15 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The dialog on the screen, or null. */
    protected static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks the dialog's button; the dialog hands the click on through the main looper. */
    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static String messageOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static String titleOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }
}
