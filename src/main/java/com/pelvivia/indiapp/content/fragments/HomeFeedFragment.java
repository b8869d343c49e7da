/*
 * Shows the feed tab: the embedded content fragment loads the configured feed path with paging
 * enabled. An anonymous listener relays section and item taps to the HomeTabFragmentListener set
 * by HomeFragment and passes scroll items through unchanged. onDestroy detaches that listener from
 * the content fragment.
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

public class HomeFeedFragment extends HomeTabFragment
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
        View view = inflater.inflate(R.layout.fragment_home_feed, container, false);
        contentFragment = (INDContentFragment) this.getChildFragmentManager().findFragmentById(R.id.home_feed_content_fragment);
        // The anonymous listener reads HomeFeedFragment.this.listener at event time, so a tab
        // listener set after onCreateView is still used.
        contentFragment.setINDContentFragmentListener(new INDContentFragment.INDContentFragmentListener()
        {
            @Override
            public void onContentLoaded(INDApiResultSet resultSet) { }

            @Override
            public void onScrollSectionSelected(INDApiEntitySection section)
            {
                // The listener is null when HomeFragment has not set one, and the tap is then
                // dropped.
                if(HomeFeedFragment.this.listener != null)
                {
                    HomeFeedFragment.this.listener.onScrollSectionSelected(section);
                }
            }

            @Override
            public void onScrollItemSelected(INDApiResultSetItem item)
            {
                if(HomeFeedFragment.this.listener != null)
                {
                    HomeFeedFragment.this.listener.onScrollItemSelected(item);
                }
            }

            @Override
            public void onScrollChanged(INDScrollView v, int l, int t, int oldl, int oldt) { }

            @Override
            public INDScrollViewItem beforeScrollViewItemIsAdded(INDScrollViewItem item)
            {
                // Items keep the layout the content fragment gave them; no column setting is
                // applied for this tab.
                return item;
            }
        });
        // Paging is enabled here, whereas the explore tab disables it; the action resource is set
        // last, after the listener and paging.
        contentFragment.setIsPagingEnabled(true);
        contentFragment.setActionResource(INDConfigurations.getInstance().getApiFeedPath());
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Content Fragment
        if (this.contentFragment != null)
        {
            // This stops forwarding once the fragment is destroyed; contentFragment is null if the
            // view was never created.
            this.contentFragment.setINDContentFragmentListener(null);
        }
    }
}
