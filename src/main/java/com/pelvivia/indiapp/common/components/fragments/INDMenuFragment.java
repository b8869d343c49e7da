/*
 * Shows a server-supplied navigation menu as a vertical list of item views with a close button.
 * onCreate builds the menu request and starts a loader with it. When the loader finishes, each
 * received menu entry is turned into a view by INDMenuItemFactory and appended to the scroll
 * container inflated in onCreateView. Clicks on the close button and on any added item go to the
 * single listener set through setINDMenuFragmentListener, so the host must register it to react.
 * add relies on scrollContainer, which exists only after onCreateView has run.
 */
package com.pelvivia.indiapp.common.components.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.INDApiMenuLoader;
import com.pelvivia.indiapp.api.INDApiService;
import com.pelvivia.indiapp.api.INDApiServiceGenerator;
import com.pelvivia.indiapp.api.models.INDApiMenu;
import com.pelvivia.indiapp.api.models.INDApiMenuItem;
import com.pelvivia.indiapp.common.base.INDActionItem;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.components.models.INDMenuItemFactory;
import com.pelvivia.indiapp.common.components.views.menuitems.INDMenuItem;

import java.util.List;

import retrofit2.Call;

public class INDMenuFragment extends Fragment {

    protected Button closeButton;
    protected LinearLayout scrollContainer;
    /**
     * Passed through INDApplication.getDensityIndependentPixelForSize in add to get each row's
     * height.
     */
    protected int menuItemHeight = 40;

    /**
     * Receives both close and item clicks; while it is null, clicks are silently dropped.
     */
    protected INDMenuFragmentListener listener;

    /**
     * Callbacks the host implements; onMenuItemClick passes along the item view, its API data and
     * the action item exactly as the item view reported them.
     */
    public interface INDMenuFragmentListener {
        void onCloseButtonClick();
        void onMenuItemClick(INDMenuItem menuItem, INDApiMenuItem apiMenuItem, INDActionItem actionItem);
    }

    // Listen for INDMenuItem clicks, bubble up methods
    protected INDMenuItem.INDMenuItemListener menuItemListener = new INDMenuItem.INDMenuItemListener() {
        @Override
        public void onMenuItemClick(INDMenuItem menuItem, INDApiMenuItem apiMenuItem, INDActionItem actionItem) {
            if (listener != null) {
                listener.onMenuItemClick(menuItem, apiMenuItem, actionItem);
            }
        }
    };

    /**
     * Built in onCreate and handed to the loader when the loader is created.
     */
    private Call<INDApiMenu> menuCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the menu loader
        INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
        // The request is built before restartLoader so that onCreateLoader, which can run inside
        // that call, has a non-null call to wrap. restartLoader discards any existing loader with
        // id 0, so the newly built call is the one used.
        menuCall = apiService.getMenu();

        // Start the menu loader
        getLoaderManager().restartLoader(0, null, menuLoaderCallbacks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // Close button
        closeButton = (Button) view.findViewById(R.id.menu_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCloseButtonClick();
                }
            }
        });

        // Linear layout for scroll view content
        scrollContainer = (LinearLayout) view.findViewById(R.id.menu_scrollview_container);
        // Dividers are drawn only between items, not before the first or after the last.
        scrollContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        scrollContainer.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider));

        return view;
    }

    /**
     * LoaderCallbacks for the INDApiMenuLoader
     */
    private LoaderManager.LoaderCallbacks<INDApiMenu> menuLoaderCallbacks = new LoaderManager.LoaderCallbacks<INDApiMenu>() {
        @Override
        public Loader<INDApiMenu> onCreateLoader(int id, Bundle args) {
            // The loader id and args are ignored; each loader created here wraps the menuCall
            // field as it is at that moment.
            return new INDApiMenuLoader(getContext(), menuCall);
        }

        @Override
        public void onLoadFinished(Loader<INDApiMenu> loader, INDApiMenu data) {
            // A null result adds and logs nothing; an unsuccessful one only logs the HTTP status
            // and leaves the menu empty.
            if (data != null) {
                if (data.isSuccessful) {
                    // Unpack menu objects into INDMenuItems and add to scroll view container
                    List<INDApiMenuItem> menuItems = data.menuItems;
                    // Entries are appended in the order received; each goes through add, which may
                    // skip it.
                    for (INDApiMenuItem menuItem : menuItems) {
                        add(menuItem);
                    }
                    Log.d(INDMenuFragment.class.getSimpleName(), String.format("Number of menu items: %d", menuItems.size()));
                }
                else {
                    Log.d(INDMenuFragment.class.getSimpleName(), String.format("Received HTTP error with status %d", data.error.statusCode));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<INDApiMenu> loader) {

        }
    };

    /**
     * Add a new INDMenuItem to the menu scroll view and attach the listener
     * @param apiMenuItem the API menu object
     */
    public void add(INDApiMenuItem apiMenuItem) {
        // The factory returns null for any type other than a section or link, so such entries are
        // skipped without error.
        INDMenuItem menuItem = INDMenuItemFactory.getMenuItem(getContext(), apiMenuItem);

        if (menuItem != null) {
            menuItem.setINDMenuItemListener(menuItemListener);
            // Each row spans the container width, and its height is whatever INDApplication
            // converts menuItemHeight (40) to for the current resources.
            LinearLayout.LayoutParams menuItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), menuItemHeight));
            menuItemLayoutParams.setMargins(0, 0, 10, 0); // give item a 10px right margin
            scrollContainer.addView(menuItem, menuItemLayoutParams);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops click forwarding.
     */
    public void setINDMenuFragmentListener(INDMenuFragmentListener listener) {
        this.listener = listener;
    }
}
