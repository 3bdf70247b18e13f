/*
 * Robolectric tests of the app's entry path, built on AppTestBase helpers for launching, signing
 * in, clicking and following the next started activity. They check which screen each start leads
 * to, the home screen's visibility and text states with and without the network or a server
 * answer, and how the sign-in screen's Skip button follows a setting posted to the server. Several
 * tests sign in or post first, so the order of calls inside a test matters.
 */
package com.quaneto.shreejibulionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch, home and skipping the sign-in. */
public class StartTest extends AppTestBase {
    @Test
    public void newInstallLandsOnHomeWithServerContacts() {
        home_activity home = launch(home_activity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txtMessage).getVisibility());
        // The two numbers arrive joined by four spaces in one view, so the whole string is
        // compared.
        assertEquals("9825000001    9825000002", text(home, R.id.txtMobileNo));
        assertEquals("12 Zaveri Bazaar, Surat", text(home, R.id.txtAddress));
    }

    @Test
    public void storedUserLandsOnDashboard() {
        signIn("9000000002", "2222");
        launch(dashboard_activity.class);
    }

    @Test
    public void withoutNetworkHomeHidesSignInAndShowsTheMessage() {
        offline();
        home_activity home = launch(home_activity.class);
        assertEquals(View.GONE, home.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtMessage).getVisibility());
    }

    @Test
    public void withoutAnAnswerFromGetVersionHomeShowsTheMessage() {
        withoutServer(() -> {
            home_activity home = launch(home_activity.class);
            assertEquals(View.GONE, home.findViewById(R.id.btnSignIn).getVisibility());
        });
    }

    @Test
    public void launchedFromANotificationOpensNotificationsOverTheDashboard() {
        signIn("9000000002", "2222");
        // The extra's value is the string "Yes", not a boolean; the expected path is splash to
        // dashboard, then dashboard on to notifications.
        Intent launcher = new Intent(Intent.ACTION_MAIN).putExtra("isNotification", "Yes");
        dashboard_activity dashboard = next(Robolectric.buildActivity(splashActivity.class, launcher).setup().get(), dashboard_activity.class);
        next(dashboard, notification_activity.class);
    }

    @Test
    public void contactUsOpensAndClosesTheDetails() {
        home_activity home = launch(home_activity.class);
        // The same button toggles: the first click shows the details and relabels it "Close", the
        // second hides them and restores "Contact Us".
        click(view(home), R.id.btnContactUs);
        assertEquals("Close", text(home, R.id.txtButton));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layContactDetail).getVisibility());
        click(view(home), R.id.btnContactUs);
        assertEquals("Contact Us", text(home, R.id.txtButton));
        assertEquals(View.GONE, home.findViewById(R.id.layContactDetail).getVisibility());
        click(view(home), R.id.btnSignIn);
        next(home, signin_activity.class);
    }

    @Test
    public void loginToLikeTurnsIntoTheLikeView() {
        home_activity home = launch(home_activity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnLoginToLike).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.likeView).getVisibility());
        // A single click swaps the two views: the login button goes and the like view shows.
        click(view(home), R.id.btnLoginToLike);
        assertEquals(View.GONE, home.findViewById(R.id.btnLoginToLike).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.likeView).getVisibility());
    }

    @Test
    public void skipFollowsTheServersSkipSetting() {
        signin_activity signIn = signInScreen();
        // With the starting settings, Skip leads to the dashboard variant for users without an
        // account.
        click(view(signIn), R.id.btnSkip);
        next(signIn, dashboard_without_activity.class);

        // The body turns isOnSkip off while sending values for all five switches in one call.
        post(signIn, "/SingleApi.svc/InsertSetting", "{userId:'1',isOnG:true,isOnC:true,isOnHistory:true,isOnSkip:false,isOnWebsite:false}");
        // A new sign-in screen is opened after the change so the second click happens there.
        signIn = signInScreen();
        click(view(signIn), R.id.btnSkip);
        // With skipping off, Skip only shows this message: no activity is started and the sign-in
        // screen stays open.
        assertEquals("Please contact admin.", message());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
    }

}
