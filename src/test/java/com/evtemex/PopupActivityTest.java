/*
 * Tests the popup that lists the base URL and the intro URL and returns whichever one is tapped.
 * Each test opens PopupActivity through a full Robolectric lifecycle with the intent under test,
 * then clicks a text view. assertReturned checks that the activity is finishing with RESULT_OK and
 * that the chosen address is in the result's "URL" extra.
 */
package com.evtemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PopupActivityTest extends AppTestSupport {

    private static final String INTRO = "https://mw.tripshop.example/intro";

    private PopupActivity open(Intent intent) {
        return Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
    }

    private static void assertReturned(PopupActivity popup, String url) {
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals(url, shadowOf(popup).getResultIntent().getStringExtra("URL"));
    }

    @Test
    public void showsBothUrlsAndReturnsTheTappedIntroUrl() {
        // The base text view is expected to show the https base address, and the intro view the
        // INTRO_URL extra.
        PopupActivity popup = open(new Intent(app, PopupActivity.class).putExtra("INTRO_URL", INTRO));
        TextView base = popup.findViewById(R.id.tv_url1);
        TextView intro = popup.findViewById(R.id.tv_url2);
        assertEquals("https://mw.tripshop.example", base.getText().toString());
        assertEquals(INTRO, intro.getText().toString());

        intro.performClick();
        assertReturned(popup, INTRO);
    }

    @Test
    public void withoutIntroUrlTheBaseUrlCanStillBeChosen() {
        // With no INTRO_URL extra the intro view is expected to be empty, while the base URL can
        // still be chosen and returned.
        PopupActivity popup = open(new Intent(app, PopupActivity.class));
        assertEquals("", ((TextView) popup.findViewById(R.id.tv_url2)).getText().toString());

        popup.findViewById(R.id.tv_url1).performClick();
        assertReturned(popup, "https://mw.tripshop.example");
    }
}
