package com.quaneto.shreejibulionnew;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void newInstallLandsOnHomeWithServerContacts() {
        home_activity home = launch(home_activity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals("9825000001    9825000002", text(home, R.id.txtMobileNo));
    }

    @Test
    public void signInOpensDashboard() {
        dashboard_activity dashboard = signIn("9000000002", "2222");
        waitUntil("rates", () -> text(dashboard, R.id.txtGold999Price).equals("72150"));
    }
}
