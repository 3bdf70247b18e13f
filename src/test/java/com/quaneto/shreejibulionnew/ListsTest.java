/*
 * Drives the notifications, purchase history and alerts screens of a signed-in user against the
 * test server. Each test checks the rows shown and also reads the server's state back with post().
 * The static filter(), dateOption() and apply() helpers run in that order: open the filter
 * fragment, pick a date option in its calendar dialog, then apply and wait for the result fragment
 * tagged historyFilter. setAlert() edits one alert row through its dialog and reads the stored
 * alert back at the same position. Several tests end by going offline() and checking that a
 * refresh stops its spinner.
 */
package com.quaneto.shreejibulionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

/** Notifications, purchase history, the history filter and e-mail, alerts. */
public class ListsTest extends AppTestBase {
    @Test
    public void notificationsShowDayHeadersAreMarkedShownAndRefresh() throws Exception {
        // Signs in the user the server knows as userId '2', the id that the posts below use.
        dashboard_activity dashboard = signIn("9000000002", "2222");
        // The unread count is held as a string in App.NotificationSize and is "2" before the
        // screen opens.
        assertEquals("2", App.NotificationSize);
        notification_activity screen = open(dashboard, R.id.notification, notification_activity.class);
        ListView list = list(screen, R.id.listNotification);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Rates revised", text(row(list, 0), R.id.txtNotTitle));
        // The first row of each day shows its layTitle header. Rows 0 and 1 share a day, so only
        // row 0 has a header, and row 2 starts the next day.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layTitle).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.layTitle).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.layTitle).getVisibility());

        // Opening the screen clears the shared count to null and marks every notification as shown
        // on the server, which the loop reads back to check.
        waitUntil("the badge to clear", () -> App.NotificationSize == null);
        JSONArray onServer = post(screen, "/SingleApi.svc/GetNotifications", "{userId:'2'}")
                .getJSONObject("GetNotificationsResult").getJSONArray("notificationData");
        for (int i = 0; i < onServer.length(); i++) assertTrue(onServer.getJSONObject(i).getBoolean("isShow"));
        // A RESULT_OK result with request code 6 delivered to the dashboard must leave the
        // notification badge without its count view.
        dashboard.onActivityResult(6, Activity.RESULT_OK, null);
        assertNull(menu(dashboard).findItem(R.id.notification).getActionView().findViewById(R.id.txtCount));

        // A notification sent on the server after the screen opened appears only after btnRefresh,
        // at the top of the list, raising the count from 3 to 4.
        post(screen, "/SingleApi.svc/SendUserNotification", "{userId:'2',title:'Market open',message:'Rates are live.'}");
        click(view(screen), R.id.btnRefresh);
        waitUntil("the new notification", () -> list.getAdapter().getCount() == 4);
        assertEquals("Market open", text(row(list, 0), R.id.txtNotTitle));
        assertEquals("Rates are live.", text(row(list, 0), R.id.txtDetail));

        // With the network off, a refresh started with the spinner showing must turn the spinner
        // off and show the connection message.
        offline();
        screen.refreshView.setRefreshing(true);
        screen.RefreshContent();
        waitUntil("the spinner to stop", () -> !screen.refreshView.isRefreshing());
        assertTrue(shows(screen, "Please check your Internet Connection!"));
    }

    @Test
    public void historyShowsThePurchasesAndRefreshesFromTheServer() {
        dashboard_activity dashboard = signIn("9000000002", "2222");
        history_activity history = open(dashboard, R.id.history, history_activity.class);
        ListView list = list(history, R.id.listHistory);
        assertEquals(4, list.getAdapter().getCount());
        // The first row shows product, quantity, amount and a time ending in 11:20 AM, and row 1
        // uses the gray money image.
        View first = row(list, 0);
        assertEquals("Gold999", text(first, R.id.txtProduct));
        assertEquals("10", text(first, R.id.txtQuantity));
        assertEquals("72100", text(first, R.id.txtAmount));
        assertTrue(text(first, R.id.txtClientIdHistory).endsWith(" 11:20 AM"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layTitle).getVisibility());
        assertEquals(R.drawable.imgmoney_gray, shadowOf(((ImageView) row(list, 1).findViewById(R.id.imgImage)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, history.findViewById(R.id.btnFilter).getVisibility());

        // Emptying the cached historyList to "[]" before RefreshContent means the four rows
        // awaited below can only come from the server.
        settings().edit().putString("historyList", "[]").commit();
        history.RefreshContent();
        waitUntil("the server's list", () -> list.getAdapter().getCount() == 4);

        offline();
        history.refreshView.setRefreshing(true);
        history.RefreshContent();
        waitUntil("the spinner to stop", () -> !history.refreshView.isRefreshing());
    }

    @Test
    public void historyControlsFollowTheHistoryRule() {
        // For a user with history off, neither the filter button nor the refreshView is shown.
        history_activity client = open(signIn("9000000003", "3333"), R.id.history, history_activity.class);
        assertEquals("history off", View.GONE, client.findViewById(R.id.btnFilter).getVisibility());
        assertEquals(View.GONE, client.findViewById(R.id.refreshView).getVisibility());

        reinstall();
        history_activity admin = open(signIn("9000000001", "1111"), R.id.history, history_activity.class);
        assertEquals(View.VISIBLE, admin.findViewById(R.id.btnFilter).getVisibility());
        // For the admin, the quantity cell also carries the client code after the quantity, as in
        // "10   SB002".
        assertEquals("10   SB002", text(row(list(admin, R.id.listHistory), 0), R.id.txtQuantity));

        // Turning isOnHistory off in the server settings, with the other flags given explicitly,
        // hides the filter for userId '2', who had it in the earlier test.
        post(admin, "/SingleApi.svc/InsertSetting", RatesTest.ADMIN + "isOnG:true,isOnC:true,isOnHistory:false,isOnSkip:true,isOnWebsite:false}");
        reinstall();
        history_activity withoutSetting = open(signIn("9000000002", "2222"), R.id.history, history_activity.class);
        assertEquals("history setting off", View.GONE, withoutSetting.findViewById(R.id.btnFilter).getVisibility());
    }

    /**
     * Opens the history filter and returns the view of the fragment tagged "Filter", which
     * dateOption() and apply() then act on.
     */
    static View filter(history_activity history) {
        click(view(history), R.id.btnFilter);
        return fragment(history, "Filter");
    }

    /**
     * Finds the calendar dialog by its btnYesterday button, clicks the given option and applies
     * it; the chosen label then shows in lblDays of the filter.
     */
    static void dateOption(View filter, int option) {
        click(filter, R.id.btnShowCalander);
        View dates = dialogWith(R.id.btnYesterday).getWindow().getDecorView();
        click(dates, option);
        click(dates, R.id.btnApply);
    }

    /**
     * Waits for both the historyFilter fragment and its view before fragment() reads it, because
     * that fragment appears only after a filtered request succeeds; after a failure it never
     * appears, as the end of the next test shows.
     */
    static View apply(history_activity history, View filter) {
        click(filter, R.id.btnApply);
        waitUntil("the filtered history", () -> history.getFragmentManager().findFragmentByTag("historyFilter") != null
                && history.getFragmentManager().findFragmentByTag("historyFilter").getView() != null);
        return fragment(history, "historyFilter");
    }

    @Test
    public void filterByDateOptionAndProductShowsTheMatchingRowsAndTotal() {
        history_activity history = open(signIn("9000000002", "2222"), R.id.history, history_activity.class);
        View filter = filter(history);
        // Yesterday with all products gives one row, with a total of 176600.00 shown with two
        // decimals.
        dateOption(filter, R.id.btnYesterday);
        assertEquals("Yesterday", text(filter, R.id.lblDays));
        click(filter, R.id.chkAll);
        View result = apply(history, filter);
        ListView rows = (ListView) result.findViewById(R.id.listHistory);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Silver Chorsa", text(row(rows, 0), R.id.txtProduct));
        assertEquals("176600.00", text(result, R.id.txtTotal));

        // btnBackFilter leaves the result, so filter() must reopen the filter before the next
        // choice.
        click(result, R.id.btnBackFilter);
        filter = filter(history);
        dateOption(filter, R.id.btnLastWeek);
        // Over the last week, checking the two gold products gives two rows, with Gold999 listed
        // before Gold995.
        click(filter, R.id.chkGold999);
        click(filter, R.id.chkGold995);
        rows = (ListView) apply(history, filter).findViewById(R.id.listHistory);
        assertEquals("gold rows of the last week", 2, rows.getAdapter().getCount());
        assertEquals("Gold999", text(row(rows, 0), R.id.txtProduct));
        assertEquals("Gold995", text(row(rows, 1), R.id.txtProduct));

        click(fragment(history, "historyFilter"), R.id.btnBackFilter);
        View again = filter(history);
        // With no answer from the server, applying shows the error message, keeps the filter
        // fragment visible and adds no historyFilter fragment.
        withoutServer(() -> {
            click(again, R.id.btnApply);
            assertEquals("Something went wrong please try again later.", message());
        });
        assertTrue("the filter stays open", history.getFragmentManager().findFragmentByTag("Filter").isVisible());
        assertNull(history.getFragmentManager().findFragmentByTag("historyFilter"));
    }

    @Test
    public void filterByCustomRangeSendsItsDates() {
        history_activity history = open(signIn("9000000002", "2222"), R.id.history, history_activity.class);
        View filter = filter(history);
        click(filter, R.id.btnShowCalander);
        click(dialogWith(R.id.btnCustom).getWindow().getDecorView(), R.id.btnCustom);
        View custom = dialogWith(R.id.datePickerStart).getWindow().getDecorView();
        // The range runs from 21 days ago to 4 days ago. Calendar.MONTH and DatePicker.updateDate
        // both count months from 0, so the month passes through unchanged.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -21);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, -4);
        ((DatePicker) custom.findViewById(R.id.datePickerStart)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) custom.findViewById(R.id.datePickerEnd)).updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        click(custom, R.id.btnApply);
        click(filter, R.id.chkAll);
        View result = apply(history, filter);
        assertEquals("357500 + 87000", "444500.00", text(result, R.id.txtTotal));
    }

    @Test
    public void adminFiltersAClientsHistoryAndMailsIt() throws Exception {
        history_activity history = open(signIn("9000000001", "1111"), R.id.history, history_activity.class);
        View filter = filter(history);
        // btnViewALL opens the client picker. Choosing the single client found fills
        // txtClientNumber with the number followed by the client code in brackets.
        click(filter, R.id.btnViewALL);
        View clients = dialogWith(R.id.listClient).getWindow().getDecorView();
        click(clients, R.id.btnSearch);
        type(clients, R.id.txtSearch, "kiran");
        ((android.widget.TextView) clients.findViewById(R.id.txtSearch)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) clients.findViewById(R.id.listClient);
        assertEquals(1, found.getAdapter().getCount());
        row(found, 0).findViewById(R.id.layItem).performClick();
        assertEquals("9000000004 (SB004)", text(filter, R.id.txtClientNumber));

        // All time and all products for the chosen client give the total 562000.00.
        dateOption(filter, R.id.btnAllTime);
        click(filter, R.id.chkAll);
        View result = apply(history, filter);
        assertEquals("216000 + 346000", "562000.00", text(result, R.id.txtTotal));

        click(result, R.id.btnSend);
        View mail = dialogWith(R.id.btnSendEmail).getWindow().getDecorView();
        // Sending with no address shows the e-mail explanation instead of sending.
        click(mail, R.id.btnSendEmail);
        assertEquals(View.VISIBLE, mail.findViewById(R.id.txtExplEmail).getVisibility());
        // The start time picks out the mail written here: the newest file in target/outbox
        // modified no earlier than one second before it, which allows for file times coarser than
        // a millisecond.
        long before = System.currentTimeMillis();
        type(mail, R.id.txtEmailHistory, "kiran@example.com");
        click(mail, R.id.btnSendEmail);
        assertEquals("Email send successfully.", message());
        File newest = Arrays.stream(new File("target/outbox").listFiles()).filter(f -> f.lastModified() >= before - 1000)
                .max(Comparator.comparingLong(File::lastModified)).get();
        String sent = Files.readString(newest.toPath());
        // The mail must start with its To line and list both products and the total with two
        // decimals.
        assertTrue(sent.startsWith("To: kiran@example.com"));
        assertTrue(sent.contains("Gold999") && sent.contains("Silver Chorsa") && sent.contains("Total: 562000.00"));
    }

    @Test
    public void alertsEditARemainingAlertWithItsDirection() throws Exception {
        dashboard_activity dashboard = signIn("9000000002", "2222");
        waitUntil("the client rates cache", () -> settings().contains("LiveRateC"));
        alertActivity alerts = open(dashboard, R.id.alert, alertActivity.class);
        ListView list = list(alerts, R.id.listAlert);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Remain", text(row(list, 0), R.id.txtStatus));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.layTitle).getVisibility());
        assertEquals("Show", text(row(list, 2), R.id.txtStatus));

        // Only Remain alerts open the edit dialog. The count of shown dialogs taken first proves
        // that a click on the Show row at position 2 opens none.
        int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        row(list, 2).findViewById(R.id.layItem).performClick();
        assertEquals("a shown alert is not edited", dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());

        // Both rows are given the same price 80000, yet the server stores the direction up for row
        // 0 and down for row 1.
        assertEquals("up", setAlert(list, 0, "80000"));
        assertEquals("down", setAlert(list, 1, "80000"));
        View edited = row(list, 1);
        assertEquals("80000", text(edited, R.id.txtAlertPrice));
        // The edited row shows the new price and an end date ten days on, formatted dd/MM/yyyy.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 10);
        assertEquals("End Date : " + new java.text.SimpleDateFormat("dd/MM/yyyy").format(end.getTime()), text(edited, R.id.txtEndDate));
    }

    /** Edits the alert at the row to the price, ten days on, and returns the direction the server holds. */
    String setAlert(ListView list, int position, String price) throws Exception {
        row(list, position).findViewById(R.id.layItem).performClick();
        View dialog = dialogWith(R.id.btnSetAlert).getWindow().getDecorView();
        // An empty price must first be refused, shown by txtExplAlertPrice, before the real price
        // is typed.
        type(dialog, R.id.txtAlertPrice, "");
        click(dialog, R.id.btnSetAlert);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtExplAlertPrice).getVisibility());
        type(dialog, R.id.txtAlertPrice, price);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 10);
        ((DatePicker) dialog.findViewById(R.id.datePickerEnd)).updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        click(dialog, R.id.btnSetAlert);
        assertEquals("Your Alert updated successfully.", message());
        // Reads the alerts back from StartInfoAPI for userId '2' and takes the one at the same
        // position, so the server's order must match the list's order.
        JSONObject start = post((Activity) list.getContext(), "/StartInfo.svc/StartInfoAPI", "{userId:'2'}").getJSONObject("StartInfoAPIResult");
        JSONArray alerts = start.getJSONObject("alertInfoResponce").getJSONArray("alertData");
        JSONObject alert = alerts.getJSONObject(position);
        assertEquals(price, alert.getString("alertPrice"));
        return alert.getString("direction");
    }
}
