/*
 * Shows one item in a fragment, taking one of two paths. Entity and channel items are fetched
 * through loader 0, and list and grid items are passed as an action resource to the child
 * INDContentFragment. newInstance stores the item in the arguments. onCreate reads it back and
 * prepares entityCall and the loader. onCreateView binds the header, toolbar, optional search
 * field and child fragment, then pushes the stored flags into them. When the loader delivers an
 * entity, setContent styles the header and media, fills the sections, and sends status requests
 * whose answers make the toolbar's LEFT button a submit, follow or like button. The nested
 * listener classes hold the fragment weakly and forward events to INDEntityFragmentListener, and
 * onDestroy detaches them and cancels the entity call.
 */
package com.pelvivia.indiapp.content.fragments;

import android.content.Context;
import android.content.Entity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.AutoTransition;
import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.INDApiEntityLoader;
import com.pelvivia.indiapp.api.INDApiService;
import com.pelvivia.indiapp.api.INDApiServiceGenerator;
import com.pelvivia.indiapp.api.models.INDApiCallStatus;
import com.pelvivia.indiapp.api.models.INDApiEntity;
import com.pelvivia.indiapp.api.models.INDApiEntityMedia;
import com.pelvivia.indiapp.api.models.INDApiEntityScreen;
import com.pelvivia.indiapp.api.models.INDApiEntitySection;
import com.pelvivia.indiapp.api.models.INDApiError;
import com.pelvivia.indiapp.api.models.INDApiListRequest;
import com.pelvivia.indiapp.api.models.INDApiResultSet;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.api.models.INDApiSubmitData;
import com.pelvivia.indiapp.api.models.INDApiVideoSource;
import com.pelvivia.indiapp.common.base.INDActionItem;
import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDHashUtility;
import com.pelvivia.indiapp.common.base.INDImageUtility;
import com.pelvivia.indiapp.common.base.INDMemoryUtility;
import com.pelvivia.indiapp.common.base.INDTracking;
import com.pelvivia.indiapp.common.components.fragments.INDContentFragment;
import com.pelvivia.indiapp.common.components.models.INDAspectRatio;
import com.pelvivia.indiapp.common.components.views.INDNavigationHeaderView;
import com.pelvivia.indiapp.common.components.views.INDScrollView;
import com.pelvivia.indiapp.common.components.views.INDToolBarView;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewItem;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Renders a single entity or the result set of an action resource.
 *
 * The following properties are optional:
 * [SearchBar]
 * [CollectionBar]
 * [IsParallax]
 * [IsTwoColumns]
 * [IsFilterable]
 */
public class EntityFragment extends Fragment {
    /**
     * The item to show, read from the arguments in onCreate or replaced by setLoader. Its type
     * chooses between the loader path and the action-resource path.
     */
    protected INDActionItem item;
    /**
     * Set only in onLoadFinished, and it stays null until the first load delivers data. The
     * toolbar click handlers read it, so taps do nothing before then.
     */
    protected INDApiEntity entity;
    /**
     * An unexecuted Retrofit call. onCreateLoader hands it to the INDApiEntityLoader, so it must
     * be assigned before a loader is created or restarted. onDestroy cancels it.
     */
    private Call<INDApiEntity> entityCall;
    /**
     * Computed in setContent for contest entities and reapplied by enableSubmitButton after the
     * authorization check passes.
     */
    protected int submitButtonBackgroundColor;
    protected int submitButtonTextColor;
    /**
     * The text shown when the disabled LEFT button is tapped. When it is null, such a tap shows
     * nothing.
     */
    protected String submitButtonMessage;

    /**
     * These views are bound in onCreateView and stay null until then, so each setter and callback
     * that uses them checks or relies on that order.
     */
    protected INDNavigationHeaderView navigationHeaderView;
    protected INDToolBarView toolBarView;
    protected SearchView searchView;
    protected INDContentFragment contentFragment;

    /**
     * May be null. Every forwarding site checks it before calling.
     */
    protected INDEntityFragmentListener listener;

    /**
     * Each of these flags is read in onCreateView. Setters that also forward to contentFragment
     * take effect later as well; the others only matter if they are set before the view is
     * created.
     */
    protected boolean isParallax = false;
    protected boolean isCollectionBarVisible = false;
    protected boolean isTwoColumns = false;
    protected boolean isHeaderVisible = false;
    /**
     * Read in onCreateView and again in onScrollChanged, where a hidden toolbar is never animated.
     */
    protected boolean isToolBarHidden = false;
    protected boolean isSearchVisible = false;
    protected boolean isScrollToTopEnabled = true;
    protected boolean isFilterable = true;
    protected boolean isModal = false;
    protected boolean isEntity = false;
    protected boolean isVideo = false;

    /**
     * The root ConstraintLayout whose toolbar constraints onScrollChanged rewrites and animates.
     */
    protected ConstraintLayout contentContainer;
    /**
     * 0 until the first scroll event, then 1 or -1. Because 0 matches neither value, the first
     * scroll event always counts as a change of direction.
     */
    protected int scrollDirection = 0;

    /**
     * These flags mirror the LEFT button's state last drawn by the toolbar setters.
     */
    protected boolean isFollowing = false;
    protected boolean isLiked = false;

    /* LIFECYCLE */
    /* ************************************************** */
    public static EntityFragment newInstance(final INDActionItem item) {
        // The item goes into the arguments under "item" so it survives the fragment being
        // recreated. onCreate reads it back with the same key.
        final EntityFragment entityFragment = new EntityFragment();
        final Bundle args = new Bundle();
        args.putParcelable("item", item);
        entityFragment.setArguments(args);
        return entityFragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment was built without newInstance. item then stays null
        // and nothing loads.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            item = bundle.getParcelable("item");
        }

        if (item != null) {
            final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
            // Entities and channels load through the loader. Lists and grids are passed to the
            // content fragment as an action resource in onCreateView. Any other type loads
            // nothing.
            if (item.getType() == INDActionItem.ENTITY || item.getType() == INDActionItem.CHANNEL) {
                // Only builds the call; the loader created in onCreateLoader runs it.
                entityCall = apiService.getEntity(item.getResource());
                // initLoader with id 0 reuses an existing loader of that id, for example after a
                // configuration change, instead of issuing the call again. setLoader restarts the
                // same id.
                getLoaderManager().initLoader(0, null, new LoaderCallbacks(this));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_entity, container, false);

        navigationHeaderView = view.findViewById(R.id.entity_header_container);
        // isModal must be set before the view is created, because the down arrow is chosen only
        // here.
        if (isModal) {
            navigationHeaderView.setBackButtonImage(R.drawable.ico_arrow_down);
        }
        navigationHeaderView.setINDNavigationHeaderViewListener(new NavigationHeaderListener(this));

        toolBarView = view.findViewById(R.id.entity_toolbar);
        if (!isToolBarHidden) {
            // The LEFT button starts with a blank label until setContent decides between submit,
            // follow and like.
            toolBarView.setLabel(INDToolBarView.LEFT, "");
            toolBarView.setINDToolBarViewListener(new ToolBarViewListener(this));
        } else {
            toolBarView.setVisibility(View.GONE);
        }

        // searchView stays null unless search is enabled, so onDestroy and QueryTextListener
        // depend on this flag having been set before the view was created.
        if (isSearchVisible) {
            searchView = view.findViewById(R.id.entity_search_view);
            searchView.setVisibility(View.VISIBLE);
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(new QueryTextListener(this));
        }

        // The child fragment is declared in the layout, so the child fragment manager holds it by
        // id; the cast assumes the layout declares an INDContentFragment.
        contentFragment = (INDContentFragment)getChildFragmentManager().findFragmentById(R.id.entity_content_fragment);
        // Pushes the flag values stored so far. Setter calls made after this forward directly
        // because contentFragment is now non-null.
        contentFragment.setIsCollectionBarVisible(isCollectionBarVisible);
        contentFragment.setIsHeaderVisible(isHeaderVisible);
        contentFragment.setIsParallax(isParallax);
        contentFragment.setIsScrollViewTwoColumns(isTwoColumns);
        contentFragment.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        contentFragment.setLoadingImageResource(R.drawable.indi_ajax_spinner_d_black);
        contentFragment.setIsFilterable(isFilterable);
        contentFragment.setIsScrollToTopEnabled(isScrollToTopEnabled);
        contentFragment.setINDContentFragmentListener(new ContentFragmentListener(this));

        if (item != null) {
            // Lists and grids are handed over here because onCreate runs before contentFragment
            // exists.
            if (item.getType() == INDActionItem.GRID || item.getType() == INDActionItem.LIST) {
                contentFragment.setActionResource(item.getResource());
            }
        }

        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

        contentContainer = view.findViewById(R.id.fragment_entity_container);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears every listener so the views and child fragment cannot call back into a destroyed
        // fragment, then cancels any entity request still pending.
        if (navigationHeaderView != null) {
            navigationHeaderView.setINDNavigationHeaderViewListener(null);
        }

        if (toolBarView != null) {
            toolBarView.setINDToolBarViewListener(null);
        }

        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
        }

        if (contentFragment != null) {
            contentFragment.setINDContentFragmentListener(null);
        }

        if (entityCall != null) {
            entityCall.cancel();
        }
    }

    /* SETTERS */
    /* ************************************************** */
    public void setIsHeaderVisible(final boolean val) {
        // Stores the value and forwards it only when the child fragment exists. Otherwise
        // onCreateView pushes the stored value.
        this.isHeaderVisible = val;
        if (contentFragment != null) {
            contentFragment.setIsHeaderVisible(isHeaderVisible);
        }
    }
    public boolean getIsHeaderVisible() {
        return this.isHeaderVisible;
    }

    public void setIsParallax(final boolean val) {
        this.isParallax = val;
        if (this.contentFragment != null) {
            this.contentFragment.setIsParallax(isParallax);
        }
    }
    public boolean getIsParallax() {
        return this.isParallax;
    }

    public void setIsCollectionBarVisible(final boolean val) {
        this.isCollectionBarVisible = val;
        if (contentFragment != null) {
            contentFragment.setIsCollectionBarVisible(isCollectionBarVisible);
        }
    }
    public boolean getIsCollectionBarVisible() {
        return this.isCollectionBarVisible;
    }

    public void setIsTwoColumns(final boolean val) {
        this.isTwoColumns = val;
        if (contentFragment != null) {
            contentFragment.setIsScrollViewTwoColumns(isTwoColumns);
        }
    }
    public boolean getIsTwoColumns() {
        return this.isTwoColumns;
    }

    /**
     * Takes effect only if set before onCreateView, and it also stops the scroll animation in
     * onScrollChanged.
     */
    public void setIsToolBarHidden(final boolean isHidden) {
        isToolBarHidden = isHidden;
    }
    public boolean getIsToolBarHidden() {
        return isToolBarHidden;
    }

    /**
     * Takes effect only if set before onCreateView, which is the only place searchView is bound.
     */
    public void setIsSearchVisible(final boolean isVisible) {
        isSearchVisible = isVisible;
    }
    public boolean getIsSearchVisible() {
        return isSearchVisible;
    }

    public void setIsFilterable(final boolean isFilterable) {
        this.isFilterable = isFilterable;
        if (this.contentFragment != null) {
            this.contentFragment.setIsFilterable(this.isFilterable);
        }
    }
    public boolean getIsFilterable() {
        // Reads the child fragment rather than the field, so this returns false before
        // onCreateView even though the field defaults to true.
        return this.contentFragment != null ? this.contentFragment.getIsFilterable() : false;
    }

    public void setIsScrollToTopEnabled(final boolean isEnabled) {
        isScrollToTopEnabled = isEnabled;
        if (contentFragment != null) {
            contentFragment.setIsScrollToTopEnabled(isEnabled);
        }
    }
    public boolean getIsScrollToTopEnabled() {
        // Like getIsFilterable, this returns false before the child fragment exists, whatever the
        // field holds.
        return contentFragment != null ? contentFragment.getIsScrollToTopEnabled() : false;
    }

    /**
     * Only read in onCreateView to swap the back arrow, so it must be set before the view is
     * created.
     */
    public void setIsModal(final boolean isModal) {
        this.isModal = isModal;
    }
    public boolean getIsModal() {
        return this.isModal;
    }


    /* PUBLIC INTERFACE */
    /* ************************************************** */
    public void setLoader(final INDActionItem actionItem) {
        // item must be non-null because its type is read at once. Types other than entity,
        // channel, grid and list only replace item.
        item = actionItem;
        if (item.getType() == INDActionItem.ENTITY || item.getType() == INDActionItem.CHANNEL) {
            final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
            // When the item carries resource data, the two-argument getEntity is used; otherwise
            // only the resource is sent.
            if (item.getResourceData() != null) {
                entityCall = apiService.getEntity(item.getResource(), item.getResourceData());
                // entityCall is assigned first because restartLoader makes onCreateLoader build
                // the new loader from that field. forceLoad starts the request immediately.
                getLoaderManager().restartLoader(0, null, new LoaderCallbacks(this)).forceLoad();
            } else {
                entityCall = apiService.getEntity(item.getResource());
                getLoaderManager().restartLoader(0, null, new LoaderCallbacks(this)).forceLoad();
            }
        } else if (item.getType() == INDActionItem.GRID || item.getType() == INDActionItem.LIST) {
            // contentFragment is used without a check here, so a list or grid item must arrive
            // after onCreateView has run.
            contentFragment.setActionResource(item.getResource());
        }
    }


    /* CONTENT HANDLING */
    /* ************************************************** */
    protected void setContent(final INDApiEntity content) {
        // Titles and channel icons are applied only when present, so a missing value leaves
        // whatever the header already showed.
        if (content.screen != null) {
            if (navigationHeaderView != null && content.screen.title != null) {
                navigationHeaderView.setTitle(content.screen.title);
            }

            if (content.screen.channel != null && navigationHeaderView != null) {
                navigationHeaderView.setProfileImage(content.screen.channel.iconImage);
            }
        }

        if (contentFragment != null && content.screen != null) {
            // Highlight colors change only when both strings are present. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if (content.screen.brandColor != null && content.screen.brandColor.highlightColor != null && content.screen.brandColor.highlightTextColor != null) {
                contentFragment.setHighlightColor(Color.parseColor(content.screen.brandColor.highlightColor));
                contentFragment.setHighlightTextColor(Color.parseColor(content.screen.brandColor.highlightTextColor));
            }

            if (content.screen.media != null && content.screen.media.mediaType != null) {
                // We have a media block. Display it.
                contentFragment.setMediaContainerVisibility(View.VISIBLE);
                // Any media block fixes the header at sixteen by nine, whether it holds a video or
                // a photo.
                contentFragment.setHeaderDimension(INDAspectRatio.SIXTEEN_BY_NINE.getStringValue());

                // A video shows the player and hides the photo and the banner. A photo shows
                // the photo. Any other value leaves the media container visible and its
                // child views untouched.
                if (INDApiEntityMedia.getMediaTypeFromString(content.screen.media.mediaType) == INDApiEntityMedia.MEDIA_TYPE_VIDEO) {
                    contentFragment.setVideoVisibility(View.VISIBLE);
                    contentFragment.setPhotoViewVisibility(View.GONE);
                    contentFragment.setBannerImageVisibility(View.GONE);

                    if (content.screen.media.video != null) {
                        // Handle poster image
                        if (content.screen.media.video.poster != null) {
                            final String posterImageUrl = INDImageUtility.getIndiImageUrl(
                                    content.screen.media.video.poster,
                                    INDApplication.getInstance().getScreenWidth(getResources()),
                                    (int)(INDApplication.getInstance().getScreenWidth(getResources()) * (1 / INDConfigurations.getInstance().getChannelImageViewAspectRatioFloat(getResources())))
                            );
                        }

                        // Handle tracking
                        if (content.screen.media.video.tracking != null) {
                            // Tracking is passed to the child fragment with the video. Photos are
                            // tracked right here through INDTracking instead.
                            contentFragment.setVideoTracking(content.screen.media.video.tracking);
                        }

                        // Handle video catalog
                        if (content.screen.media.video.videoCatalog != null && content.screen.media.video.videoCatalog.size() > 0) {
                            final Map<String, List<INDApiVideoSource>> videoCatalog = content.screen.media.video.videoCatalog;

                            // "hls" wins over "mp4". Only the first source of the chosen list is
                            // played. If an "hls" key exists with an empty list, "mp4" is not
                            // tried and no video starts.
                            if (videoCatalog.containsKey("hls")) {
                                final List<INDApiVideoSource> videoSources = videoCatalog.get("hls");
                                if (videoSources != null && videoSources.size() > 0) {
                                    final INDApiVideoSource videoSource = videoSources.get(0);
                                    // Playback begins as soon as the URL is set, without waiting
                                    // for a tap.
                                    contentFragment.setVideoUrl(videoSource.src, videoSource.type);
                                    contentFragment.playVideo();
                                }
                            } else if (videoCatalog.containsKey("mp4")) {
                                final List<INDApiVideoSource> videoSources = videoCatalog.get("mp4");
                                if (videoSources != null && videoSources.size() > 0) {
                                    final INDApiVideoSource videoSource = videoSources.get(0);
                                    contentFragment.setVideoUrl(videoSource.src, videoSource.type);
                                    contentFragment.playVideo();
                                }
                            }
                        }
                    }
                } else if (INDApiEntityMedia.getMediaTypeFromString(content.screen.media.mediaType) == INDApiEntityMedia.MEDIA_TYPE_PHOTO) {
                    contentFragment.setVideoVisibility(View.GONE);
                    contentFragment.setPhotoViewVisibility(View.VISIBLE);

                    // Photo tracking fires each time setContent runs for a photo entity, which
                    // includes every reload through setLoader.
                    if (content.screen.media.photo != null && content.screen.media.photo.tracking != null) {
                        INDTracking.track(getContext(), "Photo view", content.screen.media.photo.tracking);
                    }

                    if (content.screen.media.photo != null) {
                        contentFragment.setPhotoUrl(content.screen.media.photo.photoUrl);
                    }
                }
            } else {
                // There is no media block. Don't display it.
                contentFragment.setMediaContainerVisibility(View.GONE);
                // With no media, the video and photo views are hidden along with the media
                // container. The banner appears only when the header is enabled.
                contentFragment.setVideoVisibility(View.GONE);
                contentFragment.setPhotoViewVisibility(View.GONE);

                if (isHeaderVisible) {
                    contentFragment.setBannerImageVisibility(View.VISIBLE);
                    // The header dimension comes from the configured channel aspect ratio instead
                    // of sixteen by nine.
                    contentFragment.setHeaderDimension(INDConfigurations.getInstance().getChannelImageViewAspectRatio(getResources()));
                    if (content.screen.bannerImage != null) {
                        // The height is the screen width times the inverse of the configured
                        // ratio. For example, a width of 1080 with a ratio of 2.0 requests a 1080
                        // by 540 image.
                        final String imageUrl = INDImageUtility.getIndiImageUrl(
                                content.screen.bannerImage,
                                INDApplication.getInstance().getScreenWidth(getResources()),
                                (int)(INDApplication.getInstance().getScreenWidth(getResources()) * (1 / INDConfigurations.getInstance().getChannelImageViewAspectRatioFloat(getResources())))
                        );
                        contentFragment.setBannerImage(imageUrl);
                    }
                }
            }
        }

        if (content.sections != null && content.sections.size() != 0) {
            if (isCollectionBarVisible) {
            }
        } else {
            // Without sections, the collection bar is turned off through the setter, which also
            // forwards the change to the child fragment.
            setIsCollectionBarVisible(false);
        }

        // Two contest types get the submit button. Everything else goes to the like or follow
        // branch below.
        if (content.getEntityType() == INDApiEntity.CONTEST || content.getEntityType() == INDApiEntity.TEAM_CONTEST) {
            toolBarView.setLabel(INDToolBarView.LEFT, "SUBMIT");
            // Contests and team contests turn the LEFT button into a submit button. It starts
            // disabled with no message, and only an "ok" from the authorization check enables it.
            toolBarView.setButtonEnabled(INDToolBarView.LEFT, false);

            // Find the toolbar color
            submitButtonBackgroundColor = ContextCompat.getColor(getContext(), R.color.defaultToolBarBackgroundColor);
            submitButtonTextColor = ContextCompat.getColor(getContext(), R.color.textWhite);

            if (content.screen != null) {
                final INDApiEntityScreen screen = content.screen;
                // Brand colors replace the defaults only when hasBrandColors is set; the highlight
                // strings are then parsed with Color.parseColor.
                if (screen.brandColor != null && screen.brandColor.hasBrandColors) {
                    submitButtonBackgroundColor = Color.parseColor(screen.brandColor.highlightColor);
                    submitButtonTextColor = Color.parseColor(screen.brandColor.highlightTextColor);
                }
            }

            toolBarView.setBackgroundColor(INDToolBarView.LEFT, submitButtonBackgroundColor);
            toolBarView.setLabelColor(INDToolBarView.LEFT, submitButtonTextColor);

            // A null date never completes a contest. A date earlier than the device clock always
            // does, and then no authorization request is sent.
            boolean isComplete = false;
            if (content.date != null) {
                final Date now = new Date();

                if (now.after(content.date)) {
                    isComplete = true;
                }
            }

            if (isComplete) {
                disableSubmitButton("This challenge is complete and is no longer accepting submissions.");
            } else {
                final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
                final String deviceId = INDApplication.getInstance().getDeviceId(getContext());
                final String userId = INDAppData.getInstance().getUser(getContext()).userID;
                // This hash is the device id, entity id and API key joined in that order, with no
                // user id, although the user id is still sent as a parameter. The submit-info
                // request in onLeftButtonClick uses the same scheme.
                final String hashString = deviceId + content.entityId + INDConfigurations.getInstance().getApiKey();
                final String hash = INDHashUtility.getMD5(hashString);

                final Call<INDApiCallStatus> submitStatusCall = apiService.getSubmitAuthorizationStatus(userId, content.entityId, deviceId, hash);
                submitStatusCall.enqueue(new Callback<INDApiCallStatus>() {
                    @Override
                    public void onResponse(@NonNull final Call<INDApiCallStatus> call, @NonNull final Response<INDApiCallStatus> response) {
                        // A successful response enables the button only for a status equal to "ok"
                        // in any case. Any other status disables it and stores the server's
                        // message for the disabled-tap toast.
                        if (response.isSuccessful()) {
                            final INDApiCallStatus status = response.body();
                            if (status.status.toLowerCase().equals("ok")) {
                                enableSubmitButton();
                            } else {
                                disableSubmitButton(status.message);
                            }
                        } else {
                            final INDApiError error = INDApiError.parseError(response);

                            // Only 401 and 403 store a message. Other HTTP errors leave the button
                            // disabled with no message, so tapping it shows nothing.
                            if (error.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || error.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                                disableSubmitButton("This challenge is disabled.");
                            }
                            Log.d(EntityFragment.class.getSimpleName(), String.format("INDApiService:GetSubmitAuthorizationStatus received an HTTP error: %d", error.statusCode));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull final Call<INDApiCallStatus> call, @NonNull final Throwable t) {
                        // A network failure disables the button and stores a message.
                        disableSubmitButton("This challenge is disabled.");
                        Log.d(Entity.class.getSimpleName(), String.format("INDApiService:GetSubmitAuthorizationStatus failed to communicate with the API."));
                    }
                });
            }
        } else {
            // Posts use like and unlike. Every other type except the two contest types uses
            // follow and unfollow.
            if (content.getEntityType() != INDApiEntity.POST) {
                final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
                final String deviceId = INDApplication.getInstance().getDeviceId(getContext());
                final String userId = INDAppData.getInstance().getUser(getContext()).userID;
                // Follow and like hashes put the user id between the device id and the entity id,
                // unlike the contest hash above.
                final String hashString = deviceId + userId + content.entityId + INDConfigurations.getInstance().getApiKey();
                final String hash = INDHashUtility.getMD5(hashString);
                final Call<String> followingStatusCall = apiService.getFollowingStatus(userId, content.entityId, deviceId, hash);
                followingStatusCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull final Call<String> call, @NonNull final Response<String> response) {
                        // The exact body "true" means the user already follows the entity. Any
                        // other body, including a null one from an HTTP error, draws the follow
                        // state.
                        if ("true".equals(response.body())) {
                            setToolBarForUnfollow();
                        } else {
                            setToolBarForFollow();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull final Call<String> call, @NonNull Throwable t) {
                        // If the status cannot be fetched, the LEFT button's label is blanked.
                        toolBarView.setLabel(INDToolBarView.LEFT, "");
                    }
                });
            } else {
                final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
                final String deviceId = INDApplication.getInstance().getDeviceId(getContext());
                final String userId = INDAppData.getInstance().getUser(getContext()).userID;
                final String hashString = deviceId + userId + content.entityId + INDConfigurations.getInstance().getApiKey();
                final String hash = INDHashUtility.getMD5(hashString);
                final Call<String> likeStatusCall = apiService.getLikeStatus(userId, content.entityId, deviceId, hash);
                likeStatusCall.enqueue(new Callback<String>(){
                    @Override
                    public void onResponse(@NonNull final Call<String> call, @NonNull final Response<String> response) {
                        // Unlike the follow check, this also requires a 2xx response before it
                        // treats "true" as liked.
                        if (response.isSuccessful() && "true".equals(response.body())) {
                            setToolBarForUnlike();
                        } else {
                            setToolBarForLike();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull final Call<String> call, @NonNull final Throwable t) {
                        // A failed like-status request blanks the LEFT label, just as a failed
                        // follow-status request does.
                        toolBarView.setLabel(INDToolBarView.LEFT, "");
                    }
                });
            }
        }

        // The RIGHT button's click asks the listener to share the loaded entity.
        if (!content.shareUrl.isEmpty()) {
            // Reached only for a non-empty share URL. The isEmpty check above requires shareUrl to
            // be non-null.
            toolBarView.setLabel(INDToolBarView.RIGHT, "SHARE");
            toolBarView.setIcon(INDToolBarView.RIGHT, R.drawable.icon_share);
        }
    }

    /**
     * For a result set, only the header title is updated, and a null title is passed through as
     * is.
     */
    protected void setContent(final INDApiResultSet content) {
        if (content.screen != null) {
            // Update the navigation bar title
            if (navigationHeaderView != null) {
                navigationHeaderView.setTitle(content.screen.title);
            }
        }
    }


    /* TOOLBAR HANDLING */
    /* ************************************************** */
    protected void setToolBarForFollow() {
        // These four setters also update isFollowing and isLiked. onLeftButtonClick reads those
        // flags to choose the next request, so a flag and its drawn state always change together.
        // Colors come from the toolbar's own context, which a request that ends after the
        // fragment has left its screen still has.
        toolBarView.setLabel(INDToolBarView.LEFT, "FOLLOW");
        toolBarView.setLabelColor(INDToolBarView.LEFT, ContextCompat.getColor(toolBarView.getContext(), R.color.textWhite));
        toolBarView.setIcon(INDToolBarView.LEFT, R.drawable.icon_footer_follow);
        isFollowing = false;
    }

    protected void setToolBarForUnfollow() {
        // Accent color and the highlighted icon mark the followed state. isFollowing = true makes
        // the next tap send an unfollow.
        toolBarView.setLabel(INDToolBarView.LEFT, "UNFOLLOW");
        toolBarView.setLabelColor(INDToolBarView.LEFT, ContextCompat.getColor(toolBarView.getContext(), R.color.colorAccent));
        toolBarView.setIcon(INDToolBarView.LEFT, R.drawable.icon_footer_follow_highlighted);
        isFollowing = true;
    }

    protected void setToolBarForLike() {
        // The not-liked state uses white text and the plain heart. isLiked = false makes the next
        // tap send a like.
        toolBarView.setLabel(INDToolBarView.LEFT, "LIKE");
        toolBarView.setLabelColor(INDToolBarView.LEFT, ContextCompat.getColor(toolBarView.getContext(), R.color.textWhite));
        toolBarView.setIcon(INDToolBarView.LEFT, R.drawable.ico_heart);
        isLiked = false;
    }

    protected void setToolBarForUnlike() {
        // The liked state keeps the same label and shows it through the accent color and
        // highlighted heart. isLiked = true makes the next tap send an unlike.
        toolBarView.setLabel(INDToolBarView.LEFT, "LIKE");
        toolBarView.setLabelColor(INDToolBarView.LEFT, ContextCompat.getColor(toolBarView.getContext(), R.color.colorAccent));
        toolBarView.setIcon(INDToolBarView.LEFT, R.drawable.ico_heart_highlighted);
        isLiked = true;
    }


    /* FOLLOW/LIKE HANDLING */
    /* ************************************************** */
    protected void unfollow(final String entityId) {
        // onLeftButtonClick has already drawn the follow state before calling this. Any failure
        // redraws the unfollow state to undo that, and success leaves it and shows a toast.
        final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
        final String deviceId = INDApplication.getInstance().getDeviceId(getContext());
        final String userId = INDAppData.getInstance().getUser(getContext()).userID;
        // This uses the same hash scheme as the follow-status check: device id, user id, entity id
        // and API key.
        final String hashString = deviceId + userId + entityId + INDConfigurations.getInstance().getApiKey();
        final String hash = INDHashUtility.getMD5(hashString);

        final Call<INDApiCallStatus> unfollowCall = apiService.unfollow(userId, entityId, deviceId, hash);
        unfollowCall.enqueue(new Callback<INDApiCallStatus>() {
            @Override
            public void onResponse(@NonNull final Call<INDApiCallStatus> call, @NonNull final Response<INDApiCallStatus> response) {
                final INDApiCallStatus callStatus = response.body();
                // The HTTP status is not checked. A non-2xx response has a null body and so takes
                // the failure branch. A body whose status is null would throw at toLowerCase.
                if (callStatus != null) {
                    if (callStatus.status.toLowerCase().equals("ok")) {
                        displayUnfollowSuccessMessage();
                    } else {
                        setToolBarForUnfollow();
                        displayUnfollowFailureMessage();
                    }
                } else {
                    setToolBarForUnfollow();
                    displayUnfollowFailureMessage();
                }
            }

            @Override
            public void onFailure(@NonNull final Call<INDApiCallStatus> call, @NonNull final Throwable t) {
                setToolBarForUnfollow();
                displayUnfollowFailureMessage();
            }
        });
    }

    protected void follow(final String entityId) {
        // This mirrors unfollow. The unfollow state was drawn before the request, and any failure
        // redraws the follow state.
        final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
        final String deviceId = INDApplication.getInstance().getDeviceId(getContext());
        final String userId = INDAppData.getInstance().getUser(getContext()).userID;
        final String hashString = deviceId + userId + entityId + INDConfigurations.getInstance().getApiKey();
        final String hash = INDHashUtility.getMD5(hashString);

        final Call<INDApiCallStatus> followCall = apiService.follow(userId, entityId, deviceId, hash);
        followCall.enqueue(new Callback<INDApiCallStatus>() {
            @Override
            public void onResponse(@NonNull final Call<INDApiCallStatus> call, @NonNull final Response<INDApiCallStatus> response) {
                final INDApiCallStatus callStatus = response.body();
                if (callStatus != null) {
                    if (callStatus.status.toLowerCase().equals("ok")) {
                        displayFollowSuccessMessage();
                    } else {
                        setToolBarForFollow();
                        displayFollowFailureMessage();
                    }
                } else {
                    setToolBarForFollow();
                    displayFollowFailureMessage();
                }
            }

            @Override
            public void onFailure(@NonNull final Call<INDApiCallStatus> call, @NonNull final Throwable t) {
                setToolBarForFollow();
                displayFollowFailureMessage();
            }
        });
    }

    protected void like(final String entityId) {
        final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
        final String deviceId = INDApplication.getInstance().getDeviceId(getContext());
        final String userId = INDAppData.getInstance().getUser(getContext()).userID;
        final String hashString = deviceId + userId + entityId + INDConfigurations.getInstance().getApiKey();
        final String hash = INDHashUtility.getMD5(hashString);

        final Call<INDApiCallStatus> likeCall = apiService.like(userId, entityId, deviceId, hash);
        likeCall.enqueue(new Callback<INDApiCallStatus>() {
            @Override
            public void onResponse(@NonNull final Call<INDApiCallStatus> call, @NonNull final Response<INDApiCallStatus> response) {
                // Success requires all three: a 2xx response, a non-null body and a status of "ok"
                // in any case. Anything else redraws the not-liked state that existed before the
                // tap.
                boolean isSuccess = false;
                if (response.isSuccessful()) {
                    final INDApiCallStatus callStatus = response.body();
                    if (callStatus != null) {
                        if (callStatus.status.toLowerCase().equals("ok")) {
                            isSuccess = true;
                        }
                    }
                }

                if (isSuccess) {
                    INDApplication.getInstance().showToast(getContext(), "Added to Favorites");
                } else {
                    setToolBarForLike();
                    INDApplication.getInstance().showToast(getContext(), "A problem was encountered while trying to add this to your favorites. If this continues to happen, please contact our support team.");
                }
            }

            @Override
            public void onFailure(@NonNull final Call<INDApiCallStatus> call, @NonNull final Throwable t) {
                setToolBarForLike();
                INDApplication.getInstance().showToast(getContext(), "A problem was encountered while trying to add this to your favorites. If this continues to happen, please contact our support team.");
            }
        });
    }

    protected void unlike(final String entityId) {
        final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, getContext());
        final String deviceId = INDApplication.getInstance().getDeviceId(getContext());
        final String userId = INDAppData.getInstance().getUser(getContext()).userID;
        final String hashString = deviceId + userId + entityId + INDConfigurations.getInstance().getApiKey();
        final String hash = INDHashUtility.getMD5(hashString);

        final Call<INDApiCallStatus> unlikeCall = apiService.unlike(userId, entityId, deviceId, hash);
        unlikeCall.enqueue(new Callback<INDApiCallStatus>() {
            @Override
            public void onResponse(@NonNull final Call<INDApiCallStatus> call, @NonNull final Response<INDApiCallStatus> response) {
                // This mirrors like. Anything short of an "ok" 2xx response redraws the liked
                // state.
                boolean isSuccess = false;
                if (response.isSuccessful()) {
                    final INDApiCallStatus callStatus = response.body();
                    if (callStatus != null) {
                        if (callStatus.status.toLowerCase().equals("ok")) {
                            isSuccess = true;
                        }
                    }
                }

                if (isSuccess) {
                    INDApplication.getInstance().showToast(getContext(), "Removed from Favorites");
                } else {
                    setToolBarForUnlike();
                    INDApplication.getInstance().showToast(getContext(), "A problem was encountered while trying to remove this from your favorites. If this continues to happen, please contact our support team.");
                }
            }

            @Override
            public void onFailure(@NonNull final Call<INDApiCallStatus> call, @NonNull final Throwable t) {
                setToolBarForUnlike();
                INDApplication.getInstance().showToast(getContext(), "A problem was encountered while trying to remove this from your favorites. If this continues to happen, please contact our support team.");
            }
        });
    }


    /* USER MESSAGING */
    /* ************************************************** */
    protected void displayFollowSuccessMessage() {
        // getActivity is null once the fragment is detached, so a response that arrives after the
        // fragment leaves shows no toast.
        final Context context = getActivity();
        if (context != null) {
            CharSequence text = "Added to Follow list.";
            final int duration = Toast.LENGTH_LONG;

            final Toast toast = Toast.makeText(context, text, duration);
            // All four messages are long toasts centered on screen rather than shown at the
            // default bottom position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    protected void displayFollowFailureMessage() {
        final Context context = getActivity();
        if (context != null) {
            CharSequence text = "A problem was encountered while trying to follow this channel. If this continues to happen, please contact our support team.";
            final int duration = Toast.LENGTH_LONG;

            final Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    protected void displayUnfollowSuccessMessage() {
        final Context context = getActivity();
        if (context != null) {
            CharSequence text = "Removed from Follow list.";
            final int duration = Toast.LENGTH_LONG;

            final Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    protected void displayUnfollowFailureMessage() {
        final Context context = getActivity();
        if (context != null) {
            CharSequence text = "A problem was encountered while trying to remove this channel from your list of followings. If this continues to happen, please contact our support team.";
            final int duration = Toast.LENGTH_LONG;

            final Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    /* SUBMIT ACTIONS */
    /* ************************************************** */
    public void disableSubmitButton() {
        // Passing null clears the stored message, so taps on the disabled button show nothing.
        disableSubmitButton(null);
    }

    public void disableSubmitButton(final String message) {
        // This does nothing before onCreateView, and then the message is not stored either. Only
        // the background turns gray; the label color stays as set.
        if (toolBarView != null) {
            submitButtonMessage = message;
            toolBarView.setBackgroundColor(INDToolBarView.LEFT, ContextCompat.getColor(toolBarView.getContext(), R.color.colorMediumGray));
            toolBarView.setButtonEnabled(INDToolBarView.LEFT, false);
        }
    }

    public void enableSubmitButton() {
        if (toolBarView != null) {
            // Restores the brand or default colors chosen in setContent, so it is meant to follow
            // that method.
            toolBarView.setBackgroundColor(INDToolBarView.LEFT, submitButtonBackgroundColor);
            toolBarView.setLabelColor(INDToolBarView.LEFT, submitButtonTextColor);
            toolBarView.setButtonEnabled(INDToolBarView.LEFT, true);
        }
    }


    /* LISTENER HANDLING */
    /* ************************************************** */
    public interface INDEntityFragmentListener {
        /**
         * The host receives back taps, section and item selections, share requests, and submit
         * data that the server has approved for upload.
         */
        void onEntityFragmentBackButtonClicked();
        void onEntityFragmentScrollSectionSelected(final INDApiEntitySection section);
        void onEntityFragmentScrollItemSelected(final INDApiResultSetItem item);
        void onEntityFragmentRequestForShare(final INDApiEntity entity);
        void onEntityFragmentRequestForSubmission(final INDApiSubmitData submitData);
    }

    public void setINDEntityFragmentListener(final INDEntityFragmentListener listener) {
        // Held strongly, unlike the fragment references in the nested listeners. Passing null
        // stops every forwarded event.
        this.listener = listener;
    }


    /* FRAGMENT LISTENER */
    /* ************************************************** */
    static class ContentFragmentListener implements INDContentFragment.INDContentFragmentListener {
        /**
         * A weak reference, so a view or child fragment that keeps this listener does not keep the
         * fragment alive. Each callback returns silently once the fragment is collected.
         */
        private WeakReference<EntityFragment> fragmentRef;
        public ContentFragmentListener(final EntityFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrollItemSelected(final INDApiResultSetItem item) {
            final EntityFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.listener != null) {
                fragment.listener.onEntityFragmentScrollItemSelected(item);
            }
        }

        @Override
        public void onScrollSectionSelected(final INDApiEntitySection section) {
            final EntityFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.listener != null) {
                fragment.listener.onEntityFragmentScrollSectionSelected(section);
            }
        }

        @Override
        public void onScrollChanged(final INDScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            final EntityFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Any increase in scrollY counts as 1, and a decrease or no change counts as -1.
                // For example, moving from 280 to 300 gives 1, and moving from 300 to 300 gives
                // -1.
                final int diff = scrollY - oldScrollY;
                final int newScrollDirection = diff > 0 ? 1 : -1;
                // Only a change of direction animates, so a run of events in the same direction
                // just reassigns the field at the end.
                if (newScrollDirection != fragment.scrollDirection && !fragment.isToolBarHidden) {
                    final Transition slideTransition = new AutoTransition().setDuration(500);

                    // Create the transition set for the toolbar
                    final TransitionSet staggeredTransition = new TransitionSet();
                    final Transition boundsTransition = new ChangeBounds();
                    final Transition alphaTransition = new Fade();

                    // The bounds change and the fade both target only the toolbar. The fade starts
                    // 200 ms into the 500 ms set, which gives the staggered look.
                    boundsTransition.addTarget(R.id.entity_toolbar);
                    alphaTransition.addTarget(R.id.entity_toolbar);
                    alphaTransition.setStartDelay(200);

                    staggeredTransition.addTransition(boundsTransition);
                    staggeredTransition.addTransition(alphaTransition);
                    staggeredTransition.setDuration(500);

                    // beginDelayedTransition must come before the constraint change so the
                    // framework records the starting layout to animate from.
                    TransitionManager.beginDelayedTransition(fragment.contentContainer, staggeredTransition);

                    final ConstraintSet updatedConstraintSet = new ConstraintSet();
                    // Cloning the current constraints means only the toolbar's top anchor and
                    // visibility change when the set is applied.
                    updatedConstraintSet.clone(fragment.contentContainer);

                    // Scrolling toward later content moves the toolbar to the bottom guideline and
                    // hides it. Scrolling back anchors it to the top guideline and shows it.
                    if (newScrollDirection > 0) {
                        updatedConstraintSet.connect(R.id.entity_toolbar, ConstraintSet.TOP, R.id.fragment_entity_bottom_toolbar_guideline, ConstraintSet.TOP);
                        updatedConstraintSet.setVisibility(R.id.entity_toolbar, View.GONE);
                    } else if (newScrollDirection < 0) {
                        updatedConstraintSet.connect(R.id.entity_toolbar, ConstraintSet.TOP, R.id.fragment_entity_top_toolbar_guideline, ConstraintSet.TOP);
                        updatedConstraintSet.setVisibility(R.id.entity_toolbar, View.VISIBLE);
                    }

                    updatedConstraintSet.applyTo(fragment.contentContainer);
                }

                fragment.scrollDirection = newScrollDirection;
            }
        }

        @Override
        public void onContentLoaded(final INDApiResultSet resultSet) {
            final EntityFragment fragment = fragmentRef.get();
            if (fragment != null && resultSet != null && resultSet.screen != null) {
                // Entities and channels take their title from the loaded entity in setContent.
                // Only action-resource items take it from the result set.
                if (fragment.item.getType() == INDActionItem.GRID || fragment.item.getType() == INDActionItem.LIST) {
                    fragment.navigationHeaderView.setTitle(resultSet.screen.title);
                }
            }
        }

        @Override
        public INDScrollViewItem beforeScrollViewItemIsAdded(INDScrollViewItem item) {
            // Videos are laid out sixteen by nine and buttons as horizontal rows. Every other item
            // type keeps the layout it arrived with, and the same object is returned.
            if (INDScrollViewItem.getTypeFromString(item.getItem().itemType) == INDScrollViewItem.VIDEO) {
                item.setLayout(INDScrollViewItem.SIXTEEN_BY_NINE);
            } else if (INDScrollViewItem.getTypeFromString(item.getItem().itemType) == INDScrollViewItem.BUTTON) {
                item.setLayout(INDScrollViewItem.HORIZONTAL_ROW);
            }
            return item;
        }
    }

    /* NAVIGATION HEADER VIEW LISTENER HANDLING */
    /* ************************************************** */
    static class NavigationHeaderListener implements INDNavigationHeaderView.INDNavigationHeaderViewListener {
        private WeakReference<EntityFragment> fragmentRef;
        public NavigationHeaderListener(final EntityFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onBackButtonClicked() {
            final EntityFragment fragment = fragmentRef.get();
            // A back tap is forwarded only when both the fragment and its host listener still
            // exist.
            if (fragment != null) {
                if (fragment.listener != null) {
                    fragment.listener.onEntityFragmentBackButtonClicked();
                }
            }
        }
    }

    /* SEARCH VIEW LISTENER HANDLING */
    /* ************************************************** */
    static class QueryTextListener implements SearchView.OnQueryTextListener {
        private WeakReference<EntityFragment> fragmentRef;
        public QueryTextListener(final EntityFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public boolean onQueryTextSubmit(final String query) {
            final EntityFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // An entity item sends the query down the entity-loading path of setLoader,
                // replacing what was shown.
                final INDActionItem actionItem = new INDActionItem("Search", INDActionItem.ENTITY, "indi", query);
                // Because this is an entity item, setLoader restarts loader 0 with a new
                // entityCall instead of touching the child fragment's resource.
                fragment.setLoader(actionItem);
                // Focus leaves the search field once the query is submitted.
                fragment.searchView.clearFocus();
            }
            // Returning true marks the submit as handled, so SearchView does not run its default
            // search action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            // Typing triggers nothing. False lets SearchView apply its own default handling.
            return false;
        }

    }

    /* TOOL BAR VIEW LISTENER HANDLING */
    /* ************************************************** */
    static class ToolBarViewListener implements INDToolBarView.INDToolBarViewListener {
        private WeakReference<EntityFragment> fragmentRef;
        public ToolBarViewListener(final EntityFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLeftButtonClick() {
            final EntityFragment fragment = fragmentRef.get();
            // Like sharing, this waits for an entity to be loaded. Until then the tap does nothing.
            if (fragment != null && fragment.entity != null) {
                // The type is parsed from the stored entity's string, the same value setContent
                // used to pick the button's role.
                final int entityType = INDApiEntity.getTypeFromString(fragment.entity.entityType);
                if (entityType == INDApiEntity.CONTEST || entityType == INDApiEntity.TEAM_CONTEST) {
                    final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, fragment.getContext());
                    final String deviceId = INDApplication.getInstance().getDeviceId(fragment.getContext());
                    final String userId = INDAppData.getInstance().getUser(fragment.getContext()).userID;
                    // This uses the same hash scheme as the authorization check in setContent:
                    // device id, entity id and API key, with no user id.
                    final String hashString = deviceId + fragment.entity.entityId + INDConfigurations.getInstance().getApiKey();
                    final String hash = INDHashUtility.getMD5(hashString);

                    final Call<INDApiSubmitData> call = apiService.getSubmitInfo(userId, fragment.entity.entityId, deviceId, hash);
                    call.enqueue(new SubmitDataCallback(fragment));
                } else if (entityType == INDApiEntity.POST) {
                    // The opposite state is drawn before the request is sent, and like or unlike
                    // redraws the previous state if it fails. Each tap flips the flag at once, so
                    // a second tap before the reply sends the reverse request.
                    if (fragment.isLiked) {
                        fragment.setToolBarForLike();
                        fragment.unlike(fragment.entity.entityId);
                    } else {
                        fragment.setToolBarForUnlike();
                        fragment.like(fragment.entity.entityId);
                    }
                } else {
                    if (fragment.isFollowing) {
                        fragment.setToolBarForFollow();
                        fragment.unfollow(fragment.entity.entityId);
                    } else {
                        fragment.setToolBarForUnfollow();
                        fragment.follow(fragment.entity.entityId);
                    }
                }
            }
        }

        @Override
        public void onDisabledLeftButtonClick() {
            final EntityFragment fragment = fragmentRef.get();
            // Shows the reason stored by disableSubmitButton. Nothing is shown while that reason
            // is null.
            if (fragment != null && fragment.submitButtonMessage != null) {
                final int duration = Toast.LENGTH_LONG;

                final Toast toast = Toast.makeText(fragment.getContext(), fragment.submitButtonMessage, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public void onRightButtonClick() {
            final EntityFragment fragment = fragmentRef.get();
            // Sharing needs a loaded entity and a host listener. Otherwise the tap is ignored.
            if (fragment != null && fragment.listener != null && fragment.entity != null) {
                fragment.listener.onEntityFragmentRequestForShare(fragment.entity);
            }
        }

        @Override
        public void onDisabledRightButtonClick() {
            // No action required
        }
    }

    /* API LOADER HANDLING */
    /* ************************************************** */
    static class LoaderCallbacks implements LoaderManager.LoaderCallbacks<INDApiEntity> {
        private WeakReference<EntityFragment> fragmentRef;
        public LoaderCallbacks(EntityFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Loader<INDApiEntity> onCreateLoader(final int id, final Bundle args) {
            final EntityFragment fragment = fragmentRef.get();
            // Returns null once the fragment has been collected. Otherwise the loader is built
            // around whatever entityCall currently holds.
            INDApiEntityLoader loader = null;
            if (fragment != null) {
                if (fragment.item != null) {
                    INDMemoryUtility.getInstance().logMemory("EntityFragment.onCreateLoader (" + fragment.item.getResource() + ")");
                }

                loader = new INDApiEntityLoader(fragment.getContext(), fragment.entityCall);
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<INDApiEntity> loader, INDApiEntity data) {
            Log.d("Indi", "Received data");
            final EntityFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.item != null) {
                    INDMemoryUtility.getInstance().logMemory("EntityFragment.onLoadFinished (" + fragment.item.getResource() + ")");
                }

                if (data != null) {
                    // The entity is stored even when the load failed, so the toolbar click
                    // handlers can still act on it.
                    fragment.entity = data;
                    if (fragment.entity.isSuccessful) {
                        fragment.setContent(fragment.entity);

                        if (fragment.entity.sections != null && fragment.entity.sections.size() > 0) {
                            // Clear any previous sections
                            fragment.contentFragment.removeAllSections();
                            fragment.contentFragment.removeAllScrollItems();

                            // Start by loading the first section's action resource
                            final INDApiEntitySection firstSection = fragment.entity.sections.get(0);
                            final INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, fragment.getContext());
                            // This leaves a fresh, unexecuted call for the item's resource,
                            // without resource data, in entityCall for the next loader that
                            // onCreateLoader builds.
                            fragment.entityCall = apiService.getEntity(fragment.item.getResource());

                            if (fragment.contentFragment != null) {
                                // A search term on the screen turns the first section into a paged
                                // request. It starts at 0 with the configured page size, so the
                                // child fragment receives the term along with the endpoint.
                                if (fragment.entity.screen != null && fragment.entity.screen.searchterm != null) {
                                    final INDApiListRequest listRequest = new INDApiListRequest();
                                    listRequest.setEndpoint(firstSection.actionResource);
                                    listRequest.setStart(0);
                                    listRequest.setSize(INDConfigurations.getInstance().getApiPagingSize());
                                    listRequest.setSearchTerm(fragment.entity.screen.searchterm);
                                    fragment.contentFragment.setApiRequest(listRequest);
                                } else {
                                    fragment.contentFragment.setActionResource(firstSection.actionResource);
                                }
                            }

                            // Loop through the sections and add them to the collection bar
                            for (final INDApiEntitySection section: fragment.entity.sections) {
                                fragment.contentFragment.addSection(section);
                            }
                        }

                        if (fragment.entity.tracking != null) {
                            // Entity tracking fires on each successful load, including reloads.
                            INDTracking.track(fragment.getContext(), fragment.entity.tracking);
                        }
                    } else {
                        // A failed load is only logged, and this assumes error is set whenever
                        // isSuccessful is false.
                        Log.d(EntityFragment.class.getSimpleName(), String.format("Received HTTP error with status %d", fragment.entity.error.statusCode));
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<INDApiEntity> loader) {
            // No reset required
        }
    }

    /* ENTITY SUBMIT DATA CALLBACK */
    /* ************************************************** */
    static class SubmitDataCallback implements Callback<INDApiSubmitData> {
        private WeakReference<EntityFragment> fragmentRef;
        public SubmitDataCallback(final EntityFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(@NonNull final Call<INDApiSubmitData> call, @NonNull final Response<INDApiSubmitData> response) {
            final EntityFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (response.isSuccessful()) {
                    final INDApiSubmitData submitData = response.body();
                    if (submitData != null) {
                        // The fragment's entity id is stamped onto the submit data so the host
                        // knows the target. entity is non-null here because onLeftButtonClick only
                        // sends this request when it is set, and it is only ever replaced by a
                        // non-null value.
                        submitData.entityId = fragment.entity.entityId;
                        // Only data that allows an upload reaches the host; otherwise the user
                        // sees a toast. A 2xx response with a null body does nothing.
                        if (submitData.isUploadAllowed) {
                            if (fragment.listener != null) {
                                fragment.listener.onEntityFragmentRequestForSubmission(submitData);
                            }
                        } else {
                            INDApplication.getInstance().showToast(fragment.getContext(), "You are not authorized to submit to this challenge.");
                        }
                    }
                } else {
                    // Any non-2xx response shows the same generic toast as a network failure.
                    INDApplication.getInstance().showToast(fragment.getContext(), "Unable to submit at this time. Please contact support if you continue to encounter this issue.");
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<INDApiSubmitData> call, @NonNull Throwable t) {
            final EntityFragment fragment = fragmentRef.get();
            if (fragment != null) {
                INDApplication.getInstance().showToast(fragment.getContext(), "Unable to submit at this time. Please contact support if you continue to encounter this issue.");
            }
        }
    }
}
