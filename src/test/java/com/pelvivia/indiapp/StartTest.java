package com.pelvivia.indiapp;

import android.view.View;
import android.widget.TextView;

import com.pelvivia.indiapp.entry.activities.EntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app at its launcher, EntryActivity, as a device does: after the version check it
 * shows the initial screen, whose buttons open the login and signup forms. Coming back to the
 * app checks the version again and keeps the form as it was.
 */
public class StartTest extends AppTestCase {
    @Test
    public void startsAtTheInitialScreen() throws Exception {
        server();
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
        final EntryActivity activity = controller.get();
        waitForView(activity, R.id.initial_login_button);

        click(activity, R.id.initial_login_button);
        waitForView(activity, R.id.login_signin_button);

        activity.onBackPressed();
        waitForView(activity, R.id.initial_signup_button);
        click(activity, R.id.initial_signup_button);
        waitForView(activity, R.id.signup_create_account_button);
        assertTrue(activity.findViewById(R.id.signup_display_name_edit_text).isShown());

        type(activity, R.id.signup_display_name_edit_text, "Runner");
        controller.pause().stop().restart().start().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.entry_rotating_image_view).getVisibility() == View.GONE;
            }
        });
        assertEquals("Runner", ((TextView) activity.findViewById(R.id.signup_display_name_edit_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.signup_display_name_edit_text).isShown());
    }
}
