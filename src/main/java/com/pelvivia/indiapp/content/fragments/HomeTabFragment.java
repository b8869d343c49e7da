/*
 * Base class for the home tabs. It holds the listener that HomeFragment sets on each tab, and
 * subclasses call it when a section or item is tapped.
 */
package com.pelvivia.indiapp.content.fragments;

import android.support.v4.app.Fragment;

import com.pelvivia.indiapp.api.models.INDApiEntitySection;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;

public class HomeTabFragment extends Fragment
{
    protected HomeTabFragmentListener listener;

    public void setHomeTabFragmentListener(HomeTabFragmentListener listener)
    {
        this.listener = listener;
    }

    public interface HomeTabFragmentListener
    {
        void onScrollSectionSelected(INDApiEntitySection section);
        void onScrollItemSelected(INDApiResultSetItem item);
    }
}
