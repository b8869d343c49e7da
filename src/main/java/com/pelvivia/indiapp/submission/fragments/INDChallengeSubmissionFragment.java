/*
 * Shows the contest rules for a submission in a web view, with continue and cancel buttons, and
 * passes the choice back through a listener. newInstance puts the submit data in the arguments
 * bundle, and onCreate reads it back before onCreateView uses it to pick the button label and the
 * page to load. The listener is set separately and is not kept in the arguments, so a recreated
 * fragment has no listener until it is set again. Until then, both buttons do nothing.
 */
package com.pelvivia.indiapp.submission.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiSubmitData;

public class INDChallengeSubmissionFragment extends Fragment {
    public static INDChallengeSubmissionFragment newInstance(INDApiSubmitData submitData) {
        INDChallengeSubmissionFragment challengeSubmissionFragment = new INDChallengeSubmissionFragment();

        Bundle args = new Bundle();
        // The key "submitData" must match the one read back in onCreate.
        args.putParcelable("submitData", submitData);

        challengeSubmissionFragment.setArguments(args);

        return challengeSubmissionFragment;
    }

    protected WebView contestRulesWebView;
    protected Button cancelButton, continueButton;
    protected INDChallengeSubmissionFragmentListener listener;
    protected INDApiSubmitData submitData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            submitData = args.getParcelable("submitData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_submission, container, false);

        contestRulesWebView = (WebView) view.findViewById(R.id.challenge_submission_web_view);
        continueButton = (Button) view.findViewById(R.id.challenge_submission_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue passes the stored submit data on only when both the listener and the
                // data exist.
                if (listener != null && submitData != null)
                {
                    listener.onINDChallengeSubmissionFragmentContinueButtonClick(submitData);
                }
            }
        });
        cancelButton = (Button) view.findViewById(R.id.challenge_submission_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                {
                    listener.onINDChallengeSubmissionFragmentCancelButtonClick();
                }
            }
        });

        // With no submit data, the web view stays empty and the continue button keeps the text
        // from the layout.
        if (submitData != null)
        {
            // Either flag selects "Accept & Continue". The label reads "Accept & Upload" only when
            // both flags are false.
            if (submitData.hasTeamParticipants || submitData.hasSubmitOpts)
            {
                continueButton.setText("Accept & Continue");
            }
            else
            {
                continueButton.setText("Accept & Upload");
            }

            contestRulesWebView.loadUrl(submitData.contestRulesUrl);
        }

        return view;
    }

    public void setINDChallengeSubmissionFragmentListener(INDChallengeSubmissionFragmentListener listener)
    {
        this.listener = listener;
    }

    public interface INDChallengeSubmissionFragmentListener {
        void onINDChallengeSubmissionFragmentContinueButtonClick(INDApiSubmitData indData);
        void onINDChallengeSubmissionFragmentCancelButtonClick();
    }
}
