package com.pelvivia.indiapp;

import com.pelvivia.indiapp.entry.activities.EntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app at its launcher, EntryActivity, as a device does: after the version check it
 * shows the initial screen, whose buttons open the login and signup forms.
 */
public class StartTest extends AppTestCase {
    @Test
    public void startsAtTheInitialScreen() throws Exception {
        server();
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        waitForView(activity, R.id.initial_login_button);

        click(activity, R.id.initial_login_button);
        waitForView(activity, R.id.login_signin_button);

        activity.onBackPressed();
        waitForView(activity, R.id.initial_signup_button);
        click(activity, R.id.initial_signup_button);
        waitForView(activity, R.id.signup_create_account_button);
        assertTrue(activity.findViewById(R.id.signup_display_name_edit_text).isShown());
    }
}
