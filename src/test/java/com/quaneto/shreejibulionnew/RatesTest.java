/*
 * Checks the guest and client dashboards: rates changed on the server with post() and coloured by
 * their change, and the guest's once-a-day ad gate kept under AddDate. It also covers the error
 * panel when prices are off, contact calls, the notification badge and the menu. The color() and
 * onScreen() helpers, the CONTACTS ids and the ADMIN prefix are shared, and ListsTest uses ADMIN
 * too. onScreen() waits for layout before measuring, so it can be called right after a screen
 * opens.
 */
package com.quaneto.shreejibulionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The guest and the client dashboards, on a phone screen of 480 by 800. */
@Config(qualifiers = "w480dp-h800dp")
public class RatesTest extends AppTestBase {
    /**
     * Opening of a JSON body sent as userId '1', which callers close with their own fields and a
     * brace; ADMIN + "rateFor:'G'}" gives "{userId:'1',rateFor:'G'}".
     */
    static final String ADMIN = "{userId:'1',";

    /**
     * Reads the current text colour of a TextView so it can be compared with the green and red
     * colour resources.
     */
    static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * The six contact labels, which must stay on screen whether the prices or the error panel
     * show.
     */
    static final int[] CONTACTS = {R.id.lblMobile1, R.id.lblMobile2, R.id.lblLandLine1, R.id.lblLandLine2, R.id.lblLandLine3, R.id.lblLandLine4};

    /** Fails unless each view, once the window is laid out, has a height and lies inside the window. */
    static void onScreen(Activity activity, int... ids) {
        // Measuring waits until no layout is pending, because heights and positions are not final
        // before then. The check compares the window coordinates of the top and bottom: a view at
        // 700 with height 120 in a window 800 high ends at 820 and fails.
        View window = view(activity);
        waitUntil("the layout", () -> !window.isLayoutRequested());
        for (int id : ids) {
            View shown = activity.findViewById(id);
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            String name = activity.getResources().getResourceEntryName(id);
            assertTrue(name + " has a height", shown.getHeight() > 0);
            assertTrue(name + " lies inside the window", at[1] >= 0 && at[1] + shown.getHeight() <= window.getHeight());
        }
    }

    @Test
    public void guestPricesShowOnceTheAdIsTappedAndFollowTheServer() {
        dashboard_without_activity guest = guestDashboard();
        // Until the ad is tapped, the prices stay hidden and the ad layout shows.
        assertEquals(View.GONE, guest.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.layAddLayout).getVisibility());
        click(view(guest), R.id.adView);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.scroll).getVisibility());
        waitUntil("guest rates", () -> text(guest, R.id.txtGold999Price).equals("72300"));
        assertEquals("2331.40", text(guest, R.id.txtGoldPrice));

        // Raising Gold999 from 72300 to 72500 colours it green, while Gold995, which the wait
        // calls a fall, turns red.
        post(guest, "/SingleApi.svc/InsertRateDetail", ADMIN + "rateFor:'G',gold999Rate:'72500',gold995Rate:'71900',silverCRate:'88600',silverPRate:'88350'}");
        waitUntil("new guest rates", () -> text(guest, R.id.txtGold999Price).equals("72500"));
        waitUntil("the fall", () -> text(guest, R.id.txtGold995Price).equals("71900"));
        assertEquals(guest.getResources().getColor(R.color.green), color(guest, R.id.txtGold999Price));
        assertEquals(guest.getResources().getColor(R.color.red), color(guest, R.id.txtGold995Price));

        // A second dashboard opened on the same day skips the ad gate.
        dashboard_without_activity again = guestDashboard();
        assertEquals("the ad was tapped today", View.VISIBLE, again.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.layAddLayout).getVisibility());
    }

    @Test
    public void guestRefreshShowsGuestRatesAndLeavesTheClientCache() {
        dashboard_without_activity guest = guestDashboard();
        // A refresh from the menu shows a progress dialog. Once it closes, the guest rates show
        // and nothing has been cached under LiveRateC.
        shadowOf(guest).clickMenuItem(R.id.refresh);
        waitUntil("the refresh", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("72300", text(guest, R.id.txtGold999Price));
        assertNull(settings().getString("LiveRateC", null));
    }

    @Test
    public void guestAdTapOpensThePricesForThatDayOnly() {
        dashboard_without_activity guest = guestDashboard();
        click(view(guest), R.id.adView);
        // The tap stores today's date as dd/MM/yyyy in AddDate, and moving that date back one day
        // brings the gate back.
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        assertEquals(day.format(Calendar.getInstance().getTime()), settings().getString("AddDate", null));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        settings().edit().putString("AddDate", day.format(yesterday.getTime())).commit();
        dashboard_without_activity nextDay = guestDashboard();
        assertEquals(View.GONE, nextDay.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.VISIBLE, nextDay.findViewById(R.id.layAddLayout).getVisibility());
    }

    @Test
    public void guestWithoutPriceSettingSeesTheErrorPanel() {
        dashboard_without_activity guest = guestDashboard();
        click(view(guest), R.id.adView);
        // With isOnG false, a later guest dashboard shows the error panel and keeps the prices
        // hidden even though the ad was tapped today.
        post(guest, "/SingleApi.svc/InsertSetting", ADMIN + "isOnG:false,isOnC:true,isOnHistory:true,isOnSkip:true,isOnWebsite:false}");
        dashboard_without_activity later = guestDashboard();
        assertEquals(View.VISIBLE, later.findViewById(R.id.layError).getVisibility());
        assertEquals("the ad tapped today opens no prices", View.GONE, later.findViewById(R.id.scroll).getVisibility());
        onScreen(later, R.id.layError);
        onScreen(later, CONTACTS);
    }

    @Test
    public void guestSeesMessageContactsAndBadgeAndCanCall() {
        dashboard_without_activity guest = guestDashboard();
        assertEquals("Market closes at 5 PM today.", text(guest, R.id.txtAdminMessage));
        onScreen(guest, CONTACTS);
        // A contact label starts an ACTION_CALL with a tel: URI holding its number.
        click(view(guest), R.id.lblMobile1);
        Intent call = shadowOf(guest).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9825000001", call.getDataString());
        click(view(guest), R.id.lblLandLine2);
        assertNull("an empty number starts no call", shadowOf(guest).getNextStartedActivity());

        // The wait covers the badge's action view and its count view, which must both exist before
        // the count is read. The guest badge shows 1, and the sign-in item leads to
        // signin_activity.
        Menu menu = menu(guest);
        waitUntil("the badge", () -> menu.findItem(R.id.notification).getActionView() != null
                && menu.findItem(R.id.notification).getActionView().findViewById(R.id.txtCount) != null);
        assertEquals("1", text(menu.findItem(R.id.notification).getActionView(), R.id.txtCount));
        shadowOf(guest).clickMenuItem(R.id.signIn);
        next(guest, signin_activity.class);
    }

    @Test
    public void clientDashboardShowsClientRatesAndTheirChanges() {
        dashboard_activity dashboard = signIn("9000000002", "2222");
        // The client sees the client rates, 72150 for Gold999, rather than the guest's 72300.
        waitUntil("client rates", () -> text(dashboard, R.id.txtGold999Price).equals("72150"));
        assertEquals("88400", text(dashboard, R.id.txtSilverCPrice));
        assertEquals("Market closes at 5 PM today.", text(dashboard, R.id.txtAdminMessage));
        onScreen(dashboard, CONTACTS);

        // Posting client rates (rateFor 'C') updates this dashboard, colours the changes as for
        // the guest and writes the new rates into the LiveRateC cache.
        post(dashboard, "/SingleApi.svc/InsertRateDetail", ADMIN + "rateFor:'C',gold999Rate:'72200',gold995Rate:'71800',silverCRate:'88400',silverPRate:'88150'}");
        waitUntil("new client rates", () -> text(dashboard, R.id.txtGold995Price).equals("71800"));
        assertEquals("72200", text(dashboard, R.id.txtGold999Price));
        assertEquals(dashboard.getResources().getColor(R.color.green), color(dashboard, R.id.txtGold999Price));
        assertEquals(dashboard.getResources().getColor(R.color.red), color(dashboard, R.id.txtGold995Price));
        assertTrue(settings().getString("LiveRateC", "").contains("72200"));

        Menu menu = menu(dashboard);
        assertEquals("2", text(menu.findItem(R.id.notification).getActionView(), R.id.txtCount));
        click(view(dashboard), R.id.lblMobile2);
        assertEquals("tel:9825000002", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void clientWithoutPricesSeesTheErrorPanel() {
        // For this user the error panel replaces the prices, while the contacts must still fit on
        // screen.
        dashboard_activity dashboard = signIn("9000000003", "3333");
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layError).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.scroll).getVisibility());
        onScreen(dashboard, R.id.layError);
        onScreen(dashboard, CONTACTS);
    }

    @Test
    public void dashboardMenuOpensEachScreenAndTheClientListOnlyForAdmins() {
        dashboard_activity client = signIn("9000000002", "2222");
        // The client menu item is hidden for a client and visible for the admin.
        assertFalse(menu(client).findItem(R.id.client).isVisible());

        reinstall();
        dashboard_activity admin = signIn("9000000001", "1111");
        assertTrue(menu(admin).findItem(R.id.client).isVisible());
        // items and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] items = {R.id.history, R.id.alert, R.id.notification, R.id.setting, R.id.client};
        Class<?>[] screens = {history_activity.class, alertActivity.class, notification_activity.class, setting_activity.class, client_activity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(admin).clickMenuItem(items[i]);
            Intent started = shadowOf(admin).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
