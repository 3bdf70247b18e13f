package com.quaneto.shreejibulionnew;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {
    @Test
    public void homeShowsSignInFromRealResources() {
        home_activity home = Robolectric.buildActivity(home_activity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals("Sign in", text(home, R.id.btnSignIn));
    }
}
