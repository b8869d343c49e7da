/*
 * A navigation bar that inflates view_navigation_header into itself and gives access to its title,
 * back icon and profile picture. Taps on the back icon's container go through a BackButtonHandler
 * to the INDNavigationHeaderViewListener, if one is set. The profile picture is loaded with
 * Picasso from a URL built by INDImageUtility.
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.common.base.INDImageUtility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class INDNavigationHeaderView extends ConstraintLayout {
    protected TextView titleView;
    protected ConstraintLayout backIconContainer;
    protected ImageView backButton;
    protected ImageView profileImage;

    protected INDNavigationHeaderViewListener listener;

    public INDNavigationHeaderView(Context context) {
        super(context);
        init();
    }

    public INDNavigationHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public INDNavigationHeaderView(Context context, AttributeSet attributeSet, int defStylAttr) {
        super(context, attributeSet, defStylAttr);
        init();
    }

    protected void init() {
        inflate(getContext(), R.layout.view_navigation_header, this);

        // These lookups rely on the ids in view_navigation_header; the back icon container is used
        // right away, so its id must exist in that layout.
        this.titleView = (TextView) findViewById(R.id.title_view);

        this.backIconContainer = (ConstraintLayout) findViewById(R.id.navigation_header_back_icon_container);
        // The handler is attached to the container rather than to the icon, so the whole container
        // responds to taps. It reads the listener only when clicked, so the listener can be set
        // after init.
        this.backIconContainer.setOnClickListener(new INDNavigationHeaderView.BackButtonHandler(this));

        this.backButton = (ImageView) findViewById(R.id.navigation_header_back_icon);
        this.profileImage = (ImageView) findViewById(R.id.profile_image);

    }

    public void setTitle(String title) {
        // An empty title leaves the previous text in place.
        if (this.titleView != null && !title.isEmpty()) {
            this.titleView.setText(title);
        }
    }

    public void setProfileImage(String imageUrl) {
        if (imageUrl != null && profileImage != null && !imageUrl.isEmpty()) {
            // Asks INDImageUtility for a 200 by 200 image URL and neither reads from nor stores
            // into Picasso's memory cache, so a changed picture at the same URL is not served from
            // memory.
            Picasso.with(getContext()).load(INDImageUtility.getIndiImageUrl(imageUrl, 200,200)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(profileImage);
        }
    }

    public void setBackButtonImage(int resourceId) {
        if (backButton != null) {
            backButton.setImageResource(resourceId);
        }
    }

    public void setINDNavigationHeaderViewListener(INDNavigationHeaderView.INDNavigationHeaderViewListener listener) {
        this.listener = listener;
    }

    public interface INDNavigationHeaderViewListener {
        void onBackButtonClicked();
    }

    /**
     * Static and holding the header only through a weak reference, so the handler keeps no strong
     * link to the view; once the view has been collected, clicks do nothing.
     */
    static class BackButtonHandler implements View.OnClickListener {
        private WeakReference<INDNavigationHeaderView> viewRef;
        public BackButtonHandler(INDNavigationHeaderView view) {
            this.viewRef = new WeakReference<INDNavigationHeaderView>(view);
        }

        @Override
        public void onClick(View v) {
            INDNavigationHeaderView view = viewRef.get();
            if ( view != null ) {
                if ( view.listener != null ) {
                    view.listener.onBackButtonClicked();
                }
            }
        }
    }
}
