/*
 * Shows the entry screen's login and signup buttons and passes each tap to the
 * INDInitialFragmentListener registered through setINDInitialFragmentListener. The fragment does
 * no navigation itself, and a tap made while no listener is set is dropped.
 */
package com.pelvivia.indiapp.entry.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvivia.indiapp.R;

public class INDInitialFragment extends Fragment {
    /**
     * Set from outside and may be null; both click handlers check it before calling.
     */
    protected INDInitialFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial, container, false);

        Button loginButton = (Button) view.findViewById(R.id.initial_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoginButtonClick();
                }
            }
        });

        Button signupButton = (Button) view.findViewById(R.id.initial_signup_button);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSignupButtonClick();
                }
            }
        });
        return view;
    }

    public void setINDInitialFragmentListener(INDInitialFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host, which decides where the login and signup taps lead.
     */
    public interface INDInitialFragmentListener {
        public void onLoginButtonClick();
        public void onSignupButtonClick();
    }
}
