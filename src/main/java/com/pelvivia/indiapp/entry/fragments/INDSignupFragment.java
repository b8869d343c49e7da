/*
 * Runs the signup screen, with two routes into an account: an email form and a Facebook login
 * button. The form is checked locally one field at a time. If it passes, a Retrofit request is
 * sent, signed with an MD5 of the device id, the form fields and the API key. Facebook results
 * come back through onActivityResult, go to the CallbackManager and then to
 * authenticateWithFacebook, which signs and sends the access token the same way. Either successful
 * route stores the user in INDAppData and calls onUserCreated on the listener. Every view field is
 * filled in onCreateView, so the click handlers and network callbacks expect that method to have
 * run first.
 */
package com.pelvivia.indiapp.entry.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.INDApiService;
import com.pelvivia.indiapp.api.INDApiServiceGenerator;
import com.pelvivia.indiapp.api.models.INDApiError;
import com.pelvivia.indiapp.api.models.INDApiUser;
import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDHashUtility;
import com.pelvivia.indiapp.common.base.INDTracking;
import com.pelvivia.indiapp.common.base.INDUser;
import com.pelvivia.indiapp.common.components.views.INDRotatingImageView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class INDSignupFragment extends Fragment {
    protected EditText emailEditText;
    protected EditText passwordEditText;
    protected EditText displaynameText;
    protected TextView errorTextView;
    protected FrameLayout overlayView;
    protected INDRotatingImageView progressIndicator;
    /**
     * Created in onCreateView and stays null until then, which is why onActivityResult checks it
     * before forwarding.
     */
    protected CallbackManager callbackManager;
    protected LoginButton facebookLoginButton;

    /**
     * Optional; every call site checks for null, so with no listener set the back, login and
     * account-created events are dropped.
     */
    protected INDSignupFragmentListener listener;

    /**
     * Shown in errorTextView by the validation chain in createNewAccount and by the two network
     * callbacks.
     */
    public static final String ALL_FIELDS_REQUIRED = "All fields are required";
    public static final String INVALID_EMAIL = "Invalid email address";
    public static final String INVALID_PASSWORD = "Passwords must be at least 8 characters";
    public static final String INVALID_DISPLAY_NAME = "Display name cannot be an email address";
    public static final String INVALID_CREDENTIALS = "Invalid username or password";
    public static final String CREATE_ERROR = "We're having trouble creating an account. Please contact support.";
    public static final String AUTH_ERROR = "We're having trouble authenticating. Please contact support";

    /**
     * Implemented by the host. onUserCreated fires both after a new account is created and after a
     * successful Facebook sign-in.
     */
    public interface INDSignupFragmentListener {
        void onSignupBackButtonClick();
        void onSignupLoginButtonClick();
        void onUserCreated(INDUser user);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);

        ConstraintLayout backButtonContainer = (ConstraintLayout)view.findViewById(R.id.signup_back_icon_container);
        backButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSignupBackButtonClick();
                }
            }
        });

        Button loginButton = (Button)view.findViewById(R.id.signup_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSignupLoginButtonClick();
                }
            }
        });

        emailEditText = (EditText)view.findViewById(R.id.signup_email_edit_text);
        passwordEditText = (EditText)view.findViewById(R.id.signup_password_edit_text);
        displaynameText = (EditText)view.findViewById(R.id.signup_display_name_edit_text);
        errorTextView = (TextView)view.findViewById(R.id.signup_error_text);

        Button createAccountButton = (Button)view.findViewById(R.id.signup_create_account_button);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewAccount();
            }
        });

        overlayView = (FrameLayout)view.findViewById(R.id.signup_overlay);
        progressIndicator = (INDRotatingImageView)view.findViewById(R.id.signup_progress_indicator);
        // Only sets the spinner image; it does not rotate until showProgress calls startRotation.
        progressIndicator.setImageResource(R.drawable.indi_ajax_spinner_d_white);

        // Set up Facebook callback.
        callbackManager = CallbackManager.Factory.create();

        facebookLoginButton = (LoginButton)view.findViewById(R.id.signup_facebook_login_button);
        // Binding the button to this fragment starts the Facebook login from here, so its result
        // arrives in this fragment's onActivityResult.
        facebookLoginButton.setFragment(this);

        // Register callback for Facebook Login button.
        facebookLoginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Pass access token to backend.
                        authenticateWithFacebook(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged, and errorTextView is left unchanged.
                        Log.d(INDSignupFragment.class.getSimpleName(),
                                "Facebook login was cancelled.");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(INDSignupFragment.class.getSimpleName(),
                                error.getMessage());
                    }
                });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);

        // When the Facebook login activity is done, pass
        // the results to the Facebook callback manager.
        if (callbackManager != null) {
            // Without this forwarding the FacebookCallback registered in onCreateView would never
            // be invoked.
            callbackManager.onActivityResult(requestCode,
                                             resultCode,
                                             data);
        }
    }

    private void createNewAccount() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String displayName = displaynameText.getText().toString();

        if (email.isEmpty()) {
            errorTextView.setText(ALL_FIELDS_REQUIRED);
        } else if (!isValidEmail(email)) {
            // Validate email.
            errorTextView.setText(INVALID_EMAIL);
        } else if (password.isEmpty()) {
            errorTextView.setText(ALL_FIELDS_REQUIRED);
        } else if (!isValidPassword(password)) {
            errorTextView.setText(INVALID_PASSWORD);
        } else if (displayName.isEmpty()) {
            errorTextView.setText(ALL_FIELDS_REQUIRED);
        } else if (isValidEmail(displayName)) {
            errorTextView.setText(INVALID_DISPLAY_NAME);
        } else {
            // Clears any earlier validation message before the request starts.
            errorTextView.setText("");

            // Create API service.
            String deviceId = INDApplication.getInstance().getDeviceId(getContext());
            // The parts are joined with no separators, in the order device id, email, password,
            // display name, API key, and the MD5 of that string is sent as the hash argument.
            String hashString = deviceId + email + password + displayName +
                    INDConfigurations.getInstance().getApiKey();
            String hash = INDHashUtility.getMD5(hashString);

            INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class,
                                                                            getContext());

            Call<INDApiUser> createNewUserCall = apiService.authCreateNewUser(displayName,
                                                                              email,
                                                                              password,
                                                                              deviceId,
                                                                              hash);

            // The overlay is shown only once the call is built. Both callbacks hide it first, so
            // it never outlives the request.
            showProgress();

            createNewUserCall.enqueue(new Callback<INDApiUser>() {
                @Override
                public void onResponse(Call<INDApiUser> call,
                                       Response<INDApiUser> response) {
                    hideProgress();

                    // Success needs a 2xx response, a non-null body with a userId, and a non-null
                    // converted INDUser; only that path and the INVALID_EMAIL path return early.
                    if (response.isSuccessful()) {
                        INDApiUser apiUser = response.body();

                        if (apiUser != null && apiUser.userId != null) {
                            INDUser user = INDUser.getUserFromApiUser(apiUser);
                            if (user != null) {
                                user.isAuthenticated = true;

                                // Save user.
                                INDAppData.getInstance().setUser(getContext(), user);

                                Map<String, Object> trackingProperties = new HashMap<>();
                                // Copies the user's headers into the properties of an "identify"
                                // event keyed by userID.
                                trackingProperties.putAll(user.headers);

                                INDTracking.track(getContext(),
                                        "identify",
                                        user.userID,
                                        trackingProperties);

                                // Notify listener.
                                if (listener != null) {
                                    listener.onUserCreated(user);
                                }

                                return;
                            }

                        } else if (apiUser != null
                                && apiUser.status != null
                                && apiUser.status.equals("INVALID_EMAIL")){
                            errorTextView.setText("Email is invalid or currently exists in our system");
                            return;
                        }
                    }

                    // Catches every remaining case: a non-2xx response, a null body, a null
                    // converted user, or any other status value.
                    errorTextView.setText(CREATE_ERROR);
                }

                @Override
                public void onFailure(Call<INDApiUser> call,
                                      Throwable t) {
                    // Transport or parsing failures are logged and shown with the same generic
                    // CREATE_ERROR as a rejected response.
                    hideProgress();

                    Log.d(INDSignupFragment.class.getSimpleName(),
                            String.format("Exception thrown while trying to create a new user. " +
                                    "Exception: %s",
                                    t.getLocalizedMessage()));
                    errorTextView.setText(CREATE_ERROR);
                }
            });
        }
    }

    /**
     * Signs deviceId + accessToken + API key the same way as the form signup. Unlike
     * createNewAccount, it does not show the progress overlay.
     */
    private void authenticateWithFacebook(LoginResult loginResult) {
        // Get access token.
        String accessToken = loginResult.getAccessToken().getToken();

        String deviceId = INDApplication.getInstance().getDeviceId(getContext());
        String hashString = deviceId + accessToken +
                INDConfigurations.getInstance().getApiKey();
        String apihash = INDHashUtility.getMD5(hashString);

        INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class,
                getContext());

        // Do API call.
        Call<INDApiUser> authLoginFacebookCall = apiService.authLoginFacebook(accessToken,
                                                                              deviceId,
                                                                              apihash);
        authLoginFacebookCall.enqueue(new Callback<INDApiUser>() {
            @Override
            public void onResponse(Call<INDApiUser> call,
                                   Response<INDApiUser> response) {
                // On a 2xx response the body is converted straight to an INDUser, and a null
                // result is shown as INVALID_CREDENTIALS.
                if (response.isSuccessful()) {
                    INDApiUser apiUser = response.body();

                    INDUser user = INDUser.getUserFromApiUser(apiUser);
                    if (user != null) {
                        user.isAuthenticated = true;

                        // Save user.
                        INDAppData.getInstance().setUser(getContext(), user);

                        // Notify listener.
                        if (listener != null) {
                            listener.onUserCreated(user);
                        }
                    } else {
                        errorTextView.setText(INVALID_CREDENTIALS);
                    }
                } else {
                    // For a non-2xx response the error body is parsed only for the log line; the
                    // user still sees INVALID_CREDENTIALS.
                    INDApiError error = INDApiError.parseError(response);
                    Log.d(INDLoginFragment.class.getSimpleName(),
                            String.format("Authentication Failed: Status code: %d, Message: %s",
                                    error.statusCode,
                                    error.message));

                    errorTextView.setText(INVALID_CREDENTIALS);
                }
            }

            @Override
            public void onFailure(Call<INDApiUser> call,
                                  Throwable t) {
                // A transport failure shows AUTH_ERROR, which keeps it apart from a rejection by
                // the server (INVALID_CREDENTIALS).
                errorTextView.setText(AUTH_ERROR);

                Log.d(INDSignupFragment.class.getSimpleName(),
                        String.format("Error: %s, Trace: %s",
                                t.getLocalizedMessage(),
                                Log.getStackTraceString(t)));
            }
        });
    }

    private boolean isValidEmail(String email) {
        // Requires the whole string to match the platform email pattern, not just a substring.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isValidPassword(String password) {
        // Length alone is checked, in UTF-16 units: "1234567" fails and "12345678" passes.
        return password.length() >= 8;
    }

    private void showProgress() {
        // Show overlay and progress indicator.
        overlayView.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.VISIBLE);

        progressIndicator.startRotation();
    }

    private void hideProgress() {
        // Rotation is stopped before the indicator is hidden, reversing the order used in
        // showProgress.
        progressIndicator.stopRotation();

        // Hide progress indicator and overlay.
        progressIndicator.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
    }

    /****************
     * Public Methods
     ***************/

    public void setINDSignupFragmentListener(INDSignupFragmentListener listener) {
        // Replaces any earlier listener; passing null silences all listener events.
        this.listener = listener;
    }
}
