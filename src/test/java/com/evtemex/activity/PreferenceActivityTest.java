/*
 * Tests the push settings screen. The areas covered are its version label and close button,
 * registering an unknown device, reading back the server's settings, the alarm box's
 * device-settings alert, and sending the advertising agreement. Tests that change
 * Defines.pushUpdatePath get it restored after each test from the value captured when the test
 * instance was built. openWithToken idles through the screen's start-up before giving the device a
 * token, so later requests from the screen carry that token. The inherited waitUntil polls until
 * asynchronous work reaches the screen, the server or the toast.
 */
package com.evtemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtemex.AppTestSupport;
import com.evtemex.Defines;
import com.evtemex.R;
import com.evtemex.common.PreferenceHelper;
import com.evtemex.common.PriviaApp;
import com.fingerpush.android.GCMConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PreferenceActivityTest extends AppTestSupport {

    private static final String AD_AGREE = "Alarm.addvertisement.broadcast.agree";

    /**
     * JUnit builds a new instance for every test, so this captures the static path before the test
     * body can change it.
     */
    private final String savedUpdatePath = Defines.pushUpdatePath;

    private ActivityController<PreferenceActivity> controller;

    @After
    public void restoreDefines() {
        Defines.pushUpdatePath = savedUpdatePath;
    }

    private PreferenceActivity open() {
        // The controller is kept so a test can drive the screen through pause, stop and destroy
        // later.
        controller = Robolectric.buildActivity(PreferenceActivity.class).setup();
        return controller.get();
    }

    /** Opens the screen for an unregistered device, lets its start-up settle, then gives the device a token. */
    private PreferenceActivity openWithToken() {
        PreferenceActivity screen = open();
        shadowOf(Looper.getMainLooper()).idle();
        // A token made from the current nanosecond time differs between calls, so the server
        // record the test looks up belongs to this registration.
        PriviaApp.registrationToken = "device-" + System.nanoTime();
        return screen;
    }

    @Test
    public void showsTheVersionAndClosesWithTheConfirmButton() {
        PreferenceActivity screen = open();
        assertEquals("1.0.0", ((TextView) screen.findViewById(R.id.txtVersionName)).getText().toString());

        screen.findViewById(R.id.title_right_button).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * With a stored member id and no token, opening the screen is expected to register the device
     * and set PriviaApp.registrationToken to the device's project token.
     */
    @Test
    public void registersAnUnknownDeviceThenReadsItsSettingsFromTheServer() {
        PreferenceHelper.getInstance().putString(app, "Preference.Login.User.Id", "member1");
        open();
        waitUntil(() -> server.pushInfo(GCMConstants.getProjectToken(app)) != null);
        assertEquals(GCMConstants.getProjectToken(app), PriviaApp.registrationToken);

        // After the server record's push_yn is turned to N, a second screen is expected to uncheck
        // the alarm box and store Alarm.broadcast as false.
        server.pushInfo(PriviaApp.registrationToken).setPush_yn("N");
        CheckBox alarm = open().findViewById(R.id.use_alarm_btn);
        waitUntil(() -> !alarm.isChecked());
        assertFalse(PreferenceHelper.getInstance().getBoolean(app, "Alarm.broadcast", true));
    }

    @Test
    public void alarmBoxOpensTheDeviceSettingsAlert() {
        PreferenceActivity screen = open();
        // Clicking the alarm box is expected to open an alert whose positive button starts the app
        // notification settings screen.
        screen.findViewById(R.id.use_alarm_btn).performClick();

        AlertDialog alert = shownDialog();
        assertEquals(screen.getString(R.string.dialog_settings_alert_title1), titleOf(alert));
        click(alert, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void adBoxSendsTheAgreementAndShowsTheServerAnswer() {
        PreferenceActivity screen = openWithToken();
        // Clicking the ad box sends the agreement; the answer is expected to show a second alert,
        // create a server record for the token and store the agreement as true.
        screen.findViewById(R.id.use_ad_alarm_agree_btn).performClick();

        waitUntil(() -> shownDialog() != null);
        assertEquals(screen.getString(R.string.dialog_settings_alert_title2), titleOf(shownDialog()));
        assertNotNull(server.pushInfo(PriviaApp.registrationToken));
        assertTrue(PreferenceHelper.getInstance().getBoolean(app, AD_AGREE, false));
    }

    @Test
    public void anAnswerAfterTheScreenClosedIsDropped() {
        PreferenceActivity screen = openWithToken();
        screen.findViewById(R.id.use_ad_alarm_agree_btn).performClick();
        // The screen is destroyed while its request is still outstanding.
        controller.pause().stop().destroy();

        // requestPending is a private field read by reflection. Waiting for it to clear ensures
        // the answer has arrived before the check that no dialog was shown.
        waitUntil(() -> !(boolean) ReflectionHelpers.getField(screen, "requestPending"));
        assertNull(shownDialog());
    }

    @Test
    public void requestErrorRestoresTheSavedBoxAndToasts() {
        // Pointing the update path at an address the server does not serve makes the request fail.
        Defines.pushUpdatePath = "/push/missing";
        PreferenceActivity screen = openWithToken();
        CheckBox ad = screen.findViewById(R.id.use_ad_alarm_agree_btn);
        ad.performClick();
        // The box shows the new state as soon as it is clicked. After the error toast it is
        // expected to go back to the saved value, unchecked here, with the stored agreement still
        // false.
        assertTrue(ad.isChecked());

        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ad.isChecked());
        assertFalse(PreferenceHelper.getInstance().getBoolean(app, AD_AGREE, false));
    }
}
