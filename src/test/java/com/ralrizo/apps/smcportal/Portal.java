package com.ralrizo.apps.smcportal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ralrizo.apps.smcportal.Preferences.Consts;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.PortalServer;

/**
 * Starts the stand-in portal of stubs/ once for the run and points the app at it before the app
 * reads its address; waits for answers on the main looper.
 */
public final class Portal {
    private static PortalServer server;

    private Portal() {
    }

    public static synchronized PortalServer server() {
        if (server == null) {
            server = new PortalServer(Consts.USERNAME_TOKEN, Consts.PASSWORD_TOKEN);
            try {
                System.setProperty("smcportal.portal", server.start(0));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /**
     * Runs the step with, in the stand-in's place, a portal that hands out new tokens and answers
     * every other request 401, as if it never took them, until the app shows its error dialog, and
     * dismisses it; returns how many requests the portal refused.
     */
    public static int refusingEveryToken(Runnable step) throws IOException {
        int port = server.port();
        server.stop();
        AtomicInteger refused = new AtomicInteger();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        refusing.createContext("/portalhub/", exchange -> {
            boolean token = exchange.getRequestURI().getPath().equals("/portalhub/Token");
            byte[] out = (token ? "{\"access_token\":\"new" + refused.get() + "\"}" : "{}").getBytes(StandardCharsets.UTF_8);
            if (!token) refused.incrementAndGet();
            exchange.sendResponseHeaders(token ? 200 : 401, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        refusing.start();
        try {
            step.run();
            String error = RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong);
            waitUntil(() -> error.equals(dialogText()));
            settle();
            ShadowDialog.getLatestDialog().dismiss();
        } finally {
            refusing.stop(0);
            server.start(port);
        }
        return refused.get();
    }

    /** Runs the main looper until the condition holds, for up to 15 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, long enough for any request sent to be answered. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The message of the WarningDialog or ErrorDialog showing now, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView title = dialog.findViewById(R.id.titleTv);
        return title == null ? null : title.getText().toString();
    }
}
