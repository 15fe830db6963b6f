package com.evtemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.evtemex.activity.WebViewActivity;
import com.evtemex.common.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.AppServer;

public class EvteMexTest extends AppTestSupport {

    private EvteMex launch(String data) throws Exception {
        server = AppServer.start(data);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(EvteMex.class, intent).setup().get();
    }

    @Test
    public void sampleConfigOpensTheMainScreenWithTheIntroUrl() throws Exception {
        EvteMex screen = launch(SAMPLE);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://mw.tripshop.example/intro", main.getStringExtra("INTRO_URL"));
        assertEquals("", main.getStringExtra("push_recv_agree_yn"));
        assertTrue(screen.isFinishing());
        assertEquals("[\".tripapp.example\",\".pay.tripshop.example\",\".card.tripshop.example\"]",
                PreferenceHelper.getInstance().getString(app, "domain_list", ""));
        assertNull(shownDialog());
    }
}
