/*
 * Drives EntryActivity through each entry flow under Robolectric, building a fresh activity per
 * test with start() and, for form tests, stepping from the initial screen to a form with
 * startAtForm. Input goes through the inherited click, type and waitFor helpers. Results are read
 * from dialogs, error TextViews, toasts, the stored INDUser and the next started activity.
 * waitForContent is the shared success check: it consumes the started intent and requires it to
 * target ContentActivity. Tests that change the server's versions or stop it restore them in a
 * finally block, because later tests reach the same server again through server().
 */
package com.pelvivia.indiapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDUser;
import com.pelvivia.indiapp.content.activities.ContentActivity;
import com.pelvivia.indiapp.entry.activities.EntryActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry jobs against the stand-in server: the version check, signup, login by email and by
 * Facebook, and the password reset.
 */
public class EntryTest extends AppTestCase {

    private EntryActivity start() throws Exception {
        // server() is called before the activity is built, so the server is up before setup() runs
        // the activity through create, start and resume.
        server();
        return Robolectric.buildActivity(EntryActivity.class).setup().get();
    }

    private EntryActivity startAtForm(int button, int formView) throws Exception {
        EntryActivity activity = start();
        // The initial screen only appears after the version check, so this wait has to come before
        // the click. Here button is a button on the initial screen, and formView is a view whose
        // presence shows that the chosen form is on screen.
        waitForView(activity, R.id.initial_login_button);
        click(activity, button);
        waitForView(activity, formView);
        return activity;
    }

    private static AlertDialog waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: a dialog that was recorded but is no longer showing
                // does not count as the one being waited for.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The cast assumes the latest dialog is an AlertDialog; any other dialog type would throw
        // ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only an exact, case-sensitive match ends the wait, and id must name a TextView
                // for the cast to hold.
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    private static void waitForContent(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Inside the wait the intent is only peeked, so it stays queued until
                // getNextStartedActivity below removes it. Any later check of the started queue in
                // the same test therefore sees only newer starts.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent content = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), content.getComponent().getClassName());
        // Kept in history, so that the media picker's result reaches it.
        assertEquals(0, content.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
    }

    /**
     * An account with the password "password1", and no one signed in.
     */
    private static String existingAccount() throws Exception {
        String email = newEmail();
        signedInUser(email);
        // Clearing the stored user leaves the account created by signedInUser on the server while
        // the app itself holds no session.
        INDAppData.getInstance().setUser(INDApplication.getInstance(), null);
        return email;
    }

    private void signUp(EntryActivity activity, String email, String password) {
        type(activity, R.id.signup_email_edit_text, email);
        type(activity, R.id.signup_password_edit_text, password);
        // The display name is always "Runner", which signsUpAndOpensTheContent later expects as
        // the stored username.
        type(activity, R.id.signup_display_name_edit_text, "Runner");
        click(activity, R.id.signup_create_account_button);
    }

    /**
     * Submits the login form with the given credentials. Tests call it several times on one
     * activity to retry after an error.
     */
    private void logIn(EntryActivity activity, String email, String password) {
        type(activity, R.id.login_email_edit_text, email);
        type(activity, R.id.login_password_edit_text, password);
        click(activity, R.id.login_signin_button);
    }

    @Test
    public void mandatoryUpgradeOnlyOffersTheStore() throws Exception {
        // Both values are set to 3.1.0 here, whereas the optional case raises only the first, and
        // the test expects this to force a mandatory upgrade. In that case the dialog has no
        // negative button and cannot be cancelled.
        server().setVersions("3.1.0", "3.1.0");
        try {
            EntryActivity activity = start();
            AlertDialog dialog = waitForDialog();
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            assertFalse(shadowOf((Dialog) dialog).isCancelable());

            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.pelvivia.indiapp", store.getDataString());
            // Behind a mandatory upgrade the initial screen is never built, so findViewById
            // returns null.
            assertNull(activity.findViewById(R.id.initial_login_button));
        } finally {
            // Restores the versions the other tests run with, even when an assertion above has
            // failed.
            server().setVersions("3.0.0", "3.0.0");
        }
    }

    @Test
    public void optionalUpgradeSkipIsRememberedForADay() throws Exception {
        server().setVersions("3.1.0", "3.0.0");
        try {
            EntryActivity activity = start();
            AlertDialog dialog = waitForDialog();
            // The negative button is the skip. It must both reveal the initial screen and store a
            // skip date later than the epoch.
            click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            waitForView(activity, R.id.initial_login_button);
            assertTrue(INDAppData.getInstance().getAppUpdateSkippedDate(activity).getTime() > 0);

            // Clearing the recorded dialogs means a null latest dialog below proves the second
            // start showed none, instead of finding the first one.
            ShadowDialog.reset();
            // A second start while the server still offers 3.1.0 must read the stored skip date
            // and show no dialog.
            EntryActivity again = start();
            waitForView(again, R.id.initial_login_button);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server().setVersions("3.0.0", "3.0.0");
        }
    }

    @Test
    public void signsUpAndOpensTheContent() throws Exception {
        EntryActivity activity = startAtForm(R.id.initial_signup_button, R.id.signup_create_account_button);
        // newEmail gives an address with no account yet, so the server accepts the signup.
        signUp(activity, newEmail(), "password1");
        waitForContent(activity);

        INDUser user = INDAppData.getInstance().getUser(activity);
        assertTrue(user.isAuthenticated);
        assertNotNull(user.userToken);
        assertEquals("Runner", user.username);
    }

    @Test
    public void signupRefusesAnEmailThatHasAnAccount() throws Exception {
        String email = existingAccount();
        EntryActivity activity = startAtForm(R.id.initial_signup_button, R.id.signup_create_account_button);
        // The email already belongs to an account, so the server refuses it. The test checks the
        // exact message and that no activity was started.
        signUp(activity, email, "password2");
        waitForText(activity, R.id.signup_error_text, "Email is invalid or currently exists in our system");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logsInWithEmailAndRefusesAWrongPassword() throws Exception {
        String email = existingAccount();
        EntryActivity activity = startAtForm(R.id.initial_login_button, R.id.login_signin_button);
        // The wrong password comes first: the error text must appear and no user may be stored.
        // The correct password is then typed into the same form and must open the content.
        logIn(activity, email, "password9");
        waitForText(activity, R.id.login_error_text, "Invalid username or password");
        assertNull(INDAppData.getInstance().getUser(activity));

        logIn(activity, email, "password1");
        waitForContent(activity);
        assertTrue(INDAppData.getInstance().getUser(activity).isAuthenticated);
    }

    /**
     * The Facebook button starts the SDK's login activity; its result, as the SDK returns it
     * once the user has signed in, signs the user in to the app.
     */
    @Test
    public void logsInWithFacebook() throws Exception {
        EntryActivity activity = startAtForm(R.id.initial_login_button, R.id.login_signin_button);
        click(activity, R.id.login_facebook_login_button);
        // The click must start the SDK's FacebookActivity for a result. The started intents are
        // cleared afterwards so that waitForContent's peek can only find the ContentActivity
        // intent.
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        shadowOf(activity).clearNextStartedActivities();

        // Reads back the login request the SDK packed into its launch intent, because the result
        // below is built from that same request.
        Object request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // System.nanoTime makes the token string different on each run. Expiry and data-access
        // expiry are set 3600000 ms (one hour) ahead and the refresh time is now, so the token is
        // still valid when it is delivered.
        AccessToken token = new AccessToken("facebook-token-" + System.nanoTime(), "0000000000", "fb-user",
                Collections.singleton("public_profile"), Collections.<String>emptySet(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date(), new Date(System.currentTimeMillis() + 3600000));
        // LoginClient.Result and its createTokenResult factory are reached by reflection, passing
        // the request and the token as typed parameters.
        Class<?> resultClass = Class.forName("com.facebook.login.LoginClient$Result");
        Object result = ReflectionHelpers.callStaticMethod(resultClass, "createTokenResult",
                ClassParameter.from(Class.forName("com.facebook.login.LoginClient$Request"), request),
                ClassParameter.from(AccessToken.class, token));
        Intent data = new Intent();
        // The result goes under the key the SDK reads. receiveResult delivers it with RESULT_OK
        // for the original intent, as if FacebookActivity had finished.
        data.putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) result);
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_OK, data);

        waitForContent(activity);
        assertTrue(INDAppData.getInstance().getUser(activity).isAuthenticated);
    }

    @Test
    public void resetsAPasswordThatThenSignsIn() throws Exception {
        String email = existingAccount();
        EntryActivity activity = startAtForm(R.id.initial_login_button, R.id.login_signin_button);
        click(activity, R.id.login_forgot_password_container);
        waitForView(activity, R.id.reset_password_reset_button);
        type(activity, R.id.reset_password_email_edit_text, email);
        type(activity, R.id.reset_password_password_edit_text, "password2");
        click(activity, R.id.reset_password_reset_button);
        // A successful reset returns to the initial screen and shows a toast. Logging in
        // afterwards with the new password proves the change took effect.
        waitForView(activity, R.id.initial_login_button);
        assertEquals("An email was sent confirming your password change.", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.initial_login_button);
        waitForView(activity, R.id.login_signin_button);
        logIn(activity, email, "password2");
        waitForContent(activity);
    }

    /**
     * Without an answer from the server, the screen is freed again as well.
     */
    @Test
    public void resetRefusesAnUnknownEmail() throws Exception {
        final EntryActivity activity = startAtForm(R.id.initial_login_button, R.id.login_signin_button);
        click(activity, R.id.login_forgot_password_container);
        waitForView(activity, R.id.reset_password_reset_button);
        // newEmail has no account, so the first press gets the refusal message from the server.
        type(activity, R.id.reset_password_email_edit_text, newEmail());
        type(activity, R.id.reset_password_password_edit_text, "password2");
        click(activity, R.id.reset_password_reset_button);
        waitForText(activity, R.id.reset_password_error_text, "We're having trouble resetting your password. Please contact support");

        // Stops the HttpServer held in the test server's field named server, so the second press
        // gets no answer at all. The overlay must still return to GONE.
        ReflectionHelpers.<HttpServer>getField(server(), "server").stop(0);
        try {
            click(activity, R.id.reset_password_reset_button);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.findViewById(R.id.reset_password_overlay).getVisibility() == View.GONE;
                }
            });
        } finally {
            // Restarts the server on the port given by the stub.port system property, so later
            // tests can reach it again.
            server().start(Integer.getInteger("stub.port"));
        }
    }

    /**
     * Each form checks its fields before it calls the server.
     */
    @Test
    public void formsCheckTheirFieldsFirst() throws Exception {
        EntryActivity login = startAtForm(R.id.initial_login_button, R.id.login_signin_button);
        // None of these attempts reaches the server, so each assertion reads the error text
        // straight away, without waiting.
        logIn(login, "", "password1");
        assertEquals("All fields are required", ((TextView) login.findViewById(R.id.login_error_text)).getText().toString());
        logIn(login, "not-an-email", "password1");
        assertEquals("Invalid email address", ((TextView) login.findViewById(R.id.login_error_text)).getText().toString());
        logIn(login, "runner@example.com", "");
        assertEquals("All fields are required", ((TextView) login.findViewById(R.id.login_error_text)).getText().toString());
        // On the login form, a password shorter than 8 characters gets the generic credentials
        // error; only the signup form names the length rule.
        logIn(login, "runner@example.com", "short");
        assertEquals("Invalid username or password", ((TextView) login.findViewById(R.id.login_error_text)).getText().toString());

        EntryActivity signup = startAtForm(R.id.initial_signup_button, R.id.signup_create_account_button);
        signUp(signup, "runner@example.com", "short");
        assertEquals("Passwords must be at least 8 characters", ((TextView) signup.findViewById(R.id.signup_error_text)).getText().toString());
        // Only the password and display name are retyped; the email entered by signUp stays in its
        // field.
        type(signup, R.id.signup_password_edit_text, "password1");
        type(signup, R.id.signup_display_name_edit_text, "runner@example.com");
        click(signup, R.id.signup_create_account_button);
        assertEquals("Display name cannot be an email address", ((TextView) signup.findViewById(R.id.signup_error_text)).getText().toString());
        // No signup attempt started an activity, so the queue is still empty.
        assertNull(shadowOf(signup).getNextStartedActivity());
    }
}
