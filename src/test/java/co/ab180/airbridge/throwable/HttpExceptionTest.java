/*
 * Checks that the fourth HttpException constructor argument acts as a mask: value 2 drops the
 * message, value 4 drops the cause, and the response code is kept in both cases.
 */
package co.ab180.airbridge.throwable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HttpExceptionTest {

    @Test
    public void maskBitsNullTheMessageOrTheCauseAndKeepTheCode() {
        Throwable cause = new IllegalStateException("io");

        HttpException noMessage = new HttpException(404, "missing", cause, 2, null);
        assertEquals(404, noMessage.getResponseCode());
        assertNull(noMessage.getMessage());
        assertSame(cause, noMessage.getCause());

        // Mask 4 keeps "failed" as the message but leaves no cause.
        HttpException noCause = new HttpException(500, "failed", cause, 4, null);
        assertEquals(500, noCause.getResponseCode());
        assertEquals("failed", noCause.getMessage());
        assertNull(noCause.getCause());
    }
}
