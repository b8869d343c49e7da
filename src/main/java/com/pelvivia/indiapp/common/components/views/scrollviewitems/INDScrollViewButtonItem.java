/*
 * A scroll-view button tile: init inflates its layout after the base init, fills the title from
 * the item and, when an image URL exists, loads a 400 by 400 version of it into the profile image.
 */
package com.pelvivia.indiapp.common.components.views.scrollviewitems;

import android.content.Context;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.common.base.INDImageUtility;
import com.pelvivia.indiapp.common.components.views.INDImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class INDScrollViewButtonItem extends INDScrollViewItem {
    protected TextView titleView;
    protected INDImageView profileImage;

    public INDScrollViewButtonItem(Context context, INDApiResultSetItem item) {
        super(context, item);
    }

    @Override
    protected void init() {
        super.init();
        inflate(getContext(), R.layout.view_scrollview_button_item, this);
        titleView = (TextView)this.findViewById(R.id.scrollview_button_title);
        profileImage = (INDImageView)this.findViewById(R.id.scrollview_button_profile_image);

        // Without an item the inflated layout keeps its default content.
        if (item != null) {
            titleView.setText(item.title);

            if (item.imageUrl != null) {
                String formattedImageUrl = INDImageUtility.getIndiImageUrl(item.imageUrl, 400, 400);
                // The memory policies make Picasso skip both reading and writing its memory cache,
                // so the bitmap is not shared through that cache.
                Picasso.with(getContext())
                        .load(formattedImageUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(profileImage);
            }
        }
    }
}
