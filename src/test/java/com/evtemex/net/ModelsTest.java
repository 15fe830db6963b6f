/*
 * Checks that ApiRequest's response parsing turns the sample JSON bodies into the model classes,
 * reports malformed bodies as ParseError results, and reads a numeric timestamp as seconds. The
 * parse helper hands raw bytes straight to parseNetworkResponse, so each result or error comes
 * back at once, with no network or request queue. The sample helper reads its fixtures from the
 * SAMPLE folder supplied by the base class.
 */
package com.evtemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.evtemex.AppTestSupport;
import com.evtemex.model.ConfiguationInfo;
import com.evtemex.model.ExceptDomainList;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class ModelsTest extends AppTestSupport {

    /**
     * Has a single Timestamp field, so the test can see how the request's parser turns a JSON
     * number into a Timestamp.
     */
    static class Stamped {
        Timestamp at;
    }

    /**
     * Method 0 is Volley's GET, and the other constructor arguments are left null because only
     * parsing is exercised.
     */
    private static <T> Response<T> parse(Class<T> type, String body) {
        return new ApiRequest<>(0, "http://mw.tripshop.example/", type, null, null, null, null)
                .parseNetworkResponse(new NetworkResponse(body.getBytes()));
    }

    private static String sample(String name) throws Exception {
        // Decodes as UTF-8 so the fixtures read the same whatever the platform's default charset
        // is.
        return new String(Files.readAllBytes(Paths.get(SAMPLE, name)), "UTF-8");
    }

    @Test
    public void configAndDomainListParseIntoTheModels() throws Exception {
        ConfiguationInfo config = parse(ConfiguationInfo.class, sample("appcheck.json")).result;
        assertEquals(20100, config.getVersion_android().getVer());
        assertEquals("market://details?id=com.evtemex", config.getVersion_android().getMkt_url());
        assertEquals("N", config.getInspection().getInp_yn());
        assertEquals("https://mw.tripshop.example/intro", config.getInspection().getIntro_url());
        assertEquals("/push/getPushYn.json", config.getPush().getPush_yn());
        assertEquals("https://mw.tripshop.example/mypage", config.getLanding().getMypage());
        assertEquals("http://mw.tripshop.example/UPLOAD/mobile/except_domain.json", config.getSubwindow_except_domain().getUrl());
        // Writing the parsed config throws NotSerializableException if any object reachable from
        // it is not Serializable, so this line checks the whole model graph.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(config);

        ExceptDomainList domains = parse(ExceptDomainList.class, sample("except_domain.json")).result;
        assertEquals(Arrays.asList(".pay.tripshop.example", ".card.tripshop.example"), domains.getExcept_domain());
        assertEquals(Arrays.asList("mw.tripshop.example/reservation"), domains.getBackbutton_domain());
    }

    @Test
    public void malformedBodiesAreParseErrors() {
        // An HTML page where JSON is expected must give a failed Response carrying a ParseError,
        // not an exception thrown from parse.
        Response<JSONObject> json = parse(JSONObject.class, "<html>busy</html>");
        assertFalse(json.isSuccess());
        assertTrue(json.error instanceof ParseError);
        // A truncated body fails the same way when the target is a model class rather than
        // JSONObject.
        assertTrue(parse(ConfiguationInfo.class, "{\"landing\": [").error instanceof ParseError);
    }

    @Test
    public void unixSecondsBecomeTimestamps() {
        // 1500 seconds times 1000 gives 1,500,000 milliseconds from getTime(), which shows the
        // number is read as seconds.
        assertEquals(1500000L, parse(Stamped.class, "{\"at\": 1500}").result.at.getTime());
        try {
            // A non-numeric string throws NumberFormatException before the null context is ever
            // used; any other exception escapes the catch and fails the test.
            new TimestampDeserializer().deserialize(new JsonPrimitive("soon"), Timestamp.class, null);
            throw new AssertionError("no NumberFormatException");
        } catch (NumberFormatException expected) {
        }
    }
}
