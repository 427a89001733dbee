/*
 * Shared start-up and waiting helpers for the Robolectric tests. start grants the media
 * permission, builds MainActivity through setup, and blocks until the splash view is gone.
 * waitUntil polls a condition and advances the paused main looper between polls, so posted work
 * and results from background threads get delivered. idle advances the looper by one 50 ms step.
 */
package com.velvitia.face.morph;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the host does, with the media permission granted, past its splash. */
final class MainScreen {
    private MainScreen() {
    }

    static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View splash = controller.get().findViewById(R.id.main_lin_splash);
        waitUntil(() -> splash.getVisibility() == View.GONE);
        return controller;
    }

    /** Runs the main looper (and lets background work finish) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        // The 30-second limit is measured on the real clock, not on looper time.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            idle();
            try {
                // The real sleep gives background threads time to post their results to the
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Asserts once more, so a timeout fails with this message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void idle() {
        // Runs the main looper's tasks due within the next 50 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
