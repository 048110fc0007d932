package com.galvolio.compaq.srtmegabus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.function.BooleanSupplier;

import srtserver.SrtServer;

/** What the tests share: the stand-in SRT server on SRT_SERVER, and waiting on the main looper. */
final class Srt {
    static SrtServer server;

    private Srt() {
    }

    static void startServer() throws Exception {
        if (server == null) {
            server = SrtServer.start(System.getenv("SRT_SERVER"));
        }
    }

    static void stopServer() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, as Volley answers from its own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    static void click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }
}
