/*
 * Tests PlayIntegrityModule against the Play Integrity stub, whose token is the Base64 of
 * "projectNumber:requestHash", so decode shows exactly what the module asked for. call runs a
 * module method with a fresh Result and returns at once; idle then runs the main looper so results
 * posted there arrive. Result keeps the resolved value or the rejection code, with "RESOLVED"
 * marking success. A check made without idle expects the outcome during the call itself.
 */
package com.cyrerio.cyrerio.integrity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.StandardIntegrityException;
import com.google.android.play.core.integrity.StandardIntegrityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayIntegrityModuleTest {
    static class Result implements Promise {
        Object value;
        String code;

        @Override
        public void resolve(Object value) { this.value = value; code = "RESOLVED"; }

        @Override
        public void reject(String code, String message) { this.code = code; }

        @Override
        public void reject(String code, String message, Throwable error) { this.code = code; }
    }

    private final PlayIntegrityModule module = new PlayIntegrityModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));

    private static Result idle(Result result) {
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static String decode(Object token) { return new String(Base64.decode((String) token, Base64.NO_WRAP)); }

    @Test
    public void prepareThenRequestTokenResolvesTokenOfRequest() {
        assertEquals("RESOLVED", idle(call(r -> module.prepare("123", r))).code);
        Result token = idle(call(r -> module.requestToken("hash", r)));
        // The stub joins project number 123 and the hash, giving "123:hash".
        assertEquals("123:hash", decode(token.value));
    }

    @Test
    public void requestStartupTokenIsSharedByLaterCalls() {
        WritableMap first = (WritableMap) idle(call(r -> module.requestStartupToken("123", r))).value;
        // A different project number still gets the first result: the startup token is made once
        // and reused.
        WritableMap second = (WritableMap) idle(call(r -> module.requestStartupToken("456", r))).value;
        // The token's hash is the requestHash the module chose, which the map also returns.
        assertTrue(decode(first.getString("token")).startsWith("123:" + first.getString("requestHash")));
        assertEquals(22, first.getString("requestId").length());
        assertEquals(first.toString(), second.toString());
    }

    @Test
    public void invalidArgumentsAreRejected() {
        // No idle: these rejections are expected during the call, before any task runs.
        assertEquals("INVALID_PROJECT_NUMBER", call(r -> module.prepare("12abc", r)).code);
        assertEquals("INVALID_PROJECT_NUMBER", call(r -> module.requestStartupToken("0", r)).code);
        assertEquals("INVALID_REQUEST_HASH", call(r -> module.requestToken(" ", r)).code);
        assertEquals("INVALID_REQUEST_HASH", call(r -> module.requestToken("가".repeat(200), r)).code);
    }

    @Test
    public void requestBeforePrepareAndConcurrentPrepareAreRejected() {
        assertEquals("NOT_PREPARED", idle(call(r -> module.requestToken("hash", r))).code);
        // Not idled, so the first prepare is still pending when the second arrives.
        Result first = call(r -> module.prepare("123", r));
        Result second = idle(call(r -> module.prepare("123", r)));
        assertEquals("RESOLVED", first.code);
        assertEquals("PREPARE_IN_PROGRESS", second.code);
    }

    @Test
    public void invalidProviderIsDroppedAndStartupRetriedOnce() throws Exception {
        int[] prepares = {0};
        // Counts prepare calls and hands back a provider whose every request fails with error code
        // -19.
        StandardIntegrityManager invalid = request -> {
            prepares[0]++;
            return Tasks.forResult(token -> Tasks.forException(new StandardIntegrityException(-19)));
        };
        // Replaces the module's private manager field so prepare uses the failing one.
        Field manager = PlayIntegrityModule.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(module, invalid);
        idle(call(r -> module.prepare("123", r)));
        assertEquals("PROVIDER_INVALID", idle(call(r -> module.requestToken("hash", r))).code);
        // After the provider fails it is dropped, so the module is no longer prepared.
        assertEquals("NOT_PREPARED", idle(call(r -> module.requestToken("hash", r))).code);
        assertEquals("PROVIDER_INVALID", idle(call(r -> module.requestStartupToken("123", r))).code);
        // One prepare from the explicit call plus two from requestStartupToken, its first try and
        // one retry: 1 + 2 = 3.
        assertEquals(3, prepares[0]);
    }

    private static Result call(java.util.function.Consumer<Result> method) {
        Result result = new Result();
        method.accept(result);
        return result;
    }
}
