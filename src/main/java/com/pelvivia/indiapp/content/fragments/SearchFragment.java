/*
 * Shows a search screen: a SearchView above an embedded content fragment with its header and
 * parallax turned off. Submitting a query builds a list request for the first page of results and
 * hands it to the content fragment; typing alone does nothing. The query listener reaches the
 * fragment through a weak reference.
 */
package com.pelvivia.indiapp.content.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiListRequest;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.components.fragments.INDContentFragment;

import java.lang.ref.WeakReference;

public class SearchFragment extends Fragment
{
    protected INDContentFragment contentFragment;
    protected SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Get the view
        View searchView = inflater.inflate(R.layout.fragment_search, container, false);

        // Content Fragment
        this.contentFragment = (INDContentFragment) this.getChildFragmentManager().findFragmentById(R.id.search_content_fragment);
        this.contentFragment.setIsHeaderVisible(false);
        this.contentFragment.setIsParallax(false);

        // Search View
        this.searchView = (SearchView)searchView.findViewById(R.id.search_search_view);
        // Keeps the query field expanded instead of collapsing it to an icon.
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setOnQueryTextListener(new SearchQueryTextListener(this));
        // The local searchView is the inflated root layout, not the SearchView field, so the whole
        // screen is returned.
        return searchView;
    }

    static class SearchQueryTextListener implements SearchView.OnQueryTextListener
    {
        private WeakReference<SearchFragment> fragmentRef;

        public SearchQueryTextListener(SearchFragment fragment)
        {
            fragmentRef = new WeakReference<SearchFragment>(fragment);
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            SearchFragment fragment = fragmentRef.get();

            // If the fragment has been collected, the query is dropped but still reported as
            // handled.
            if (fragment != null)
            {
                // Make api request
                Log.d(SearchFragment.class.getSimpleName(), query);
                INDApiListRequest request = new INDApiListRequest();
                request.setEndpoint("indi");
                // Each submit builds a fresh request starting at 0, so a new search begins from
                // the first page, sized by the configured paging size.
                request.setStart(0);
                request.setSize(INDConfigurations.getInstance().getApiPagingSize());
                request.setSearchTerm(query);
                fragment.contentFragment.setApiRequest(request);
            }

            // Returning true tells SearchView that the submit was handled, so its default action
            // does not run.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            // Returning false leaves text changes to SearchView; no request is made until the
            // query is submitted.
            return false;
        }
    }
}
