/*
 * Shows the explore tab of the home screen. The content fragment embedded in the layout is set to
 * a two-column, non-paged grid fed from the configured featured path, and each item is switched to
 * the half-square layout before it is added. Section and item taps go from the content fragment
 * through a weakly held listener to the HomeTabFragmentListener that HomeFragment sets, and
 * onDestroy detaches that listener.
 */
package com.pelvivia.indiapp.content.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiEntitySection;
import com.pelvivia.indiapp.api.models.INDApiResultSet;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDMemoryUtility;
import com.pelvivia.indiapp.common.components.fragments.INDContentFragment;
import com.pelvivia.indiapp.common.components.views.INDScrollView;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewItem;

import java.lang.ref.WeakReference;

public class HomeExploreFragment extends HomeTabFragment
{
    protected INDContentFragment contentFragment;

    /**
     * HomeFragment sets this to "Explore" before adding the tab to its pager.
     */
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Records memory use under a tag naming this class and callback.
        INDMemoryUtility.getInstance().logMemory("HomeExploreFragment.onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home_explore, container, false);

        // Fragments
        contentFragment = (INDContentFragment) this.getChildFragmentManager().findFragmentById(R.id.home_explore_content_fragment);
        // The content fragment is looked up through the child fragment manager, so the layout must
        // declare it under this id; all settings are applied before setActionResource hands over
        // the featured path.
        contentFragment.setIsScrollViewTwoColumns(true);
        contentFragment.setIsPagingEnabled(false);
        // A static nested class holding only a weak reference, so the listener does not keep this
        // fragment reachable on its own.
        contentFragment.setINDContentFragmentListener(new ExploreContentFragmentListener(this));
        contentFragment.setActionResource(INDConfigurations.getInstance().getApiFeaturedPath());
        return view;
    }

    @Override
    public void onDestroy()
    {
        // Detaching the listener ends forwarding after destruction; contentFragment is still null
        // if onCreateView never ran.
        super.onDestroy();

        // Content Fragment
        if (this.contentFragment != null)
        {
            this.contentFragment.setINDContentFragmentListener(null);
        }
    }

    /**
     * Only section and item selections are forwarded; load and scroll callbacks do nothing.
     */
    static class ExploreContentFragmentListener implements INDContentFragment.INDContentFragmentListener
    {
        private WeakReference<HomeExploreFragment> fragmentRef;

        public ExploreContentFragmentListener(HomeExploreFragment fragment)
        {
            fragmentRef = new WeakReference<HomeExploreFragment>(fragment);
        }

        @Override
        public void onContentLoaded(INDApiResultSet resultSet) { }

        @Override
        public void onScrollSectionSelected(INDApiEntitySection section)
        {
            // Returns null once the fragment has been collected, and the tap is then dropped.
            HomeExploreFragment fragment = fragmentRef.get();

            // Check we got it
            if (fragment != null && fragment.listener != null)
            {
                fragment.listener.onScrollSectionSelected(section);
            }
        }

        @Override
        public void onScrollItemSelected(INDApiResultSetItem item)
        {
            HomeExploreFragment fragment = fragmentRef.get();

            // Check we got it
            if (fragment != null && fragment.listener != null)
            {
                fragment.listener.onScrollItemSelected(item);
            }
        }

        @Override
        public void onScrollChanged(INDScrollView v, int l, int t, int oldl, int oldt) { }

        /**
         * Every item added to the explore grid is set to the half-square layout before it is added.
         */
        @Override
        public INDScrollViewItem beforeScrollViewItemIsAdded(INDScrollViewItem item)
        {
            // Set layout
            item.setLayout(INDScrollViewItem.HALF_SQUARE);
            return item;
        }
    }
}
