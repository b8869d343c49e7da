/*
 * Shows the my-channel tab: the embedded content fragment loads the configured my-channel
 * resource. Taps are reported through a static listener that holds this fragment weakly and
 * forwards section and item selections to the HomeTabFragmentListener set by HomeFragment. Scroll
 * items pass through unchanged, and the load and scroll callbacks do nothing.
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

/**
 * Home tab that loads the my-channel resource into its content fragment. Columns and paging are
 * not set here.
 */
public class HomeMyChannelFragment extends HomeTabFragment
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
        View view = inflater.inflate(R.layout.fragment_home_mychannel, container, false);

        // Fragments
        this.contentFragment = (INDContentFragment) this.getChildFragmentManager().findFragmentById(R.id.home_mychannel_content_fragment);
        // The listener holds this fragment only weakly, so it does not keep the fragment reachable
        // on its own.
        contentFragment.setINDContentFragmentListener(new ContentFragmentListener(this));
        contentFragment.setActionResource(INDConfigurations.getInstance().getApiMyChannel());

        return view;
    }

    /**
     * Each forward first resolves the weak reference and then checks for a tab listener; if either
     * is missing, the event is silently dropped.
     */
    static class ContentFragmentListener implements INDContentFragment.INDContentFragmentListener
    {
        private WeakReference<HomeMyChannelFragment> fragmentRef;

        public ContentFragmentListener(HomeMyChannelFragment fragment)
        {
            fragmentRef = new WeakReference<HomeMyChannelFragment>(fragment);
        }

        @Override
        public void onContentLoaded(INDApiResultSet resultSet) { }

        @Override
        public void onScrollSectionSelected(INDApiEntitySection section)
        {
            // Null once the fragment has been garbage collected.
            HomeMyChannelFragment fragment = fragmentRef.get();

            // Check we got it
            if (fragment != null && fragment.listener != null)
            {
                fragment.listener.onScrollSectionSelected(section);
            }
        }

        @Override
        public void onScrollItemSelected(INDApiResultSetItem item)
        {
            HomeMyChannelFragment fragment = fragmentRef.get();

            // Check we got it
            if (fragment != null && fragment.listener != null)
            {
                fragment.listener.onScrollItemSelected(item);
            }
        }

        @Override
        public void onScrollChanged(INDScrollView v, int l, int t, int oldl, int oldt) { }

        @Override
        public INDScrollViewItem beforeScrollViewItemIsAdded(INDScrollViewItem item)
        {
            // No layout change is made; items are added as the content fragment built them.
            return item;
        }
    }
}
