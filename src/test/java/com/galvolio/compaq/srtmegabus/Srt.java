package com.galvolio.compaq.srtmegabus;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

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

    /**
     * Stops the stand-in and holds its address with a socket that takes connections and answers
     * none, as a server that hangs.
     */
    static ServerSocket hangServer() throws Exception {
        return hold(50);
    }

    /** As hangServer, with its queue filled: a new connection waits unanswered too, as on a slow network. */
    static ServerSocket slowNetwork() throws Exception {
        ServerSocket full = hold(1);
        try {
            while (true) {
                new Socket().connect(full.getLocalSocketAddress(), 200);
            }
        } catch (SocketTimeoutException e) {
            return full;
        }
    }

    private static ServerSocket hold(int queue) throws Exception {
        stopServer();
        String hostPort = System.getenv("SRT_SERVER");
        int colon = hostPort.lastIndexOf(':');
        ServerSocket hanging = new ServerSocket();
        hanging.setReuseAddress(true);
        hanging.bind(new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))), queue);
        return hanging;
    }

    /** Closes the held socket, which resets its connections; the app gets a second to handle that, then the stand-in is back. */
    static void release(ServerSocket held) throws Exception {
        held.close();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        startServer();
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

    /** Lets the drawer slide for a second: it moves only as the window is drawn, which only this does here. */
    static void settle(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.getRootView().draw(canvas);
        }
    }

    static void click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks, as click does, and checks that the click returned within a second, as a network check on a slow network takes two. */
    static void clickWithoutWaitingForTheNetwork(FragmentActivity activity, int id) {
        long start = System.nanoTime();
        click(activity, id);
        assertTrue("the screen waited for the network check", System.nanoTime() - start < 1_000_000_000L);
    }

    static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }
}
