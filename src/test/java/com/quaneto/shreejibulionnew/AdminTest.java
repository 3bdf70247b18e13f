package com.quaneto.shreejibulionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The admin's client list and its dialogs, and the settings screen. */
public class AdminTest extends AppTestBase {
    static JSONObject client(client_activity screen, String userId) throws Exception {
        JSONArray clients = post(screen, "/SingleApi.svc/GetClients", "{}").getJSONObject("GetClientsResult").getJSONArray("clientData");
        for (int i = 0; i < clients.length(); i++) {
            if (clients.getJSONObject(i).getString("userId").equals(userId)) return clients.getJSONObject(i);
        }
        throw new AssertionError("no client " + userId);
    }

    static client_activity clients() {
        client_activity screen = open(signIn("9000000001", "1111"), R.id.client, client_activity.class);
        ListView list = list(screen, R.id.listClient);
        waitUntil("the client list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return screen;
    }

    static View tradingDialog(ListView list, int position) {
        row(list, position).findViewById(R.id.layItem).performClick();
        return dialogWith(R.id.btnSetTrade).getWindow().getDecorView();
    }

    @Test
    public void clientListShowsRecentClientsAllAndSearches() {
        client_activity screen = clients();
        ListView list = list(screen, R.id.listClient);
        assertEquals("today's and yesterday's", 2, list.getAdapter().getCount());
        View ravi = row(list, 0);
        assertEquals("Today", text(ravi, R.id.txtDay));
        assertEquals("Ravi Patel", text(ravi, R.id.txtClientName));
        assertEquals("H ON", text(ravi, R.id.txtHistoryStatus));
        assertEquals("B ON", text(ravi, R.id.txtStatusTrading));
        assertEquals("ON", text(ravi, R.id.txtStatusPrice));
        assertEquals(screen.getResources().getColor(R.color.green), ((TextView) ravi.findViewById(R.id.txtClientId)).getCurrentTextColor());
        View meena = row(list, 1);
        assertEquals("Yesterday", text(meena, R.id.txtDay));
        assertEquals("B OFF", text(meena, R.id.txtStatusTrading));
        assertEquals(screen.getResources().getColor(R.color.red), ((TextView) meena.findViewById(R.id.txtClientId)).getCurrentTextColor());

        click(view(screen), R.id.btnViewAllClient);
        assertEquals(3, list(screen, R.id.listClient).getAdapter().getCount());
        for (String search : new String[]{"SB004", "900000000", "desai"}) {
            click(view(screen), R.id.btnSearch);
            type(view(screen), R.id.txtSearch, search);
            ((TextView) screen.findViewById(R.id.txtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView found = list(screen, R.id.listClient);
            assertEquals(search, search.equals("900000000") ? 3 : 1, found.getAdapter().getCount());
        }
        click(view(screen), R.id.btnSearchCancel);
        assertEquals("back to all", 3, list(screen, R.id.listClient).getAdapter().getCount());
    }

    @Test
    public void tradingSwitchesAreSavedAndShown() throws Exception {
        client_activity screen = clients();
        ListView list = list(screen, R.id.listClient);
        View dialog = tradingDialog(list, 1);
        SwitchCompat trading = (SwitchCompat) dialog.findViewById(R.id.switchTrading);
        assertFalse(trading.isChecked());
        assertFalse(((SwitchCompat) dialog.findViewById(R.id.switchPrice)).isChecked());
        trading.setChecked(true);
        ((SwitchCompat) dialog.findViewById(R.id.switchPrice)).setChecked(true);
        click(dialog, R.id.btnSetTrade);
        assertEquals("Set trading and history successfully.", message());
        assertEquals("B ON", text(row(list, 1), R.id.txtStatusTrading));
        assertEquals("ON", text(row(list, 1), R.id.txtStatusPrice));
        JSONObject meena = client(screen, "3");
        assertTrue(meena.getBoolean("isTrading"));
        assertFalse(meena.getBoolean("isHistory"));
        assertTrue(meena.getBoolean("isPrice"));
    }

    @Test
    public void profileEditChecksItsFieldsAndSetsTheClientsPin() throws Exception {
        client_activity screen = clients();
        ListView list = list(screen, R.id.listClient);
        click(tradingDialog(list, 1), R.id.btnEditProfile);
        View profile = dialogWith(R.id.txtExpPin).getWindow().getDecorView();
        assertEquals("Meena", text(profile, R.id.txtFirstName));
        type(profile, R.id.txtCity, "");
        type(profile, R.id.txtPin, "12");
        click(profile, R.id.btnApplyProfile);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txtExpCity).getVisibility());
        assertEquals("Enter valid PIN", text(profile, R.id.txtExpPin));
        type(profile, R.id.txtPin, "");
        click(profile, R.id.btnApplyProfile);
        assertEquals("Enter PIN", text(profile, R.id.txtExpPin));

        type(profile, R.id.txtLastName, "Joshi");
        type(profile, R.id.txtCity, "Valsad");
        type(profile, R.id.txtPin, "4321");
        click(profile, R.id.btnApplyProfile);
        assertEquals("Profile update successfully.", message());
        assertEquals("Meena Joshi", text(row(list, 1), R.id.txtClientName));
        assertEquals("Valsad", client(screen, "3").getString("city"));
        reinstall();
        signIn("9000000003", "4321");
    }

    @Test
    public void notificationToAClientChecksItsFieldsAndReachesTheClient() throws Exception {
        client_activity screen = clients();
        click(tradingDialog(list(screen, R.id.listClient), 1), R.id.btnEditSendNotification);
        View dialog = dialogWith(R.id.btnSetNoti).getWindow().getDecorView();
        click(dialog, R.id.btnSetNoti);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtExplTilteNoti).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtExplMessageNoti).getVisibility());
        type(dialog, R.id.txtTitleNoti, "Account");
        type(dialog, R.id.txtMessageNoti, "Your trading is on.");
        click(dialog, R.id.btnSetNoti);
        assertEquals("Notification send successfully.", message());

        reinstall();
        notification_activity notifications = open(signIn("9000000003", "3333"), R.id.notification, notification_activity.class);
        assertEquals("Account", text(row(list(notifications, R.id.listNotification), 0), R.id.txtNotTitle));
    }

    @Test
    public void viewHistoryShowsTheClientsPurchasesForTheChosenDates() {
        client_activity screen = clients();
        View trading = tradingDialog(list(screen, R.id.listClient), 0);
        click(trading, R.id.btnViewHistory);
        withoutServer(() -> {
            click(dialogWith(R.id.btnLastMonth).getWindow().getDecorView(), R.id.btnApply);
            assertEquals("Something went wrong please try again later.", message());
        });
        assertNull(screen.getFragmentManager().findFragmentByTag("historyFilter"));
        click(trading, R.id.btnViewHistory);
        View dates = dialogWith(R.id.btnLastMonth).getWindow().getDecorView();
        click(dates, R.id.btnLastMonth);
        click(dates, R.id.btnApply);
        View result = fragment(screen, "historyFilter");
        ListView rows = (ListView) result.findViewById(R.id.listHistory);
        assertEquals(4, rows.getAdapter().getCount());
        double total = 0;
        for (int i = 0; i < 4; i++) {
            View row = row(rows, i);
            total += Double.parseDouble(text(row, R.id.txtQuantity).split(" ")[0]) * Double.parseDouble(text(row, R.id.txtAmount));
        }
        assertEquals(String.format("%.2f", total), text(result, R.id.txtTotal));
    }

    static setting_activity settings(String mobile, String pin) {
        return open(signIn(mobile, pin), R.id.setting, setting_activity.class);
    }

    @Test
    public void switchesShowAndSaveTheSettings() throws Exception {
        setting_activity screen = settings("9000000001", "1111");
        SwitchCompat skip = (SwitchCompat) screen.findViewById(R.id.switchSkip);
        assertTrue(skip.isChecked());
        assertFalse(((SwitchCompat) screen.findViewById(R.id.switchWeb)).isChecked());
        assertEquals("1.0", text(screen, R.id.txtVersion));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layAdmin).getVisibility());
        skip.setChecked(false);
        click(view(screen), R.id.btnApply);
        assertEquals("Change setting successfully.", message());
        assertEquals("False", settings().getString("skipSetting", null));

        reinstall();
        signin_activity signIn = signInScreen();
        click(view(signIn), R.id.btnSkip);
        assertEquals("Please contact admin.", message());
    }

    @Test
    public void rateDialogChecksItsFieldsAndSetsTheRatesTheDashboardShows() {
        setting_activity screen = settings("9000000001", "1111");
        click(view(screen), R.id.btnEditPrice);
        View price = dialogWith(R.id.btnApplyPrice).getWindow().getDecorView();
        click(price, R.id.chkGuest);
        assertEquals("72300", text(price, R.id.txtGold999));
        type(price, R.id.txtSilverP, "");
        click(price, R.id.btnApplyPrice);
        assertEquals(View.VISIBLE, price.findViewById(R.id.txtExpSilverP).getVisibility());
        type(price, R.id.txtSilverP, "88000");
        type(price, R.id.txtGold999, "72600");
        click(price, R.id.btnApplyPrice);
        waitUntil("the last change", () -> !text(screen, R.id.txtLastSetTime).isEmpty());

        reinstall();
        dashboard_without_activity guest = guestDashboard();
        click(view(guest), R.id.adView);
        waitUntil("the new guest rate", () -> text(guest, R.id.txtGold999Price).equals("72600"));
        assertEquals("88000", text(guest, R.id.txtSilverPPrice));
    }

    @Test
    public void changePinGoesThroughTheCode() {
        setting_activity screen = settings("9000000002", "2222");
        assertEquals("a client has no admin part", View.GONE, screen.findViewById(R.id.layAdmin).getVisibility());
        click(view(screen), R.id.btnEditPin);
        waitUntil("the code message", () -> message().equals("Verification code sent successfully."));
        click(dialogWith(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);
        View update = fragment(screen, "Update Pin");
        type(update, R.id.txtVerificationCode, SignInTest.wrong(server.sms("9000000002")));
        type(update, R.id.txtNewPin, "2468");
        type(update, R.id.txtConfirmPin, "2468");
        click(update, R.id.btnNextUpdate);
        waitUntil("the refusal", () -> text(update, R.id.txtExpMobileVerCode).equals("Verification code does not match."));
        type(update, R.id.txtVerificationCode, server.sms("9000000002"));
        click(update, R.id.btnNextUpdate);
        waitUntil("the new PIN", () -> screen.getFragmentManager().findFragmentByTag("Update Pin") == null);
        reinstall();
        signIn("9000000002", "2468");
    }

    @Test
    public void profileEditShowsTheNewNameAndCity() {
        setting_activity screen = settings("9000000002", "2222");
        assertEquals("Ravi Patel", text(screen, R.id.txtUserName));
        click(view(screen), R.id.btnEditProfile);
        View profile = dialogWith(R.id.btnApplyProfile).getWindow().getDecorView();
        type(profile, R.id.txtLastName, "Shah");
        type(profile, R.id.txtCity, "Ankleshwar");
        click(profile, R.id.btnApplyProfile);
        waitUntil("the new name", () -> text(screen, R.id.txtUserName).equals("Ravi Shah"));
        assertEquals("Ankleshwar", text(screen, R.id.lblCity));
    }

    @Test
    public void adminMessageNotificationAndContactsReachTheDashboards() {
        setting_activity screen = settings("9000000001", "1111");
        click(view(screen), R.id.btnEditMainMessage);
        View message = dialogWith(R.id.btnSetMessage).getWindow().getDecorView();
        type(message, R.id.txtMainMessage, "Closed for Diwali.");
        click(message, R.id.btnSetMessage);
        assertEquals("Main message set successfully.", message());

        click(view(screen), R.id.btnEditNotification);
        View notify = dialogWith(R.id.btnSetNoti).getWindow().getDecorView();
        click(notify, R.id.chkGuestNotify);
        type(notify, R.id.txtTitleNoti, "Diwali");
        type(notify, R.id.txtMessageNoti, "Happy Diwali to all.");
        click(notify, R.id.btnSetNoti);
        waitUntil("the notification", () -> message().startsWith("Notification"));

        click(view(screen), R.id.btnEditAdminContact);
        View contact = dialogWith(R.id.btnApplyAdminContact).getWindow().getDecorView();
        assertEquals("9825000001", text(contact, R.id.txtAdminMob1));
        type(contact, R.id.txtAdminLand2, "0261-2400009");
        click(contact, R.id.btnApplyAdminContact);
        waitUntil("the contact", () -> "0261-2400009".equals(settings().getString("landLine2", null)));

        reinstall();
        dashboard_without_activity guest = guestDashboard();
        assertEquals("Closed for Diwali.", text(guest, R.id.txtAdminMessage));
        assertEquals("0261-2400009", text(guest, R.id.lblLandLine2));
        shadowOf(guest).clickMenuItem(R.id.notification);
        notification_activity notifications = next(guest, notification_activity.class);
        assertEquals("Diwali", text(row(list(notifications, R.id.listNotification), 0), R.id.txtNotTitle));
    }
}
