/*
 * Collects either an email and password or a Facebook sign-in, checks typed fields locally, and
 * sends them to the API through Retrofit's asynchronous enqueue. On either path, a successful
 * response that maps to a non-null INDUser marks the user authenticated, stores it in INDAppData
 * and hands it to the listener; the email path also sends an "identify" tracking event first.
 * Every error ends up in errorTextView as one of the message constants. Facebook results reach the
 * fragment only because onActivityResult forwards them to the callbackManager created in
 * onCreateView.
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
import android.widget.LinearLayout;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class INDLoginFragment extends Fragment {
    /**
     * Fixed texts shown in errorTextView: a badly formed email gets INVALID_EMAIL, a short
     * password or a rejected login gets INVALID_CREDENTIALS, and a network failure gets
     * AUTH_ERROR.
     */
    public static final String ALL_FIELDS_REQUIRED = "All fields are required";
    public static final String INVALID_EMAIL = "Invalid email address";
    public static final String INVALID_CREDENTIALS = "Invalid username or password";
    public static final String AUTH_ERROR = "We're having trouble authenticating. Please contact support";

    protected LoginButton facebookLoginButton;
    /**
     * Created in onCreateView and registered with the Facebook button; onActivityResult passes
     * results to it, so it has to exist before the Facebook login activity returns.
     */
    protected CallbackManager callbackManager;

    protected EditText emailEditText;
    protected EditText passwordEditText;
    protected TextView errorTextView;

    /**
     * Optional receiver of navigation and success events; while it is null those events are
     * ignored.
     */
    protected INDLoginFragmentListener listener;


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        ConstraintLayout backButtonContainer = (ConstraintLayout) view.findViewById(R.id.login_back_icon_container);
        backButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLoginBackButtonClick();
                }
            }
        });

        Button signupButton = (Button) view.findViewById(R.id.login_signup_button);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLoginSignUpButtonClick();
                }
            }
        });

        LinearLayout forgotPasswordContainer = (LinearLayout) view.findViewById(R.id.login_forgot_password_container);
        forgotPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLoginForgotPasswordClick();
                }
            }
        });

        emailEditText = (EditText) view.findViewById(R.id.login_email_edit_text);
        passwordEditText = (EditText) view.findViewById(R.id.login_password_edit_text);

        errorTextView = (TextView) view.findViewById(R.id.login_error_text);

        Button signinButton = (Button) view.findViewById(R.id.login_signin_button);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authenticate();
            }
        });

        // Facebook Login button setup
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = (LoginButton) view.findViewById(R.id.login_facebook_login_button);
        // setFragment makes the Facebook SDK start login from this fragment, so the result comes
        // back through this fragment's onActivityResult.
        facebookLoginButton.setFragment(this);
        // FBCallback holds the fragment only weakly, so a pending Facebook callback does not keep
        // a destroyed fragment alive.
        facebookLoginButton.registerCallback(callbackManager, new FBCallback(this));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager is null until onCreateView has run, and this guard skips forwarding in that
        // case.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void authenticate() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        if (email.isEmpty()) {
            errorTextView.setText(ALL_FIELDS_REQUIRED);
        } else if (!isValidEmail(email)) {
            errorTextView.setText(INVALID_EMAIL);

        } else if (password.isEmpty()) {
            errorTextView.setText(ALL_FIELDS_REQUIRED);
        } else if (!isValidPassword(password)) {
            errorTextView.setText(INVALID_CREDENTIALS);
        } else {
            // Clears any earlier message before the request goes out.
            errorTextView.setText("");

            String deviceId = INDApplication.getInstance().getDeviceId(getContext());
            // The request signature is built from the device id, email, password and configured
            // API key joined in this order with no separator, then hashed; changing the order
            // changes the hash that is sent.
            String hashString = deviceId + email + password + INDConfigurations.getInstance().getApiKey();
            String hash = INDHashUtility.getMD5(hashString);

            INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
            Call<INDApiUser> authLoginIndiCall = apiService.authLoginIndi(email, password, deviceId, hash);
            // Retrofit on Android delivers these callbacks on the main thread, which is why the
            // views are updated directly inside them.
            authLoginIndiCall.enqueue(new Callback<INDApiUser>() {
                @Override
                public void onResponse(Call<INDApiUser> call, Response<INDApiUser> response) {
                    // A 2xx response whose body does not convert to an INDUser is treated the same
                    // as bad credentials.
                    if (response.isSuccessful()) {
                        INDApiUser apiUser = response.body();
                        INDUser user = INDUser.getUserFromApiUser(apiUser);
                        if (user != null) {
                            user.isAuthenticated = true;
                            INDAppData.getInstance().setUser(getContext(), user);
                            // The user's headers are copied into a fresh map as tracking
                            // properties, and the "identify" event is keyed by userID before the
                            // listener is told.
                            Map<String, Object> properties = new HashMap<>();
                            properties.putAll(user.headers);
                            INDTracking.track(getContext(), "identify", user.userID, properties);
                            if (listener != null) {
                                listener.onUserAuthenticated(user);
                            }
                        } else {
                            errorTextView.setText(INVALID_CREDENTIALS);
                        }
                    } else {
                        // For a non-2xx response, the parsed status code and message are only
                        // logged; the user sees the generic INVALID_CREDENTIALS.
                        INDApiError error = INDApiError.parseError(response);
                        Log.d(INDLoginFragment.class.getSimpleName(), String.format("Authentication Failed: Status code: %d, Message: %s", error.statusCode, error.message));
                        errorTextView.setText(INVALID_CREDENTIALS);
                    }
                }

                @Override
                public void onFailure(Call<INDApiUser> call, Throwable t) {
                    // This is reached when the call itself fails, as opposed to the server
                    // rejecting the login.
                    errorTextView.setText(AUTH_ERROR);
                }
            });
        }
    }

    /**
     * Follows the same flow as the email path, but the signature covers the device id, the
     * Facebook access token and the API key, and no tracking event is sent on success.
     */
    private void authenticateWithFacebook(LoginResult loginResult) {
        String accessToken = loginResult.getAccessToken().getToken();
        String deviceId = INDApplication.getInstance().getDeviceId(getContext());
        String hashString = deviceId + accessToken + INDConfigurations.getInstance().getApiKey();
        String apihash = INDHashUtility.getMD5(hashString);

        INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
        Call<INDApiUser> authLoginFacebookCall = apiService.authLoginFacebook(accessToken, deviceId, apihash);
        authLoginFacebookCall.enqueue(new Callback<INDApiUser>() {
            @Override
            public void onResponse(Call<INDApiUser> call, Response<INDApiUser> response) {
                if (response.isSuccessful()) {
                    INDApiUser apiUser = response.body();
                    INDUser user = INDUser.getUserFromApiUser(apiUser);
                    if (user != null) {
                        user.isAuthenticated = true;
                        INDAppData.getInstance().setUser(getContext(), user);
                        if (listener != null) {
                            listener.onUserAuthenticated(user);
                        }
                    } else {
                        errorTextView.setText(INVALID_CREDENTIALS);
                    }
                } else {
                    INDApiError error = INDApiError.parseError(response);
                    Log.d(INDLoginFragment.class.getSimpleName(), String.format("Authentication Failed: Status code: %d, Message: %s", error.statusCode, error.message));
                    errorTextView.setText(INVALID_CREDENTIALS);
                }
            }

            @Override
            public void onFailure(Call<INDApiUser> call, Throwable t) {
                errorTextView.setText(AUTH_ERROR);
                Log.d(INDLoginFragment.class.getSimpleName(), String.format("Error: %s, Trace: %s", t.getLocalizedMessage(), Log.getStackTraceString(t)));
            }
        });
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only the length is checked: 8 or more characters passes, so "12345678" is accepted and
     * "1234567" is rejected.
     */
    private boolean isValidPassword(String password) {
        return password.length() >= 8;
    }

    public void setINDLoginFragmentListener(INDLoginFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Declared static so it carries no implicit reference to the fragment. If the fragment has
     * been collected by the time Facebook answers, the result is simply dropped.
     */
    static class FBCallback implements FacebookCallback<LoginResult> {
        private WeakReference<INDLoginFragment> fragmentRef;

        public FBCallback(INDLoginFragment fragment) {
            this.fragmentRef = new WeakReference<INDLoginFragment>(fragment);
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            INDLoginFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.authenticateWithFacebook(loginResult);
            }
        }

        /**
         * Cancelling leaves the screen unchanged.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            // Facebook errors are only logged; nothing is shown to the user.
            Log.d(INDLoginFragment.class.getSimpleName(), error.getMessage());
        }
    }

    /**
     * Implemented by the host; onUserAuthenticated arrives after the user has already been stored
     * in INDAppData.
     */
    public interface INDLoginFragmentListener {
        void onLoginBackButtonClick();
        void onUserAuthenticated(INDUser user);
        void onLoginSignUpButtonClick();
        void onLoginForgotPasswordClick();
    }
}
