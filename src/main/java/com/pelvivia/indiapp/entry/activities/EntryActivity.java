/*
 * Entry screen that checks the installed version on every resume, then either opens
 * ContentActivity for a stored authenticated user or hosts the sign-in flow in one fragment
 * container. A spinner shows while the version request runs. The server's answer chooses a
 * blocking upgrade dialog, an optional one that can be skipped for a configured number of minutes,
 * or going straight on. The activity listens to the initial, login, signup and reset-password
 * fragments and swaps them with back-stack transactions, so each back button pops to the previous
 * form. initialFragmentId remembers the initial screen's transaction so that a successful reset
 * can return to it.
 */
package com.pelvivia.indiapp.entry.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookSdk;
import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.INDApiService;
import com.pelvivia.indiapp.api.INDApiServiceGenerator;
import com.pelvivia.indiapp.api.models.INDApiApplicationVersionStatus;
import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDMemoryUtility;
import com.pelvivia.indiapp.common.base.INDUser;
import com.pelvivia.indiapp.common.components.views.INDRotatingImageView;
import com.pelvivia.indiapp.content.activities.ContentActivity;
import com.pelvivia.indiapp.entry.fragments.INDInitialFragment;
import com.pelvivia.indiapp.entry.fragments.INDLoginFragment;
import com.pelvivia.indiapp.entry.fragments.INDResetPasswordFragment;
import com.pelvivia.indiapp.entry.fragments.INDSignupFragment;
import com.rollbar.android.Rollbar;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EntryActivity extends AppCompatActivity implements INDInitialFragment.INDInitialFragmentListener,
    INDLoginFragment.INDLoginFragmentListener,
    INDSignupFragment.INDSignupFragmentListener,
    INDResetPasswordFragment.INDResetPasswordFragmentListener
{
    /**
     * Spinner shown over the screen while the version request is in flight.
     */
    private INDRotatingImageView progressImageView;

    /**
     * Back-stack id returned when the initial fragment was committed; onResetPasswordSuccess pops
     * back to this entry.
     */
    private int initialFragmentId;

    // Lifecycle management.

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(this);
        // Error reporting is set up with the configured access token under the environment name
        // "release".
        Rollbar.init(this, INDConfigurations.getInstance().getRollbarAccessToken(), "release");

        setContentView(R.layout.activity_entry);
        // The entry screens are locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressImageView = (INDRotatingImageView)findViewById(R.id.entry_rotating_image_view);

        // The spinner image is only set when the layout contains the view.
        if (progressImageView != null)
            progressImageView.setImageResource(R.drawable.indi_ajax_spinner_d_white);

        setSystemUiVisibilityChangeListener();

        INDMemoryUtility.getInstance().logMemory("EntryActivity.onCreate");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Because the check runs on every resume, the upgrade rules apply again whenever the user
        // comes back, for example after leaving for the store from an upgrade dialog.
        checkAppVersion();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Re-applying the immersive flags whenever focus returns, such as after a dialog closes,
        // hides the status and navigation bars again. IMMERSIVE_STICKY lets a swipe reveal them
        // briefly without clearing the flags.
        if (hasFocus)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private void setSystemUiVisibilityChangeListener()
    {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // If the system clears FULLSCREEN, for instance when the bars are revealed, the
                // flags are set back at once. Unlike onWindowFocusChanged, this set omits
                // LOW_PROFILE.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });
    }

    // App version verification.

    private void checkAppVersion()
    {
        showProgressView();

        // The app's version string and the platform name are sent to the version-status endpoint.
        String appVersion = INDApplication.getInstance().getVersion(this);
        String operatingSystem = "android";

        INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, this);
        Call<INDApiApplicationVersionStatus> applicationVersionStatusCall = apiService.getVersionStatus(operatingSystem, appVersion);
        // The request runs asynchronously. Retrofit on Android delivers these callbacks on the
        // main thread, so they may touch views and fragments directly.
        applicationVersionStatusCall.enqueue(new Callback<INDApiApplicationVersionStatus>()
        {
            @Override
            public void onResponse(Call<INDApiApplicationVersionStatus> call, Response<INDApiApplicationVersionStatus> response)
            {
                hideProgressView();

                if (response.isSuccessful())
                {
                    INDApiApplicationVersionStatus versionStatus = response.body();
                    // MANDATORY leads to the mandatory alert and OPTIONAL to the optional one. Any
                    // other value goes straight to the initial screen.
                    int upgradeType = INDApiApplicationVersionStatus.getUpgradeTypeFromString(versionStatus.upgradeType);

                    switch (upgradeType)
                    {
                        case INDApiApplicationVersionStatus.MANDATORY:
                            displayMandatoryUpgradeAlert();
                            break;
                        case INDApiApplicationVersionStatus.OPTIONAL:
                            // The time since the user last pressed Skip, in milliseconds, is
                            // turned into whole minutes by integer division. For example, 150,000
                            // ms gives 150 s and then 2 minutes.
                            Date lastAppUpdateSkippedDate = INDAppData.getInstance().getAppUpdateSkippedDate(getBaseContext());

                            Date nowDate = new Date();
                            long diff = nowDate.getTime() - lastAppUpdateSkippedDate.getTime();
                            long diffMinutes = diff / 1000 / 60;

                            // With a configured limit of 60 and a skip 2 minutes ago, 2 < 60, so
                            // the user goes on without the alert. From 60 minutes on, the alert
                            // appears again.
                            if (diffMinutes < INDConfigurations.getInstance().getMaxMinutesBetweenAppVersionChecks())
                            {
                                hideProgressView();
                                displayInitialScreenForUser();
                            }
                            else // If the last skipped update has passed, display the alert again.
                            {
                                displayOptionalUpgradeAlert();
                            }
                            break;
                        default:
                            displayInitialScreenForUser();
                            break;
                    }
                }
                else
                {
                    // Any unsuccessful HTTP status is treated like no upgrade needed.
                    displayInitialScreenForUser();
                }
            }

            @Override
            public void onFailure(Call<INDApiApplicationVersionStatus> call, Throwable t)
            {
                // A network or parsing failure is logged, and the user continues as if no upgrade
                // were required.
                Log.d(EntryActivity.class.getSimpleName(), t.getLocalizedMessage(), t);

                hideProgressView();
                displayInitialScreenForUser();
            }
        });
    }

    /**
     * The dialog cannot be cancelled and offers only the update button, so the user can leave it
     * only through the store. On return, onResume runs the check again.
     */
    private void displayMandatoryUpgradeAlert()
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("App Upgrade");
        alertBuilder.setMessage("This update is required due to some awesome improvements at app.example. It's worth it, we promise. :D");
        alertBuilder.setPositiveButton("Update Now", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Opens the store app through a market: URI when the store package is on the
                // device, and otherwise the store's web page, both for the configured application
                // package name.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(isPackageInstalled(INDConfigurations.getInstance().getGooglePlayStorePackageName(), getBaseContext())
                        ?
                        "market://details?id=" + INDConfigurations.getInstance().getApplicationPackageName() :
                        "https://play.google.com/store/apps/details?id=" + INDConfigurations.getInstance().getApplicationPackageName()));

                startActivity(intent);
            }
        });
        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }

    /**
     * Same update action as the mandatory alert, plus Skip. Skip records the current time as the
     * skipped date, which keeps the OPTIONAL branch quiet until the configured minutes pass, and
     * then continues to the initial screen.
     */
    private void displayOptionalUpgradeAlert()
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("App Upgrade");
        alertBuilder.setMessage("This update is required due to some awesome improvements at app.example. It's worth it, we promise. :D");
        alertBuilder.setPositiveButton("Update Now", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(isPackageInstalled(INDConfigurations.getInstance().getGooglePlayStorePackageName(), getBaseContext())
                        ?
                        "market://details?id=" + INDConfigurations.getInstance().getApplicationPackageName() :
                        "https://play.google.com/store/apps/details?id=" + INDConfigurations.getInstance().getApplicationPackageName()));

                startActivity(intent);
            }
        });
        alertBuilder.setNegativeButton("Skip", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                INDAppData.getInstance().setAppUpdateSkippedDate(getBaseContext(), new Date());
                displayInitialScreenForUser();
            }
        });
        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device. Any
     * other outcome counts as installed.
     */
    private static boolean isPackageInstalled(String packageName, Context context)
    {
        PackageManager pm = context.getPackageManager();
        boolean installed = true;
        try
        {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }

        return installed;
    }

    // Fragment display management.

    private void displayInitialScreenForUser()
    {
        INDUser currentUser = INDAppData.getInstance().getUser(this);
        // A null stored user counts as not authenticated.
        boolean isUserAuthenticated = (currentUser != null) ? currentUser.isAuthenticated : false;
        if (isUserAuthenticated)
        {
            Intent intent = new Intent(this, ContentActivity.class);
            // NEW_TASK together with CLEAR_TASK starts ContentActivity in a fresh task and removes
            // this activity, so back does not return to the entry screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else if (getSupportFragmentManager().findFragmentById(R.id.entry_fragment_container) == null)
        {
            // Only a first check shows the initial screen. After a resume, the screen already
            // shown, such as a form the user is filling in, stays.
            INDInitialFragment initialFragment = new INDInitialFragment();
            initialFragment.setINDInitialFragmentListener(this);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.entry_fragment_container, initialFragment);
            transaction.addToBackStack(null);
            // The initial fragment is put on the back stack and its entry id is kept.
            // commitAllowingStateLoss lets the commit go through even if the network callback
            // arrives after the activity's state was saved.
            initialFragmentId = transaction.commitAllowingStateLoss();
        }
    }

    private void showProgressView()
    {
        // Only called from checkAppVersion and its callbacks, and it assumes the layout provided
        // the spinner.
        progressImageView.setVisibility(View.VISIBLE);
        progressImageView.startRotation();
    }

    private void hideProgressView()
    {
        progressImageView.stopRotation();
        progressImageView.setVisibility(View.GONE);
    }

    @Override
    public void onLoginButtonClick()
    {
        // Each form replaces the container and is pushed on the back stack, so its back button can
        // simply pop it to reveal the screen underneath.
        INDLoginFragment loginFragment = new INDLoginFragment();
        loginFragment.setINDLoginFragmentListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.entry_fragment_container, loginFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onSignupButtonClick()
    {
        INDSignupFragment signupFragment = new INDSignupFragment();
        signupFragment.setINDSignupFragmentListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.entry_fragment_container, signupFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onUserAuthenticated(INDUser user)
    {
        // A null or unauthenticated user leaves the login form on screen.
        if (user != null && user.isAuthenticated)
        {
            Intent intent = new Intent(this, ContentActivity.class);
            // As for a user who was already signed in, ContentActivity stays in its task while the
            // user visits a picker, the browser or another app, so their results come back to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onLoginBackButtonClick()
    {
        // Pops the login entry and shows the screen that was under it.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoginSignUpButtonClick()
    {
        // Popping the login entry first makes signup take its place instead of stacking on it, so
        // back from signup returns to the screen that was before login.
        getSupportFragmentManager().popBackStack();

        INDSignupFragment signupFragment = new INDSignupFragment();
        signupFragment.setINDSignupFragmentListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.entry_fragment_container, signupFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onLoginForgotPasswordClick()
    {
        // The reset form goes on top of login, so its back button returns to the login form.
        INDResetPasswordFragment resetPasswordFragment = new INDResetPasswordFragment();
        resetPasswordFragment.setINDResetPasswordFragmentListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.entry_fragment_container, resetPasswordFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onSignupBackButtonClick()
    {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onUserCreated(INDUser user)
    {
        // Like a login, only an authenticated new user moves on. Otherwise the signup form stays.
        if (user != null && user.isAuthenticated)
        {
            Intent intent = new Intent(this, ContentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onSignupLoginButtonClick()
    {
        // Mirrors onLoginSignUpButtonClick: signup is popped so login takes its place rather than
        // stacking on it.
        getSupportFragmentManager().popBackStack();

        INDLoginFragment loginFragment = new INDLoginFragment();
        loginFragment.setINDLoginFragmentListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.entry_fragment_container, loginFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onResetPasswordBackButtonClick()
    {
        // Pops the reset form and shows the login form again.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResetPasswordSuccess()
    {
        INDApplication.getInstance().showToast(this, "An email was sent confirming your password change.");

        // With flags 0, popBackStack(id, 0) pops every entry above the initial fragment's entry
        // but keeps that entry. For example, initial, then login, then reset returns to the
        // initial screen.
        if (initialFragmentId >= 0)
            getSupportFragmentManager().popBackStack(initialFragmentId, 0);
        else
            getSupportFragmentManager().popBackStack();
    }
}
