package com.quaneto.shreejibulionnew;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the host (Android) does for the app: start the activity an intent names, and run the main
 * looper while the app's background tasks answer; and what a user does: type and tap.
 */
public class Host {
    /** Runs the main looper (and its clock) until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /** Waits for the activity to start another one and starts it as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitUntil(expected.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " but " + started[0].getComponent().getShortClassName() + " started");
        }
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Starts the app from its launcher intent and returns the first screen it routes to. */
    static <T extends Activity> T launch(Class<T> firstScreen) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return next(Robolectric.buildActivity(splashActivity.class, launcher).setup().get(), firstScreen);
    }

    /** The sign-in screen, reached from home as a user does. */
    static signin_activity signInScreen() {
        home_activity home = launch(home_activity.class);
        click(view(home), R.id.btnSignIn);
        return next(home, signin_activity.class);
    }

    /** Signs in through home and signin_activity, as a user does. */
    static dashboard_activity signIn(String mobile, String pin) {
        signin_activity signIn = signInScreen();
        type(view(signIn), R.id.txtMobileNo, mobile);
        type(view(signIn), R.id.txtPin, pin);
        click(view(signIn), R.id.btnNext);
        return next(signIn, dashboard_activity.class);
    }

    /** The guest dashboard, reached by skipping the sign-in. */
    static dashboard_without_activity guestDashboard() {
        signin_activity signIn = signInScreen();
        click(view(signIn), R.id.btnSkip);
        return next(signIn, dashboard_without_activity.class);
    }

    /** Opens a screen from the dashboard's menu. */
    static <T extends Activity> T open(dashboard_activity dashboard, int item, Class<T> screen) {
        shadowOf(dashboard).clickMenuItem(item);
        return next(dashboard, screen);
    }

    /** A dashboard's options menu, once the app has created it. */
    static Menu menu(Activity activity) {
        waitUntil("the menu", () -> activity instanceof dashboard_activity ? ((dashboard_activity) activity).menu != null
                : ((dashboard_without_activity) activity).menu != null);
        return activity instanceof dashboard_activity ? ((dashboard_activity) activity).menu : ((dashboard_without_activity) activity).menu;
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The row the list's adapter builds at the position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The app's "AppSettings" preferences, which every screen reads. */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    /** The app's data as on a new install (the app has no sign-out). */
    static void reinstall() {
        settings().edit().clear().commit();
    }

    /** Runs the steps while the server gives no answer. */
    static void withoutServer(Runnable steps) {
        String url = ApiCall.mainURL;
        ApiCall.mainURL = "http://127.0.0.1:1";
        try {
            steps.run();
        } finally {
            ApiCall.mainURL = url;
        }
    }

    /** The device loses its network. */
    static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Whether the activity's window shows the text (a snack bar, say). */
    static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        view(activity).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static View view(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static String text(Activity activity, int id) {
        return text(view(activity), id);
    }

    static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** The latest dialog the app showed, once it is showing and holds the view. */
    static Dialog dialogWith(int id) {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The message of ApiCall's message box, once one shows. */
    static String message() {
        return ((TextView) dialogWith(R.id.txtMessage).findViewById(R.id.txtMessage)).getText().toString();
    }

    /** The view of a dialog fragment the activity shows, once it is there. */
    static View fragment(Activity activity, String tag) {
        waitUntil(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Posts to the server as another device of the app would (the admin's, say). */
    static JSONObject post(Activity context, String path, String json) {
        JSONObject answer = new ApiCall(context).ApiCall(json, path);
        assertNotNull(path, answer);
        return answer;
    }
}
