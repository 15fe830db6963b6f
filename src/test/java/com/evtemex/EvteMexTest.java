/*
 * Drives the launch screen EvteMex end to end. Each launch points the server at a data folder,
 * optionally grants READ_PHONE_STATE and builds the launcher activity; the test then runs the main
 * looper until either a WebViewActivity start or a dialog appears. The cases cover the app config
 * and except-domain lists, the permission, emulator and test-key checks, a missing network or
 * unreachable server, the inspection period, optional and forced updates, and an unknown app hash.
 * Two tests call the private createDialog and isWithinPeriod directly, through reflection, on an
 * activity that is built but not started.
 */
package com.evtemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.evtemex.activity.WebViewActivity;
import com.evtemex.common.PreferenceHelper;
import com.evtemex.model.InspectionInfoData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.AppServer;

public class EvteMexTest extends AppTestSupport {

    /**
     * Holds the per-test data folders that dataFolder writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EvteMex launch(String data, boolean granted) throws Exception {
        // Points the server at the given data folder for this launch.
        AppServer.start(data);
        // Without the grant, the screen takes the denied-permission path.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume; everything after that
        // arrives through the main looper, which waitUntil runs.
        return Robolectric.buildActivity(EvteMex.class, intent).setup().get();
    }

    private Intent waitForMainScreen() {
        // The shadow application records each started activity, and the first one recorded must be
        // the main screen.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private AlertDialog waitForDialog() {
        waitUntil(() -> shownDialog() != null);
        return shownDialog();
    }

    private String dataFolder(String appcheck) throws Exception {
        File data = folder.newFolder();
        // Writes the given config and copies the sample's known_hashes.txt, so the folder differs
        // from the sample only in its config.
        Files.writeString(data.toPath().resolve("appcheck.json"), appcheck);
        Files.copy(Paths.get(SAMPLE, "known_hashes.txt"), data.toPath().resolve("known_hashes.txt"));
        return data.getPath();
    }

    private static String updateConfig(int ver, int minVer) throws Exception {
        // Only the exact ver/min_ver text of the update stub is replaced; if the stub's text
        // differs, the config comes back unchanged. For example, (20200, 20150) against the
        // installed 20100 puts the app below the minimum, which the forced-update test expects.
        return Files.readString(Paths.get("stubs/data/update/appcheck.json"))
                .replace("\"ver\": 20200, \"min_ver\": 20100", "\"ver\": " + ver + ", \"min_ver\": " + minVer);
    }

    @Test
    public void sampleConfigOpensTheMainScreenWithTheIntroUrl() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before launch, so the empty list checked below shows that launching cleared
        // pending notifications.
        notifications.notify(1, new Notification.Builder(app, "tripapp").setContentTitle("push").build());

        EvteMex screen = launch(SAMPLE, true);
        Intent main = waitForMainScreen();
        assertEquals("https://mw.tripshop.example/intro", main.getStringExtra("INTRO_URL"));
        assertEquals("", main.getStringExtra("push_recv_agree_yn"));
        assertTrue(screen.isFinishing());
        assertNull(shownDialog());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // the config, the push block and the except-domain list were taken from the server
        assertTrue(Defines.jsonConfig.has("version_android"));
        // The config request carried the installed version code, 20100, as android_app_version in
        // its query.
        assertTrue(Arrays.asList(server.query("/UPLOAD/mobile/appcheck.json").split("&")).contains("android_app_version=" + Defines.getVersionCode()));
        assertEquals("/push/register", Defines.pushRegisterPath);
        // The server's except-domain version 1 is saved together with its domain list and back
        // list.
        assertEquals("1", PreferenceHelper.getInstance().getString(app, "domain_version", ""));
        assertEquals("[\".tripapp.example\",\".pay.tripshop.example\",\".card.tripshop.example\"]",
                PreferenceHelper.getInstance().getString(app, "domain_list", ""));
        assertEquals("[\"mw.tripshop.example\\/reservation\"]", PreferenceHelper.getInstance().getString(app, "domain_back_list", ""));
    }

    @Test
    public void anEmptyConfigOpensTheMainScreenWithTheDefaultDomainList() throws Exception {
        // An appcheck.json that holds just null still opens the main screen, with the one-entry
        // default domain list.
        launch(dataFolder("null"), true);
        waitForMainScreen();
        assertEquals("[\".tripapp.example\"]", PreferenceHelper.getInstance().getString(app, "domain_list", ""));
    }

    @Test
    public void aSavedDomainVersionAtOrAboveTheServersKeepsTheSavedList() throws Exception {
        // The saved version 1 equals the sample server's, so the saved list stays untouched.
        PreferenceHelper.getInstance().putString(app, "domain_version", "1");
        PreferenceHelper.getInstance().putString(app, "domain_list", "[\"kept\"]");
        launch(SAMPLE, true);
        waitForMainScreen();
        assertEquals("[\"kept\"]", PreferenceHelper.getInstance().getString(app, "domain_list", ""));
    }

    @Test
    public void deniedPermissionClosesTheScreen() throws Exception {
        EvteMex screen = launch(SAMPLE, false);
        // No activity is started at all when the permission is denied.
        waitUntil(screen::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRunningMainScreenSkipsEveryCheck() throws Exception {
        // A non-null instance, even an unstarted one, sends the launch straight to the main screen
        // without fetching the config, so jsonConfig stays null.
        WebViewActivity.instance = Robolectric.buildActivity(WebViewActivity.class).get();
        launch(SAMPLE, false);
        waitForMainScreen();
        assertNull(Defines.jsonConfig);
    }

    @Test
    public void testKeysBuildIsStoppedByABlockingDialog() throws Exception {
        // A test-keys tag alone triggers the emulator dialog, and confirming it closes the screen
        // before any config is fetched.
        ShadowBuild.setTags("release-keys,test-keys");
        EvteMex screen = launch(SAMPLE, true);
        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.splash_error_use_emulator), messageOf(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertNull(Defines.jsonConfig);
    }

    @Test
    public void emulatorDetectedByItsBuildValuesIsStoppedAndBackCloses() throws Exception {
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64xa:15/AE3A.240806.005/12228598:user/release-keys");
        EvteMex screen = launch(SAMPLE, true);
        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.splash_error_use_emulator), messageOf(dialog));
        // The dialog can't be cancelled, yet the back key sent to it below still closes the
        // screen.
        assertFalse(shadowOf(dialog).isCancelable());
        // Running the looper for two seconds shows that nothing moves on behind the dialog: no
        // config and no main screen.
        long later = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > later);
        assertNull(Defines.jsonConfig);
        assertNull(shadowOf(app).peekNextStartedActivity());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutANetworkOnlyTheServerIsChecked() throws Exception {
        // With no active network, the main screen still opens, but with an empty intro URL and no
        // config.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(SAMPLE, true);
        assertEquals("", waitForMainScreen().getStringExtra("INTRO_URL"));
        assertNull(Defines.jsonConfig);
    }

    @Test
    public void unreachableServerShowsTheInspectionNotice() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Port 81 makes the server unreachable. With no network as well, the inspection notice
        // appears with the app name as title and message3, and confirming it closes the screen.
        Defines.baseUrl = "http://mw.tripshop.example:81";
        EvteMex screen = launch(SAMPLE, true);
        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.app_name), titleOf(dialog));
        assertEquals(app.getString(R.string.dialog_inspection_message3), messageOf(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void inspectionPeriodShowsTheInspectionDialogWhoseConfirmOpensTheLink() throws Exception {
        EvteMex screen = launch("stubs/data/inspection", true);
        AlertDialog dialog = waitForDialog();
        // With a notice link the message is message2, and confirming opens the link and finishes
        // the screen.
        assertEquals(app.getString(R.string.dialog_inspection_title), titleOf(dialog));
        assertEquals(app.getString(R.string.dialog_inspection_message2), messageOf(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://mw.tripshop.example/notice", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());

        // the same period with the flag off
        launch(dataFolder(Files.readString(Paths.get("stubs/data/inspection/appcheck.json")).replace("\"inp_yn\": \"Y\"", "\"inp_yn\": \"N\"")), true);
        waitForMainScreen();
    }

    @Test
    public void inspectionMessageFollowsItsPriority() throws Exception {
        EvteMex screen = Robolectric.buildActivity(EvteMex.class).get();
        // Priority: a server message wins; otherwise a link gives message2; otherwise
        // inspectionOnly picks message3 over message1.
        String[][] cases = {
                // msg, link, inspectionOnly, expected
                {"server says", "https://mw.tripshop.example/notice", "true", "server says"},
                {"", "https://mw.tripshop.example/notice", "true", app.getString(R.string.dialog_inspection_message2)},
                {"", "", "true", app.getString(R.string.dialog_inspection_message3)},
                {"", "", "false", app.getString(R.string.dialog_inspection_message1)},
        };
        for (String[] c : cases) {
            // The second constructor argument carries the message and the sixth the link; the flag
            // stays Y and the other arguments stay empty.
            ReflectionHelpers.setStaticField(EvteMex.class, "inspectionInfo", new InspectionInfoData("", c[0], "", "", "Y", c[1], ""));
            ReflectionHelpers.setField(screen, "inspectionOnly", Boolean.parseBoolean(c[2]));
            // Dialog id 0 gives the inspection dialog, built from inspectionInfo and
            // inspectionOnly.
            AlertDialog dialog = ReflectionHelpers.callInstanceMethod(screen, "createDialog", ClassParameter.from(int.class, 0));
            assertEquals(c[3], messageOf(dialog));
        }
    }

    @Test
    public void inspectionPeriodIsStrictlyAroundNow() {
        EvteMex screen = Robolectric.buildActivity(EvteMex.class).get();
        // A span from 2020 to 2099 holds now in both the 12-digit and the 10-digit form. One that
        // ended in early 2020 doesn't, and an empty start never does.
        String[][] cases = {
                {"202001010000", "209912312359", "true"},
                {"2020010100", "2099123123", "true"},
                {"202001010000", "202001020000", "false"},
                {"", "209912312359", "false"},
        };
        for (String[] c : cases) {
            boolean within = ReflectionHelpers.callInstanceMethod(screen, "isWithinPeriod",
                    ClassParameter.from(String.class, c[0]), ClassParameter.from(String.class, c[1]));
            assertEquals(c[0] + "-" + c[1], Boolean.parseBoolean(c[2]), within);
        }
    }

    @Test
    public void optionalUpdateDeclinedIsNotAskedAgain() throws Exception {
        launch("stubs/data/update", true);
        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.dialog_update_version_title), titleOf(dialog));
        assertEquals(app.getString(R.string.dialog_update_version_message2), messageOf(dialog));
        // except-domain version 0 saves the default list
        assertEquals("[\".tripapp.example\"]", PreferenceHelper.getInstance().getString(app, "domain_list", ""));
        // Declining saves the offered version 20200 as Version.lastVersion, so the next launch of
        // the same config asks nothing.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        waitForMainScreen();
        assertEquals(20200, PreferenceHelper.getInstance().getInt(app, "Version.lastVersion", 0));

        launch("stubs/data/update", true);
        waitForMainScreen();
        assertNull(shownDialog());
    }

    @Test
    public void aVersionNewerThanTheDeclinedOneAsksAgain() throws Exception {
        // A decline remembered for 20150 doesn't cover the offered 20200, so the optional dialog
        // comes back.
        PreferenceHelper.getInstance().putInt(app, "Version.lastVersion", 20150);
        PreferenceHelper.getInstance().putString(app, "Version.userChoice", "NO");
        launch("stubs/data/update", true);
        assertEquals(app.getString(R.string.dialog_update_version_message2), messageOf(waitForDialog()));
    }

    @Test
    public void forcedUpdateOpensTheMarketAndBackCloses() throws Exception {
        EvteMex screen = launch(dataFolder(updateConfig(20200, 20150)), true);
        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.dialog_update_version_message1), messageOf(dialog));
        // A forced update hides the decline button; confirming opens this package's market page
        // and closes the screen.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.evtemex", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());

        screen = launch(dataFolder(updateConfig(20200, 20150)), true);
        dialog = waitForDialog();
        // Back also closes the screen. Nothing is saved as declined, so lastVersion stays 0.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(0, PreferenceHelper.getInstance().getInt(app, "Version.lastVersion", 0));
    }

    @Test
    public void unknownAppHashShowsTheTamperedAppDialog() throws Exception {
        EvteMex screen = launch("stubs/data/tampered", true);
        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.dialog_app_modulation_message), messageOf(dialog));
        // Back on the tampered-app dialog still opens the market page before the screen closes.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("market://details?id=com.evtemex", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }
}
