/*
 * Builds the home screen from a ViewPager with four tabs (Explore, Shopping, My Channel, Feed), a
 * tab bar with custom icon views, and search and menu buttons. It registers itself as each tab's
 * HomeTabFragmentListener and relays their section and item taps, plus the two button clicks, to
 * the host activity, which onAttach requires to implement HomeFragmentListener. Selecting a tab
 * rewrites the selected flag on every custom tab view.
 */
package com.pelvivia.indiapp.content.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiEntitySection;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.content.adapters.INDTabPagerAdapter;
import com.pelvivia.indiapp.content.views.INDTabView;

public class HomeFragment extends Fragment implements TabLayout.OnTabSelectedListener, HomeTabFragment.HomeTabFragmentListener
{
    /**
     * Assigned from the host context in onAttach, which runs before onCreateView, so the click
     * handlers normally find it set.
     */
    protected HomeFragmentListener listener;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        this.viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        // Fragments are added in the order Explore, Shopping, My Channel, Feed; setupWithViewPager
        // creates the tabs in the same order, so tab indexes 0 to 3 match these fragments.
        INDTabPagerAdapter tabPagerAdapter = new INDTabPagerAdapter(this.getActivity().getSupportFragmentManager());

        HomeExploreFragment exploreFragment = new HomeExploreFragment();
        exploreFragment.title = "Explore";
        // Each tab reports taps back to this fragment, which forwards them to the activity.
        exploreFragment.setHomeTabFragmentListener(this);

        tabPagerAdapter.addFragment(exploreFragment, "Explore");


        HomeShoppingFragment shoppingFragment = new HomeShoppingFragment();
        shoppingFragment.setHomeTabFragmentListener(this);
        tabPagerAdapter.addFragment(shoppingFragment, "Shopping");

        HomeMyChannelFragment myChannelFragment = new HomeMyChannelFragment();
        myChannelFragment.setHomeTabFragmentListener(this);
        tabPagerAdapter.addFragment(myChannelFragment, "My Channel");

        HomeFeedFragment feedFragment = new HomeFeedFragment();
        feedFragment.setHomeTabFragmentListener(this);
        tabPagerAdapter.addFragment(feedFragment, "Feed");

        this.viewPager.setAdapter(tabPagerAdapter);

        this.tabLayout = (TabLayout)view.findViewById(R.id.tab_layout);
        // This creates one tab per adapter page, so the getTabAt calls below must come after it
        // because the tabs do not exist before.
        this.tabLayout.setupWithViewPager(this.viewPager);

        // Explore, at index 0, starts with the blue icon and the other tabs with white ones.
        INDTabView exploreTabView = new INDTabView(this.getActivity(), "Explore", R.drawable.icon_explore_blue);
        this.tabLayout.getTabAt(0).setCustomView(exploreTabView);

        INDTabView shoppingTabView = new INDTabView(this.getActivity(), "Shopping", R.drawable.icon_shopping_white);
        this.tabLayout.getTabAt(1).setCustomView(shoppingTabView);

        INDTabView myChannelTabView = new INDTabView(this.getActivity(), "My Channel", R.drawable.icon_mychannel_white);
        this.tabLayout.getTabAt(2).setCustomView(myChannelTabView);

        INDTabView feedTabView = new INDTabView(this.getActivity(), "Feed", R.drawable.icon_following_white);
        this.tabLayout.getTabAt(3).setCustomView(feedTabView);

        // Registered after every custom view is set, since onTabSelected casts each tab's custom
        // view to INDTabView.
        this.tabLayout.addOnTabSelectedListener(this);

        LinearLayout searchButton = (LinearLayout)view.findViewById(R.id.home_search_button_container);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.onHomeFragmentSearchButtonClicked();
                }
            }
        });

        ConstraintLayout menuIconContainer = (ConstraintLayout)view.findViewById(R.id.home_menu_icon_container);
        menuIconContainer.setClickable(true);
        menuIconContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.onHomeFragmentMenuButtonClicked();
                }
            }
        });

        return view;
    }

    public void selectTabAtIndex(int index)
    {
        // Accepts 0 to tabCount - 1: with four tabs, 3 selects Feed, while 4 or -1 is ignored. It
        // needs onCreateView to have run, because tabLayout is assigned there.
        if (index >= 0 && index <= (this.tabLayout.getTabCount() - 1))
        {
            this.tabLayout.getTabAt(index).select();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        // Sets the flag on all tabs, not just the old and new ones; for example, selecting index 2
        // sets My Channel to true and the other three to false.
        for(int tabIndex = 0; tabIndex < this.tabLayout.getTabCount(); tabIndex++)
        {
            TabLayout.Tab indexedTab = this.tabLayout.getTabAt(tabIndex);
            INDTabView indexedTabView = (INDTabView)indexedTab.getCustomView();
            indexedTabView.isSelected = (indexedTab == tab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // The host must implement HomeFragmentListener; if it does not, attaching fails with a
            // ClassCastException that names the context.
            this.listener = (HomeFragmentListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement HomeFragmentListener");
        }
    }

    @Override
    public void onScrollItemSelected(INDApiResultSetItem item)
    {
        // Any of the four tabs can call this; the tap is dropped if no host listener is set.
        if (this.listener != null)
        {
            this.listener.onHomeFragmentScrollItemSelected(item);
        }
    }

    @Override
    public void onScrollSectionSelected(INDApiEntitySection section)
    {
        if (this.listener != null)
        {
            this.listener.onHomeFragmentScrollSectionSelected(section);
        }
    }

    //////////////////////////
    // Listener
    //////////////////////////

    public interface HomeFragmentListener
    {
        void onHomeFragmentScrollSectionSelected(INDApiEntitySection section);
        void onHomeFragmentScrollItemSelected(INDApiResultSetItem item);
        void onHomeFragmentMenuButtonClicked();
        void onHomeFragmentSearchButtonClicked();
    }
}
