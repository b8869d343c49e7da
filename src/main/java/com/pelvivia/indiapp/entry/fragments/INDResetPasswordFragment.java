/*
 * Validates an email and a new password and posts them to the API's forgot-password call, showing
 * an overlay and spinner while the request runs. The same screen serves two modes, chosen through
 * setResetType before the view is created: RESET keeps the layout's texts, while CHANGE replaces
 * the title and button label. A response counts as success only if it is 2xx and its
 * INDApiCallStatus body reports success; anything else shows RESET_PASSWORD_ERROR. Back taps and
 * success are passed to the registered listener.
 */
package com.pelvivia.indiapp.entry.fragments;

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

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.INDApiService;
import com.pelvivia.indiapp.api.INDApiServiceGenerator;
import com.pelvivia.indiapp.api.models.INDApiCallStatus;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDHashUtility;
import com.pelvivia.indiapp.common.components.views.INDRotatingImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class INDResetPasswordFragment extends Fragment {

    /**
     * Mode values for setResetType; only CHANGE alters the screen, and any other value leaves the
     * layout's own texts in place.
     */
    public static final int RESET = 0;
    public static final int CHANGE = 1;

    /**
     * Read only in onCreateView, so a setResetType call made after the view is built does not
     * relabel it.
     */
    private int type = RESET;

    public static final String ALL_FIELDS_REQUIRED = "All fields are required";
    public static final String INVALID_EMAIL = "Invalid email address";
    public static final String INVALID_PASSWORD = "Passwords must be at least 8 characters";
    public static final String RESET_PASSWORD_ERROR = "We're having trouble resetting your password. Please contact support";

    protected TextView titleTextView;

    protected EditText emailEditText;
    protected EditText passwordEditText;
    protected TextView errorTextView;

    /**
     * Shown together with the spinner from just before the request is sent until a callback
     * arrives; showProgress and hideProgress always toggle the two together.
     */
    protected FrameLayout overlayView;
    protected INDRotatingImageView progressIndicator;

    private INDResetPasswordFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        ConstraintLayout backButtonContainer = (ConstraintLayout) view.findViewById(R.id.reset_password_back_icon_container);
        backButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onResetPasswordBackButtonClick();
                }
            }
        });

        titleTextView = (TextView) view.findViewById(R.id.reset_password_title_text_view);

        Button resetButton = (Button) view.findViewById(R.id.reset_password_reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });

        emailEditText = (EditText) view.findViewById(R.id.reset_password_email_edit_text);
        passwordEditText = (EditText) view.findViewById(R.id.reset_password_password_edit_text);

        errorTextView = (TextView) view.findViewById(R.id.reset_password_error_text);

        overlayView = (FrameLayout) view.findViewById(R.id.reset_password_overlay);

        progressIndicator = (INDRotatingImageView) view.findViewById(R.id.reset_password_progress_indicator);
        // The spinner image is set in code before any rotation starts.
        progressIndicator.setImageResource(R.drawable.indi_ajax_spinner_d_white);

        if (type == CHANGE) {
            titleTextView.setText("Change Password");
            resetButton.setText("CHANGE YOUR PASSSWORD");
        }
        return view;
    }

    /**
     * Runs the same ordered checks as the login screen, where the first failing check wins; for
     * example, a valid email with "short" shows INVALID_PASSWORD.
     */
    private void resetPassword() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        if (email.isEmpty()) {
            errorTextView.setText(ALL_FIELDS_REQUIRED);
        } else if (!isValidEmail(email)) {
            errorTextView.setText(INVALID_EMAIL);
        } else if (password.isEmpty()) {
            errorTextView.setText(ALL_FIELDS_REQUIRED);
        } else if (!isValidPassword(password)) {
            errorTextView.setText(INVALID_PASSWORD);
        } else {
            errorTextView.setText("");

            String deviceId = INDApplication.getInstance().getDeviceId(getContext());
            String hashString = deviceId + email + password + INDConfigurations.getInstance().getApiKey();
            // The signature covers the device id, email, new password and API key, joined in that
            // order and then hashed.
            String hash = INDHashUtility.getMD5(hashString);

            INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
            Call<INDApiCallStatus> apiCallStatusCall = apiService.authForgotPassword(email, password, deviceId, hash);
            // Shown just before enqueue; both callbacks call hideProgress first, so the overlay
            // clears on every outcome.
            showProgress();
            apiCallStatusCall.enqueue(new Callback<INDApiCallStatus>() {
                @Override
                public void onResponse(Call<INDApiCallStatus> call, Response<INDApiCallStatus> response) {
                    hideProgress();
                    if (response.isSuccessful()) {
                        INDApiCallStatus callStatus = response.body();
                        // A 2xx response with a null body, or with a body that reports failure,
                        // falls through to the error text below.
                        if (callStatus != null && callStatus.isSuccessful()) {
                            listener.onResetPasswordSuccess();
                            return;
                        }
                    }
                    errorTextView.setText(RESET_PASSWORD_ERROR);
                }

                @Override
                public void onFailure(Call<INDApiCallStatus> call, Throwable t) {
                    // The exception is only logged; the user sees the generic reset error.
                    Log.d(INDSignupFragment.class.getSimpleName(),
                            String.format("Exception thrown while trying to reset a user password. Exception: %s",
                                    t.getLocalizedMessage()));
                    hideProgress();
                    errorTextView.setText(RESET_PASSWORD_ERROR);
                }
            });
        }
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isValidPassword(String password) {
        return password.length() >= 8;
    }

    private void showProgress() {
        overlayView.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.VISIBLE);
        progressIndicator.startRotation();
    }

    private void hideProgress() {
        // Stops the rotation started in showProgress, then hides the spinner and the overlay.
        progressIndicator.stopRotation();
        progressIndicator.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
    }

    /**
     * Takes effect only if called before the view is created, since type is read in onCreateView.
     */
    public void setResetType(int type) {
        this.type = type;
    }

    public void setINDResetPasswordFragmentListener(INDResetPasswordFragmentListener listener) {
        this.listener = listener;
    }

    public interface INDResetPasswordFragmentListener {
        void onResetPasswordBackButtonClick();

        void onResetPasswordSuccess();
    }
}
