/*
 * Calls PlayIntegrityModule in a fixed order, printing each outcome: a token request before
 * prepare, then prepare with a project number, then a token request and a startup token request.
 * Results arrive through the main looper, so it is idled after each step for the prints to happen;
 * the last two calls share one idle.
 */
package com.cyrerio.cyrerio.integrity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example (see README): does React Native's part for PlayIntegrityModule, creating the context
 * and the module and calling its three methods with a Promise that prints what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrityExample {
    private static Promise printing(String method) {
        return new Promise() {
            @Override
            public void resolve(Object value) { System.out.println(method + " resolved: " + value); }

            @Override
            public void reject(String code, String message) { System.out.println(method + " rejected: " + code + " " + message); }

            // Drops the error and prints like the two-argument form.
            @Override
            public void reject(String code, String message, Throwable error) { reject(code, message); }
        };
    }

    @Test
    public void run() {
        PlayIntegrityModule module = new PlayIntegrityModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // Made before prepare, so it is expected to be rejected.
        module.requestToken("hash", printing("requestToken"));
        shadowOf(Looper.getMainLooper()).idle();
        module.prepare("123456789", printing("prepare"));
        shadowOf(Looper.getMainLooper()).idle();
        module.requestToken("hash", printing("requestToken"));
        module.requestStartupToken("123456789", printing("requestStartupToken"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
