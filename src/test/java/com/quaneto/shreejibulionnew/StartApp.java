/*
 * Brings up the app in Robolectric against a backend on a chosen port and prints what its first
 * real screen shows. The static block runs when the class loads, before run(), so api.url is in
 * place before any activity reads it. run() waits for the splash activity to start its next
 * activity, builds that activity from the same intent and passes its view tree to print, which
 * writes texts depth-first.
 */
package com.quaneto.shreejibulionnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Paths;

import backend.BackendServer;

/**
 * The README's start command (not a test): runs the app as its host would. It starts the backend
 * stand-in on backend.port (8090) unless one already listens there, points ApiCall at it, launches
 * splashActivity from the launcher intent, and prints the first screen the app routes to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends Host {
    static final int PORT = Integer.getInteger("backend.port", 8090);

    static {
        try (Socket probe = new Socket("127.0.0.1", PORT)) {
            System.out.println("Using the backend already on port " + PORT);
        } catch (IOException notRunning) {
            try {
                // Both paths are relative to the working directory, so this needs to run from the
                // project root.
                new BackendServer(Paths.get("stubs/server/seed.json"), Paths.get("target/outbox")).start(PORT);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            System.out.println("Started the backend stand-in on port " + PORT);
        }
        // Set on both branches, so the app always talks to the local port, whether the server was
        // found there or started here.
        System.setProperty("api.url", "http://127.0.0.1:" + PORT);
    }

    @Test
    public void run() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(splashActivity.class, launcher).setup().get();
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda hand the intent out, since a lambda can only capture
        // effectively final locals.
        waitUntil("the first screen", () -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The screen's class comes from the started intent's component by reflection; asSubclass
        // throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, started[0]).setup().get();
        System.out.println("On screen: " + screen.getSimpleName());
        print(view(activity));
    }

    static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views that are not shown are still printed, marked, because isShown is false when
            // the view or any ancestor is not visible.
            System.out.println("  " + ((TextView) view).getText() + (view.isShown() ? "" : "   (hidden)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
