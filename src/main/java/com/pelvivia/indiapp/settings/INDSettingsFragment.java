/*
 * Builds the account settings screen. It shows the app version, titles the header, and turns each
 * button press into a call on an optional listener. Logout and the header's back arrow map to
 * their own callbacks. Every other button builds an INDActionItem: SCREEN items carry a screen
 * key, and PAGE items carry a path. Three PAGE paths embed the stored user's ID and are skipped
 * when INDAppData has no user.
 */
package com.pelvivia.indiapp.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.common.base.INDActionItem;
import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDUser;
import com.pelvivia.indiapp.common.components.views.INDNavigationHeaderView;

public class INDSettingsFragment extends Fragment {
    /**
     * Implemented by the host. Each settings press hands it a newly built INDActionItem naming a
     * title, a kind and a destination.
     */
    public interface INDSettingsFragmentListener {
        void onBackButtonClick();
        void onLogoutButtonClick();

        void onSettingsButtonClick(INDActionItem item);
    }

    /**
     * When null, every button on this screen does nothing.
     */
    protected INDSettingsFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings,
                                     container,
                                     false);

        Button logoutButton = view.findViewById(R.id.settings_logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLogoutButtonClick();
                }
            }
        });

        TextView settingsTextView = view.findViewById(R.id.settings_version_text_view);
        // Fills the version label once, at view creation.
        settingsTextView.setText(INDApplication.getInstance().getVersionName(getContext()));

        INDNavigationHeaderView navigationHeaderView = view.findViewById(R.id.settings_header_container);
        navigationHeaderView.setTitle("My Account");
        // The header's back arrow goes to onBackButtonClick; the header view's other behaviour is
        // its own.
        navigationHeaderView.setINDNavigationHeaderViewListener(new INDNavigationHeaderView.INDNavigationHeaderViewListener() {
            @Override
            public void onBackButtonClicked() {
                if (listener != null) {
                    listener.onBackButtonClick();
                }
            }
        });

        // My Channel
        Button myChannelButton = view.findViewById(R.id.settings_my_channel_button);
        myChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A SCREEN item whose destination is the key "mychannel" rather than a path.
                INDActionItem actionItem = new INDActionItem("My Channel",
                        INDActionItem.SCREEN,
                        "mychannel");
                if (listener != null) {
                    listener.onSettingsButtonClick(actionItem);
                }
            }
        });

        // Manage Channel
        Button manageChannelButton = view.findViewById(R.id.settings_manage_channel_button);
        manageChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A PAGE item with a fixed path that needs no user ID, so it is sent even with no
                // stored user.
                INDActionItem actionItem = new INDActionItem("Manage Channel",
                        INDActionItem.PAGE,
                        "/account/profile");
                if (listener != null) {
                    listener.onSettingsButtonClick(actionItem);
                }
            }
        });

        // Manage Challenges
        Button manageChallengesButton = view.findViewById(R.id.settings_manage_challenges_button);
        manageChallengesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user is read at click time, so a user stored after the screen opened is
                // still used; with no user the click is ignored.
                INDUser user = INDAppData.getInstance().getUser(getContext());
                if (user != null) {
                    INDActionItem actionItem = new INDActionItem("Manage Challenges",
                            INDActionItem.PAGE,
                            String.format("manage/lists/challenges/%s",user.userID));
                    if (listener != null) {
                        listener.onSettingsButtonClick(actionItem);
                    }
                }
            }
        });

        // Manage Forums
        Button manageForumsButton = view.findViewById(R.id.settings_manage_forums_button);
        manageForumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                INDUser user = INDAppData.getInstance().getUser(getContext());
                if (user != null) {
                    INDActionItem actionItem = new INDActionItem("Manage Forums",
                            INDActionItem.PAGE,
                            String.format("manage/lists/threads/%s?type=Forum",user.userID));
                    if (listener != null) {
                        listener.onSettingsButtonClick(actionItem);
                    }
                }
            }
        });

        // Manage Albums
        Button manageAlbumsButton = view.findViewById(R.id.settings_manage_albums_button);
        manageAlbumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                INDUser user = INDAppData.getInstance().getUser(getContext());
                if (user != null) {
                    INDActionItem actionItem = new INDActionItem("Manage Albums",
                            INDActionItem.PAGE,
                            String.format("manage/lists/threads/%s?type=Album",user.userID));
                    if (listener != null) {
                        listener.onSettingsButtonClick(actionItem);
                    }
                }
            }
        });

        // Change Password
        Button changePasswordButton = view.findViewById(R.id.settings_change_password_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A SCREEN item keyed "resetpassword". Like My Channel, it does not depend on a
                // stored user.
                INDActionItem actionItem = new INDActionItem("Change Password",
                        INDActionItem.SCREEN,
                        "resetpassword");
                if (listener != null) {
                    listener.onSettingsButtonClick(actionItem);
                }
            }
        });

        return view;
    }

    /****************
     * Public Methods
     ***************/

    public void setINDSettingsFragmentListener(INDSettingsFragmentListener listener) {
        // Replaces any earlier listener; passing null disables all button callbacks.
        this.listener = listener;
    }
}
