/*
 * Shows the shopping tab: the embedded content fragment loads the configured shopping path in two
 * columns and turns each item half-square before adding it. Section and item taps go through a
 * static listener that holds this fragment weakly and forwards them to the HomeTabFragmentListener
 * set by HomeFragment. onDestroy detaches that listener again.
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
import com.pelvivia.indiapp.common.components.fragments.INDContentFragment;
import com.pelvivia.indiapp.common.components.views.INDScrollView;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewItem;

import java.lang.ref.WeakReference;

public class HomeShoppingFragment extends HomeTabFragment
{

    protected INDContentFragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home_shopping, container, false);

        // Fragments
        this.contentFragment = (INDContentFragment) this.getChildFragmentManager().findFragmentById(R.id.home_shopping_content_fragment);
        // Paging is not set here, so it keeps the content fragment's own setting, while explore
        // turns paging off.
        this.contentFragment.setIsScrollViewTwoColumns(true);
        // The listener keeps only a weak reference to this fragment, so it does not hold the
        // fragment in memory.
        this.contentFragment.setINDContentFragmentListener(new ShoppingContentFragmentListener(this));
        this.contentFragment.setActionResource(INDConfigurations.getInstance().getApiShoppingPath());
        return view;
    }

    @Override
    public void onDestroy()
    {
        // After super.onDestroy the content fragment stops forwarding to this fragment; the null
        // check covers a destroy before onCreateView ran.
        super.onDestroy();

        // Content Fragment
        if (this.contentFragment != null)
        {
            this.contentFragment.setINDContentFragmentListener(null);
        }
    }

    /**
     * Forwards only section and item selections, after checking that the fragment still exists and
     * has a tab listener.
     */
    static class ShoppingContentFragmentListener implements INDContentFragment.INDContentFragmentListener
    {
        private WeakReference<HomeShoppingFragment> fragmentRef;

        public ShoppingContentFragmentListener(HomeShoppingFragment fragment)
        {
            fragmentRef = new WeakReference<HomeShoppingFragment>(fragment);
        }

        @Override
        public void onContentLoaded(INDApiResultSet resultSet)
        {
        }

        @Override
        public void onScrollSectionSelected(INDApiEntitySection section)
        {
            // Null after the fragment has been collected, and the tap is then ignored.
            HomeShoppingFragment fragment = fragmentRef.get();

            // Check we got it
            if (fragment != null && fragment.listener != null)
            {
                fragment.listener.onScrollSectionSelected(section);
            }
        }

        @Override
        public void onScrollItemSelected(INDApiResultSetItem item)
        {
            HomeShoppingFragment fragment = fragmentRef.get();

            // Check we got it
            if (fragment != null && fragment.listener != null)
            {
                fragment.listener.onScrollItemSelected(item);
            }
        }

        @Override
        public void onScrollChanged(INDScrollView v, int l, int t, int oldl, int oldt)
        {
        }

        /**
         * Shopping items are set to the half-square layout, the same as explore items, before they
         * are added.
         */
        @Override
        public INDScrollViewItem beforeScrollViewItemIsAdded(INDScrollViewItem item)
        {
            // Set layout
            item.setLayout(INDScrollViewItem.HALF_SQUARE);
            // The same instance is returned, now carrying the half-square layout.
            return item;
        }
    }
}
