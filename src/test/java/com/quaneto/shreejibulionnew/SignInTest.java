/*
 * Walks the sign-in screen through its cases: a right PIN, empty fields, a wrong PIN, no server
 * answer, no network, registering a new number by SMS code and resetting a forgotten PIN. Codes
 * are read from the test server with server.sms(), and wrong() derives a code that cannot match.
 * Each flow checks the screen that follows and the profile cached in settings. The last two flows
 * sign in again after reinstall() to prove that the server kept the new account or PIN.
 */
package com.quaneto.shreejibulionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign in, register and forgot PIN. */
public class SignInTest extends AppTestBase {
    @Test
    public void rightPinSignsInAndCachesTheUser() {
        // A right PIN caches the profile fields and the UserLogin flag as strings, while the PIN
        // itself is not stored.
        signIn("9000000002", "2222");
        SharedPreferences settings = settings();
        assertEquals("Ravi", settings.getString("firstName", null));
        assertEquals("Surat", settings.getString("city", null));
        assertEquals("True", settings.getString("clientPriceSetting", null));
        assertEquals("True", settings.getString("UserLogin", null));
        assertNull("the PIN is checked by the server and not kept", settings.getString("userPin", null));
    }

    @Test
    public void emptyFieldsAndAWrongPinAreRefused() {
        signin_activity signIn = signInScreen();
        // Pressing Next with both fields empty shows both explanations at once.
        click(view(signIn), R.id.btnNext);
        assertEquals("Enter Mobile number", text(signIn, R.id.txtExplanation));
        assertEquals("Enter PIN", text(signIn, R.id.txtExplanationPin));
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.txtExplanationPin).getVisibility());

        type(view(signIn), R.id.txtMobileNo, "9000000002");
        type(view(signIn), R.id.txtPin, "9999");
        click(view(signIn), R.id.btnNext);
        // The server judges the PIN, so the hint is awaited. Afterwards the progress dialog must
        // be closed and no screen started.
        waitUntil("the PIN hint", () -> signIn.findViewById(R.id.txtExplanationPin).getVisibility() == View.VISIBLE);
        assertEquals("Enter Valid PIN", text(signIn, R.id.txtExplanationPin));
        assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void withoutAnAnswerOrANetworkSignInSaysSo() {
        signin_activity signIn = signInScreen();
        type(view(signIn), R.id.txtMobileNo, "9000000002");
        type(view(signIn), R.id.txtPin, "2222");
        // No answer from the server and no network give two different messages: a dialog in the
        // first case and text shown on the screen in the second.
        withoutServer(() -> {
            click(view(signIn), R.id.btnNext);
            assertEquals("Something went wrong please try again latter.", message());
        });
        offline();
        click(view(signIn), R.id.btnNext);
        assertTrue(shows(signIn, "Please check internet connection !."));
    }

    @Test
    public void aNewNumberRegistersThroughTheVerificationCode() {
        signin_activity signIn = signInScreen();
        type(view(signIn), R.id.txtMobileNo, "9111111111");
        type(view(signIn), R.id.txtPin, "5678");
        // An unknown number entered with a PIN offers registration. The profile dialog that
        // follows refuses an empty first name, last name and city.
        click(view(signIn), R.id.btnNext);
        assertEquals("Would you like to register?", message());
        click(dialogWith(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);

        View profile = dialogWith(R.id.btnApplyProfile).getWindow().getDecorView();
        click(profile, R.id.btnApplyProfile);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txtExpFirstName).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txtExpLastName).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txtExpCity).getVisibility());
        type(profile, R.id.txtFirstName, "Asha");
        type(profile, R.id.txtLastName, "Mehta");
        type(profile, R.id.txtCity, "Bharuch");
        click(profile, R.id.btnApplyProfile);
        // Only the start of the code message is matched, so any text after it is allowed.
        waitUntil("the code message", () -> message().startsWith("Verification code sent successfully."));
        click(dialogWith(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);

        View verification = fragment(signIn, "Verification");
        click(verification, R.id.btnRightVerify);
        assertEquals("Enter verification code.", text(verification, R.id.txtExpVerCode));
        // A wrong code is refused and the progress dialog closes. The code from server.sms() then
        // opens the dashboard and caches the new profile.
        type(verification, R.id.txtVerificationCode, wrong(server.sms("9111111111")));
        click(verification, R.id.btnRightVerify);
        waitUntil("the refusal", () -> text(verification, R.id.txtExpVerCode).equals("Verification code does not match."));
        assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        type(verification, R.id.txtVerificationCode, server.sms("9111111111"));
        click(verification, R.id.btnRightVerify);
        next(signIn, dashboard_activity.class);
        assertEquals("Asha", settings().getString("firstName", null));

        // After reinstall(), the new number signs in with the PIN chosen at registration.
        reinstall();
        signIn("9111111111", "5678");
    }

    @Test
    public void forgotPinSetsANewPinOnTheServer() {
        signin_activity signIn = signInScreen();
        type(view(signIn), R.id.txtMobileNo, "9222222222");
        // Forgot PIN on an unknown number is refused with a message.
        click(view(signIn), R.id.btnForgotPin);
        assertEquals("Mobile number not exists please enter correct mobile number", message());

        type(view(signIn), R.id.txtMobileNo, "9000000004");
        click(view(signIn), R.id.btnForgotPin);
        waitUntil("the code message", () -> message().equals("Verification code sent successfully."));
        click(dialogWith(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);

        View update = fragment(signIn, "Update Pin");
        // With all fields empty, Next flags the code, the new PIN and the confirmation. A
        // confirmation that differs is reported at once, while the refusal of the wrong code has
        // to be awaited.
        click(update, R.id.btnNextUpdate);
        assertEquals(View.VISIBLE, update.findViewById(R.id.txtExpMobileVerCode).getVisibility());
        assertEquals(View.VISIBLE, update.findViewById(R.id.txtExpNewPin).getVisibility());
        assertEquals("Enter confirm pin", text(update, R.id.txtExpConfirmPin));
        type(update, R.id.txtVerificationCode, wrong(server.sms("9000000004")));
        type(update, R.id.txtNewPin, "7777");
        type(update, R.id.txtConfirmPin, "7778");
        click(update, R.id.btnNextUpdate);
        assertEquals("Does not match.", text(update, R.id.txtExpConfirmPin));
        type(update, R.id.txtConfirmPin, "7777");
        click(update, R.id.btnNextUpdate);
        waitUntil("the refusal", () -> text(update, R.id.txtExpMobileVerCode).equals("Verification code does not match."));
        type(update, R.id.txtVerificationCode, server.sms("9000000004"));
        click(update, R.id.btnNextUpdate);
        // The right code opens the dashboard with the client rates and caches the user's profile.
        dashboard_activity dashboard = next(signIn, dashboard_activity.class);
        waitUntil("client rates", () -> text(dashboard, R.id.txtGold999Price).equals("72150"));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.scroll).getVisibility());
        assertEquals("Kiran", settings().getString("firstName", null));

        // After reinstall(), 7777 signs in, and after another reinstall() 4444 is refused.
        reinstall();
        signIn("9000000004", "7777");
        reinstall();
        signin_activity again = signInScreen();
        type(view(again), R.id.txtMobileNo, "9000000004");
        type(view(again), R.id.txtPin, "4444");
        click(view(again), R.id.btnNext);
        waitUntil("the PIN hint", () -> again.findViewById(R.id.txtExplanationPin).getVisibility() == View.VISIBLE);
        assertEquals("Enter Valid PIN", text(again, R.id.txtExplanationPin));
    }

    /**
     * Returns a four-digit code that differs from the given one: "0001" for "0000", otherwise
     * "0000".
     */
    static String wrong(String code) {
        return code.equals("0000") ? "0001" : "0000";
    }
}
