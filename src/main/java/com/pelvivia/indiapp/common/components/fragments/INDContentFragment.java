package com.pelvivia.indiapp.common.components.fragments;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.INDApiResultSetLoader;
import com.pelvivia.indiapp.api.INDApiService;
import com.pelvivia.indiapp.api.INDApiServiceGenerator;
import com.pelvivia.indiapp.api.models.INDApiEntitySection;
import com.pelvivia.indiapp.api.models.INDApiListRequest;
import com.pelvivia.indiapp.api.models.INDApiResultSet;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.api.models.INDApiTracking;
import com.pelvivia.indiapp.common.base.INDActionItem;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDImageUtility;
import com.pelvivia.indiapp.common.base.INDMemoryUtility;
import com.pelvivia.indiapp.common.base.INDRoundedCornerDrawable;
import com.pelvivia.indiapp.common.base.INDTracking;
import com.pelvivia.indiapp.common.components.models.INDScrollViewItemFactory;
import com.pelvivia.indiapp.common.components.views.INDFilterField;
import com.pelvivia.indiapp.common.components.views.INDFilterValue;
import com.pelvivia.indiapp.common.components.views.INDFilterView;
import com.pelvivia.indiapp.common.components.views.INDRotatingImageView;
import com.pelvivia.indiapp.common.components.views.INDScrollView;
import com.pelvivia.indiapp.common.components.views.INDVideoPlayerView;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import retrofit2.Call;

/**
 * INDContentFragment is a container view for content that is returned from
 * an API resource. Content can be in the form of headers, filters, images,
 * videos and grids.
 */
public class INDContentFragment extends Fragment {
    protected INDScrollView scrollView;
    protected INDVideoPlayerView videoPlayerView;
    protected INDFilterView filterView;
    protected FrameLayout filterViewBackground;
    protected INDRotatingImageView loadingImageView;
    protected ImageButton scrollToTopButton;
    protected ImageView photoView;
    protected ImageView bannerImage;
    public INDContentFragmentListener listener;
    protected ConstraintLayout contentContainer;
    protected ConstraintLayout mediaContainer;

    protected INDApiListRequest apiRequest;
    private Call<INDApiResultSet> resultSetCall;

    protected int backgroundColor;
    protected boolean isFilterable = true;
    protected boolean isScrollToTopEnabled = true;
    protected boolean isFilterViewOpen = false;
    /**
     * This is set from each successful response and stays 0 until one arrives.
     */
    protected int totalNumberOfItemsInApiFeed = 0;

    /**
     * The filter view limits are in density-independent units and are converted before use as
     * layout sizes.
     */
    protected int minFilterViewHeight = 35;
    protected int maxFilterViewHeight = 400;
    protected int minFilterViewWidth = 100;
    protected int maxFilterViewWidth = 250;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);

        // Setup scroll view
        scrollView = (INDScrollView) view.findViewById(R.id.content_scroll_view);
        scrollView.setINDScrollViewListener(new ScrollViewListener(this));
        scrollView.setOnScrollChangeListener(new ScrollChangeListener(this));

        // Setup content
        contentContainer = (ConstraintLayout) view.findViewById(R.id.content_container);
        bannerImage = (ImageView) view.findViewById(R.id.banner_image);
        mediaContainer = (ConstraintLayout) view.findViewById(R.id.content_media_container);
        videoPlayerView = (INDVideoPlayerView) view.findViewById(R.id.video_player_view);
        photoView = (ImageView) view.findViewById(R.id.content_photo_view);
        loadingImageView = (INDRotatingImageView) view.findViewById(R.id.loading_image_view);
        loadingImageView.setImageResource(R.drawable.indi_ajax_spinner_d_white);

        // Setup scroll to top
        scrollToTopButton = (ImageButton) view.findViewById(R.id.content_back_to_top_button);
        scrollToTopButton.setOnClickListener(new ScrollToTopClickListener(this));
        // This flag is read only when the view is created. Changing it later only affects whether
        // the threshold callbacks show or hide the button.
        if (!isScrollToTopEnabled) {
            scrollToTopButton.setVisibility(View.GONE);
        }

        // Setup filter bar
        filterViewBackground = (FrameLayout) view.findViewById(R.id.content_filter_background_view);
        filterViewBackground.setOnClickListener(new FilterViewBackgroundClickListener(this));

        filterView = (INDFilterView) view.findViewById(R.id.content_filter_view);
        INDRoundedCornerDrawable filterBackgroundDrawable = new INDRoundedCornerDrawable();
        filterBackgroundDrawable.setFillColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        filterBackgroundDrawable.setCornerRadius(INDConfigurations.getInstance().getCornerRadiusNormal());
        filterBackgroundDrawable.setCornerType(0);
        filterView.setBackground(filterBackgroundDrawable);
        filterView.setINDFilterViewListener(new FilterViewListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners are detached and items cleared so the scroll view no longer calls back into,
        // or holds content for, a destroyed fragment.
        if (scrollView != null) {
            scrollView.setINDScrollViewListener(null);
            scrollView.removeAllScrollItems();
            scrollView.removeAllSections();
        }

        if (scrollToTopButton != null) {
            scrollToTopButton.setOnClickListener(null);
        }

        if (filterViewBackground != null) {
            filterViewBackground.setOnClickListener(null);
        }

        if (filterView != null) {
            filterView.setINDFilterViewListener(null);
        }

        // Cancelling the pending request keeps a load that finishes after destruction from
        // reaching this fragment.
        if (resultSetCall != null) {
            resultSetCall.cancel();
        }

        if (videoPlayerView != null) {
            videoPlayerView.removeVideoPlayer();
        }
    }

    /**
     * Loads the content of the target resource with a new list request.
     * Calls onContentLoaded once the content has been loaded.
     *
     * @param actionResource Endpoint of the target resource.
     */
    public void setActionResource(String actionResource) {
        if (this.apiRequest != null) {

        }

        INDApiListRequest request = new INDApiListRequest();
        request.setEndpoint(actionResource);
        this.setApiRequest(request);
    }

    /**
     * Loads the content described by the API request. Calls onContentLoaded
     * once the content has been loaded.
     *
     * @param apiRequest An INDApiListRequest instance.
     */
    public void setApiRequest(INDApiListRequest apiRequest) {
        this.apiRequest = apiRequest;

        // Both branches restart the same loader id. The parameterized form also sends start, size,
        // paging key, filters and search term.
        if (apiRequest.getHasParameters()) {
            INDApiService service = INDApiServiceGenerator.createService(INDApiService.class, getContext());
            this.resultSetCall = service.getListWithParameters(apiRequest.getEndpoint(), apiRequest.getStart(), apiRequest.getSize(), apiRequest.getPagingKey(), apiRequest.getFilters(), apiRequest.getSearchTerm());
            // restartLoader drops any earlier loader with id 0 and builds a new one in
            // onCreateLoader. That loader wraps resultSetCall, so the call must be assigned before
            // this line.
            getLoaderManager().restartLoader(0, null, new LoaderCallbacks(this));
        }
        else {
            INDApiService service = INDApiServiceGenerator.createService(INDApiService.class, getContext());
            this.resultSetCall = service.getList(apiRequest.getEndpoint());
            getLoaderManager().restartLoader(0, null, new LoaderCallbacks(this));
        }
    }

    /**
     * Sets the content type to list (1 column) or grid (2 columns).
     *
     * @param isTwoColumns True if content page is to display two columns
     */
    public void setIsScrollViewTwoColumns(boolean isTwoColumns) {
        // This dereferences scrollView without a check, so it must only be called after
        // onCreateView.
        this.scrollView.isTwoColumns = isTwoColumns;
    }

    /**
     * Sets visibility of the collection bar.
     *
     * @param isCollectionBarVisible True if the collection bar is to be shown
     */
    public void setIsCollectionBarVisible(boolean isCollectionBarVisible) {
        this.scrollView.isCollectionBarVisible = isCollectionBarVisible;
    }

    /**
     * Sets visibility of the content header.
     *
     * @param isHeaderVisible True if header is to be displayed
     */
    public void setIsHeaderVisible(boolean isHeaderVisible) {
        this.scrollView.isHeaderVisible = isHeaderVisible;
    }

    /**
     * Sets the header parallaxing so that the header stays fixed and
     * does not scroll with the rest of the content.
     *
     * @param isParallax True if header is to be parallaxed
     */
    public void setIsParallax(boolean isParallax) {
        // With parallax, the scroll view's top is pinned to the parent, so it scrolls over the
        // media container. Without parallax it starts below the media container. Like the setters
        // above, this needs the views from onCreateView.
        ConstraintSet set = new ConstraintSet();
        set.clone(contentContainer);

        set.clear(scrollView.getId(), ConstraintSet.TOP);

        if (isParallax) {
            set.connect(scrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        } else {
            set.connect(scrollView.getId(), ConstraintSet.TOP, mediaContainer.getId(), ConstraintSet.BOTTOM);
        }

        set.applyTo(contentContainer);
    }

    /**
     * Loads a banner image from resource specified by imageUrl.
     *
     * @param imageUrl URL for banner image
     */
    public void setBannerImage(String imageUrl) {
        if (bannerImage != null) {
            // The banner skips Picasso's memory cache on both read and write, so each call fetches
            // the image again.
            Picasso.with(getContext())
                    .load(imageUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(bannerImage);
        }
    }

    public void setBannerImageVisibility(int visibility) {
        if (bannerImage != null) {
            bannerImage.setVisibility(visibility);
        }
    }

    /**
     * Sets the video tracking data for the video instance.
     *
     * @param tracking INDApiTracking instance.
     */
    public void setVideoTracking(INDApiTracking tracking) {
        if (videoPlayerView != null) {
            videoPlayerView.setTracking(tracking);
        }
    }

    /**
     * Loads video resource specified by videoUrl with the specified deliveryType.
     *
     * @param videoUrl URL for video
     */
    public void setVideoUrl(String videoUrl, String deliveryType) {
        if (videoPlayerView != null) {
            videoPlayerView.setVideo(videoUrl, deliveryType);
        }
    }

    public void setPhotoUrl(String photoUrl) {
        if (photoView != null) {
            // The photo is requested at the screen width, in pixels as returned by getScreenWidth.
            String photoUrlPath = INDImageUtility.getIndiImageUrl(photoUrl,
                    INDApplication.getInstance().getScreenWidth(getResources()),
                    "WIDTH",
                    "crop",
                    "both",
                    true);
            Picasso.with(getContext())
                    .load(photoUrlPath)
                    .into(photoView);
        }
    }

    public void setMediaContainerVisibility(int visibility) {
        if (mediaContainer != null) {
            mediaContainer.setVisibility(visibility);
        }
    }

    /**
     * Sets visibility of the video player.
     *
     * @param visibility View.VISIBLE for visible, GONE for not visible.
     */
    public void setVideoVisibility(int visibility) {
        if (videoPlayerView != null) {
            videoPlayerView.setVisibility(visibility);
        }
    }

    public void setPhotoViewVisibility(int visibility) {
        if (photoView != null) {
            photoView.setVisibility(visibility);
        }
    }

    /**
     * Sets the height of the header view.
     *
     * @param heightStringValue Height dimension as string
     */
    public void setHeaderDimension(String heightStringValue) {
        if (scrollView != null) {
            scrollView.setHeaderDimension(heightStringValue);
        }
    }

    /**
     * Plays the video associated with the video view.
     */
    public void playVideo() {
        if (videoPlayerView != null) {
            videoPlayerView.play();
        }
    }

    /**
     * Pauses the video associated with the video view.
     */
    public void pauseVideo() {
        if (videoPlayerView != null) {
            videoPlayerView.pause();
        }
    }

    /**
     * Stops the video associated with the video view.
     */
    public void stopVideo() {
        if (videoPlayerView != null) {
            videoPlayerView.stop();
        }
    }

    /**
     * Adds a scroll view item to the scroll view.
     *
     * @param item INDScrollViewItem instance.
     */
    public void add(INDScrollViewItem item) {
        scrollView.add(item);
    }

    /**
     * Adds a section to the scroll view.
     *
     * @param section INDApiEntitySection instance.
     */
    public void addSection(INDApiEntitySection section) {
        scrollView.addSection(section);
    }

    /**
     * Sets the background color of the content view and its scroll view.
     *
     * @param color Background color specified as an integer.
     */
    public void setBackgroundColor(int color) {
        if (getView() != null) {
            getView().setBackgroundColor(color);
        }

        if (scrollView != null) {
            scrollView.setBackgroundColor(color);
        }
    }

    public void setLoadingImageResource(int imageResourceId) {
        if (loadingImageView != null) {
            loadingImageView.setImageResource(imageResourceId);
        }
    }

    public void startLoadingAnimation() {
        if (loadingImageView != null) {
            loadingImageView.setVisibility(View.VISIBLE);
            loadingImageView.startRotation();
        }
    }

    public void stopLoadingAnimation() {
        if (loadingImageView != null) {
            loadingImageView.stopRotation();
            loadingImageView.setVisibility(View.GONE);
        }
    }

    public boolean getIsPagingEnabled() {
        // Before the view exists, paging reports as disabled.
        return (scrollView != null) ? scrollView.getIsPagingEnabled() : false;
    }
    public void setIsPagingEnabled(boolean isPagingEnabled) {
        if (scrollView != null) {
            scrollView.setIsPagingEnabled(isPagingEnabled);
        }
    }

    public void setIsFilterable(boolean isFilterable) {
        this.isFilterable = isFilterable;
    }
    public boolean getIsFilterable() {
        return isFilterable;
    }

    public void setIsScrollToTopEnabled(boolean isScrollToTopEnabled) {
        this.isScrollToTopEnabled = isScrollToTopEnabled;
    }
    public boolean getIsScrollToTopEnabled() {
        return isScrollToTopEnabled;
    }

    public void setHighlightColor(int highlightColor) {
        if (scrollView != null) {
            scrollView.setHighlightColor(highlightColor);
        }
    }

    public void setHighlightTextColor(int highlightTextColor) {
        if (scrollView != null) {
            scrollView.setHighlightTextColor(highlightTextColor);
        }
    }

    /**
     * Removes all scroll view items from the scroll view.
     */
    public void removeAllScrollItems() {
        if (scrollView != null) {
            scrollView.removeAllScrollItems();
        }
    }

    /**
     * Removes all sections from the scroll view.
     */
    public void removeAllSections() {
        if (scrollView != null) {
            scrollView.removeAllSections();
        }
    }

    /**
     * The intrinsic height, in pixels, is used as is when it lies within the limits converted to
     * pixels by getDensityIndependentPixelForSize. Outside them it is replaced by that limit.
     */
    protected void resizeFilterView() {
        int height = filterView.getIntrisicHeight();
        int maxHeight = INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), maxFilterViewHeight);
        int minHeight = INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), minFilterViewHeight);

        if (height > maxHeight) {
            height = maxHeight;
        } else if (height < minHeight) {
            height = minHeight;
        }

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) filterView.getLayoutParams();
        layoutParams.height = height;

        filterView.setLayoutParams(layoutParams);
    }

    /**
     * The filter view collapses to its minimum size, 100 by 35 before conversion. The background
     * that catches outside taps is hidden.
     */
    protected void closeFilterView() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) filterView.getLayoutParams();
        int width = INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), minFilterViewWidth);
        int height = INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), minFilterViewHeight);

        layoutParams.width = width;
        layoutParams.height = height;

        filterView.setLayoutParams(layoutParams);
        filterViewBackground.setVisibility(View.GONE);
    }

    /**
     * The width is widened first, then resizeFilterView sets the height from the content. Showing
     * the background lets a tap outside the filter view close it.
     */
    protected void openFilterView() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) filterView.getLayoutParams();
        int width = INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), maxFilterViewWidth);

        layoutParams.width = width;

        filterView.setLayoutParams(layoutParams);

        resizeFilterView();
        filterViewBackground.setVisibility(View.VISIBLE);
    }

    public void setINDContentFragmentListener(INDContentFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Listener interface for INDContentFragment. Used to handle selection
     * events for scroll view items and content loading.
     */
    public interface INDContentFragmentListener {
        /**
         * Called right before a new scroll view item is added to the scroll view.
         * This method is called for every scroll view item that is to be
         * added.  Clients can optionally augment the scroll view item or
         * return a different scroll view item in order to handle custom items
         * in code.
         *
         * @param scrollViewItem INDScrollViewItem representing a model that
         *                       was returned from the INDi API.
         */
        INDScrollViewItem beforeScrollViewItemIsAdded(INDScrollViewItem scrollViewItem);

        /**
         * Called right when content is loaded and passed to the content view.
         *
         * @param resultSet INDApiResultSet containing results from the API.
         */
        void onContentLoaded(INDApiResultSet resultSet);

        /**
         * Called when a particular scroll view item is selected.  Use this event to
         * handle the action that results from the selection (e.g. go to a content page
         * or image viewer page).
         *
         * @param apiResultSetItem An INDApiResultSetItem instance.
         */
        void onScrollItemSelected(INDApiResultSetItem apiResultSetItem);

        /**
         * Called when a particular scroll view section is selected.  Use this event to
         * handle the action that results from the section's selection (e.g. update the
         * current content page's content).
         *
         * @param entitySection An INDApiEntitySection instance.
         */
        void onScrollSectionSelected(INDApiEntitySection entitySection);

        /**
         * Called when the scroll view receives scrolling actions.
         */
        void onScrollChanged(INDScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Every listener class is static and reaches the fragment through a WeakReference, so views
     * and loaders holding these listeners do not keep a finished fragment alive. Each callback
     * must check for a cleared reference before touching the fragment.
     */
    static class ScrollViewListener implements INDScrollView.INDScrollViewListener {
        private WeakReference<INDContentFragment> fragmentRef;

        public ScrollViewListener(INDContentFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onItemSelected(INDApiResultSetItem item) {
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.listener != null) {
                    fragment.listener.onScrollItemSelected(item);
                }
            }
        }

        @Override
        public void onSectionSelected(INDApiEntitySection entitySection) {
            Log.d(this.getClass().getSimpleName(), entitySection.actionResource);
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // An empty action type is treated as SECTION. SELECT only marks the section as
                // selected. SECTION reloads the content in place. If the scroll view is missing, or
                // the type is anything else, the section goes to the client listener.
                int actionType = (entitySection.actionType.isEmpty()) ? INDActionItem.SECTION : INDActionItem.getActionTypeFromString(entitySection.actionType);
                if (actionType == INDActionItem.SELECT) {
                    if (fragment.scrollView != null) {
                        fragment.scrollView.setSelectedSection(entitySection);
                        return;
                    }
                } else if (actionType == INDActionItem.SECTION && fragment.scrollView != null) {
                    // Existing items are removed first so the new section's results replace the
                    // old ones rather than being appended.
                    fragment.scrollView.removeAllScrollItems();
                    // While a search is active, the new section keeps the search term and starts
                    // again from item 0 with one page of results. Without a search, a plain
                    // request for the section's resource is used.
                    if (fragment.apiRequest != null && fragment.apiRequest.getSearchTerm() != null) {
                        INDApiListRequest request = new INDApiListRequest();
                        request.setEndpoint(entitySection.actionResource);
                        request.setStart(0);
                        request.setSize(INDConfigurations.getInstance().getApiPagingSize());
                        request.setSearchTerm(fragment.apiRequest.getSearchTerm());
                        fragment.setApiRequest(request);
                        return;
                    }
                    fragment.setActionResource(entitySection.actionResource);
                    return;
                }
                // Sections not handled here are passed on to the client
                if (fragment.listener != null) {
                    fragment.listener.onScrollSectionSelected(entitySection);
                }
            }
        }

        @Override
        public void onScrollToEnd(INDScrollView scrollView) {
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.getIsPagingEnabled() && fragment.apiRequest != null) {
                    if (scrollView.getNumberOfScrollItems() < fragment.totalNumberOfItemsInApiFeed) {
                        // The next page starts right after the items already shown. For example,
                        // with 20 items shown, 57 found and a paging size of 20, this asks for
                        // start 20 and size 20. Paging stops once the item count reaches the
                        // total. The total is 0 until a successful load, so nothing pages before
                        // the first result arrives.
                        fragment.apiRequest.setStart(scrollView.getNumberOfScrollItems());
                        fragment.apiRequest.setSize(INDConfigurations.getInstance().getApiPagingSize());
                        // The same request object is reused, so its endpoint, filters, search term
                        // and paging key from the last response carry over. The scroll view is not
                        // cleared, so the new page is appended.
                        fragment.setApiRequest(fragment.apiRequest);
                    }
                }
            }
        }

        /**
         * This shows the scroll-to-top button once the scroll view passes its controls threshold,
         * but only while the feature is enabled.
         */
        @Override
        public void onScrollViewScrollBelowControlsThreshold(INDScrollView scrollView) {
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.scrollToTopButton != null) {
                    if (fragment.isScrollToTopEnabled) {
                        fragment.scrollToTopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * This hides the button again once the content scrolls back above the threshold.
         */
        @Override
        public void onScrollViewScrollAboveControlsThreshold(INDScrollView scrollView) {
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.scrollToTopButton != null) {
                    if (fragment.isScrollToTopEnabled) {
                        fragment.scrollToTopButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    static class LoaderCallbacks implements LoaderManager.LoaderCallbacks<INDApiResultSet> {
        private WeakReference<INDContentFragment> fragmentRef;

        public LoaderCallbacks(INDContentFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public Loader<INDApiResultSet> onCreateLoader(int id, Bundle args) {
            // If the fragment has already been collected, a null loader is returned.
            INDApiResultSetLoader loader = null;
            INDContentFragment fragment = fragmentRef.get();

            if (fragment != null) {
                fragment.startLoadingAnimation();

                // Update memory utility to reflect the current API call
                if (fragment.apiRequest != null) {
                    INDMemoryUtility.getInstance().logMemory("INDContentFragment.onCreateLoader (" + fragment.apiRequest.getEndpoint() + ")");
                }

                // The loader takes whatever call setApiRequest stored last. This is why the call
                // is assigned before the loader is restarted.
                loader = new INDApiResultSetLoader(fragment.getContext(), fragment.resultSetCall);
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<INDApiResultSet> loader, INDApiResultSet data) {
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Update memory utility to reflect the current API call
                if (fragment.apiRequest != null) {
                    INDMemoryUtility.getInstance().logMemory("INDContentFragment.onLoadFinished (" + fragment.apiRequest.getEndpoint() + ")");
                }

                fragment.stopLoadingAnimation();
                // Both loading indicators stop on every finished load, including a null result or
                // a failed one.
                fragment.scrollView.stopPagingAnimation();

                if (data != null) {
                    if (data.isSuccessful) {
                        if (fragment.apiRequest != null) {
                            // The paging key from each response is stored on the shared request,
                            // so the next page request sends it back.
                            fragment.apiRequest.setPagingKey(data.pagingKey);
                        }
                        // data.found is the total size of the feed. onScrollToEnd compares the
                        // shown item count against it to decide whether more pages exist.
                        fragment.totalNumberOfItemsInApiFeed = data.found;
                        if (data.items != null) {
                            for (INDApiResultSetItem resultSetItem : data.items) {
                                if (resultSetItem.title != null) {
                                    Log.d(INDContentFragment.class.getSimpleName(), String.format("Item title: %s", resultSetItem.title));
                                }

                                INDScrollViewItem scrollViewItem = INDScrollViewItemFactory.getScrollViewItem(fragment.getContext(), resultSetItem);
                                if (fragment.listener != null) {
                                    // The client may replace each item before it is added. A null
                                    // return keeps the item built by the factory.
                                    INDScrollViewItem additionalViewItem = fragment.listener.beforeScrollViewItemIsAdded(scrollViewItem);
                                    if (additionalViewItem != null) {
                                        scrollViewItem = additionalViewItem;
                                    }
                                }

                                fragment.scrollView.add(scrollViewItem);
                            }
                        }
                        // The filter view is shown only when filtering is enabled and the response
                        // has query options with an id. If query options are present but have no
                        // id, the current visibility is left unchanged.
                        if (fragment.isFilterable) {
                            if (data.queryOptions != null) {
                                if (fragment.filterView != null && data.queryOptions.id != null) {
                                    fragment.filterView.setVisibility(View.VISIBLE);
                                    fragment.filterView.setQueryOptions(data.queryOptions);
                                }
                            } else {
                                if (fragment.filterView != null) {
                                    fragment.filterView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (fragment.filterView != null) {
                                fragment.filterView.setVisibility(View.GONE);
                            }
                        }
                        if (data.tracking != null) {
                            INDTracking.track(fragment.getContext(), data.tracking);
                        }
                        if (fragment.listener != null) {
                            fragment.listener.onContentLoaded(data);
                        }

                    } else {
                        // On failure the error is only logged. The listener is not told, and the
                        // item total and paging key keep their previous values.
                        Log.d(INDContentFragment.class.getSimpleName(), String.format("Received HTTP error with status %d", data.error.statusCode));
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<INDApiResultSet> loader) {

        }
    }

    static class ScrollChangeListener implements NestedScrollView.OnScrollChangeListener {
        private WeakReference<INDContentFragment> fragmentRef;

        public ScrollChangeListener(INDContentFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY){
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.listener != null) {
                    // The cast holds because this listener is only registered on the INDScrollView
                    // in onCreateView.
                    fragment.listener.onScrollChanged((INDScrollView)v, scrollX, scrollY, oldScrollX, oldScrollY);
                }
            }
        }
    }

    static class ScrollToTopClickListener implements View.OnClickListener {
        WeakReference<INDContentFragment> fragmentRef;

        public ScrollToTopClickListener(INDContentFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onClick(View v) {
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.scrollView != null) {
                    fragment.scrollView.fullScroll(View.FOCUS_UP);
                }
            }
        }
    }

    static class FilterViewBackgroundClickListener implements View.OnClickListener {
        private WeakReference<INDContentFragment> fragmentRef;

        public FilterViewBackgroundClickListener(INDContentFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onClick(View v) {
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Reset visibility of filterView and filterViewBackground
                fragment.filterView.setIsOpen(false);
                fragment.filterView.getHeaderFilterField().setAsClosed();
                fragment.filterView.scrollToTop();
                fragment.closeFilterView();
            }
        }
    }

    static class FilterViewListener implements INDFilterView.INDFilterViewListener {
        private WeakReference<INDContentFragment> fragmentRef;

        public FilterViewListener(INDContentFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onHeaderFieldSelected(INDFilterField field) {
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // By this point the filter view has already updated its own open state, and the
                // layout here follows that state.
                if (fragment.filterView.getIsOpen()) {
                    fragment.openFilterView();
                } else {
                    fragment.closeFilterView();
                }
            }
        }

        @Override
        public void onFilterFieldSelected(INDFilterField field) {
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // A field opening or closing changes the content height, so the filter view is
                // resized to match.
                fragment.resizeFilterView();
            }
        }

        @Override
        public void onFilterValueSelected(INDFilterValue value) {
            INDContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.filterView.closeAllFields();
                fragment.filterView.setIsOpen(false);
                fragment.filterView.getHeaderFilterField().setAsClosed();
                fragment.filterView.scrollToTop();
                fragment.closeFilterView();

                if (fragment.apiRequest != null) {
                    // Set filters in API request and start search
                    fragment.apiRequest.setFilters(fragment.filterView.getDataAsJson());
                    fragment.apiRequest.setStart(0);
                    fragment.apiRequest.setSize(INDConfigurations.getInstance().getApiPagingSize());
                    fragment.scrollView.removeAllScrollItems();
                    fragment.setApiRequest(fragment.apiRequest);
                }
            }
        }
    }
}
