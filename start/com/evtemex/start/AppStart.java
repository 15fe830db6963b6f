/*
 * Starts the app's launch activity under Robolectric against AppServer, which serves the data
 * folder named on the command line, and reports the outcome. It waits until start-up settles, then
 * prints the URL loaded by WebViewActivity, whether the launch screen closed, or the dialog that
 * is showing. main runs the start test through JUnitCore and exits with 0 or 1.
 */
package com.evtemex.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import com.evtemex.EvteMex;
import com.evtemex.R;
import com.evtemex.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;

/**
 * The start command: runs the app in its host, Robolectric, against the server stand-in serving the
 * data folder given on the command line, and prints what the screen shows once the start-up settles.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // The folder is passed through a system property because JUnitCore creates the test class
        // itself. With no argument, the folder is stubs/data/sample.
        System.setProperty("appserver.data", args.length > 0 ? args[0] : "stubs/data/sample");
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The server starts before the activity is set up, so requests made during setup can reach
        // it.
        AppServer.start(System.getProperty("appserver.data"));
        Application app = RuntimeEnvironment.getApplication();
        // Grants READ_PHONE_STATE in advance, so a check for that permission passes without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume before the wait begins.
        ActivityController<EvteMex> launcher = Robolectric.buildActivity(EvteMex.class, launch).setup();

        // Waits at most 20 seconds and stops early when a dialog shows, another activity is
        // started or the launch screen finishes. Each round runs 50 ms of main-looper time, which
        // delivers posted callbacks. It then sleeps 50 ms of real time so that work on other
        // threads can progress.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline && dialog() == null
                && shadowOf(app).peekNextStartedActivity() == null && !launcher.get().isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Unlike the peek in the loop, this call takes the intent off the queue.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
            WebViewActivity main = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
            // Two seconds of looper time lets the page load start before the URL is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            WebView webView = (WebView) ((ViewGroup) main.findViewById(R.id.lyWebViewBody)).getChildAt(0);
            System.out.println("WebViewActivity is open with URL: " + shadowOf(webView).getLastLoadedUrl());
        } else if (dialog() == null) {
            System.out.println(launcher.get().isFinishing() ? "The launch screen closed." : "The launch screen is still waiting.");
        }
        // The dialog is checked again here, so a dialog that appeared while WebViewActivity was
        // set up is printed too.
        if (dialog() != null) {
            System.out.println("Dialog: " + shadowOf(dialog()).getTitle() + "\n  " + shadowOf(dialog()).getMessage());
        }
    }

    /**
     * Returns only the latest AlertDialog, and only while it is showing, so a dismissed dialog
     * counts as none.
     */
    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
