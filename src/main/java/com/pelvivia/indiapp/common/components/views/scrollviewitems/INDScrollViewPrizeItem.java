/*
 * Builds a prize card by inflating a layout into itself. It fills the title, subtitle and text
 * from the item and picks an award icon from the item's awardIcon string. Its init replaces the
 * base one entirely and runs from the base constructor after the item is stored. As a result, the
 * base white rounded background and the whole-card tap listener are never installed.
 */
package com.pelvivia.indiapp.common.components.views.scrollviewitems;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.common.components.models.INDPrizeDrawable;

public class INDScrollViewPrizeItem extends INDScrollViewItem {

    protected ConstraintLayout iconContainer;
    protected TextView textView;
    protected TextView titleView;
    protected TextView subTitleView;
    protected ImageView iconView;

    public INDScrollViewPrizeItem(Context context, INDApiResultSetItem item) {
        super(context, item);
    }

    /**
     * The view fields have no initializers, so the values assigned here during the base
     * constructor are not reset when this class's own constructor continues.
     */
    protected void init() {
        inflate(getContext(), R.layout.view_scrollview_prize_item, this);

        iconContainer = findViewById(R.id.scrollview_prize_icon_container);
        titleView = findViewById(R.id.scrollview_prize_title_view);
        subTitleView = findViewById(R.id.scrollview_prize_subtitle_view);
        textView = findViewById(R.id.scrollview_prize_text_view);
        iconView = findViewById(R.id.scrollview_prize_icon);

        // The icon container's background is a prize drawable tinted with the accent colour.
        final INDPrizeDrawable drawable = new INDPrizeDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        iconContainer.setBackground(drawable);

        // Cards built without an item keep whatever the inflated layout shows.
        if (item != null) {
            titleView.setText(item.title);
            subTitleView.setText(item.subtitle);
            textView.setText(item.text);

            if (item.awardIcon != null) {
                // Lower-casing first makes the match case-insensitive, e.g. "FirstPlace" selects
                // the first-place icon. An unlisted value leaves the icon as inflated.
                switch (item.awardIcon.toLowerCase()) {
                    case "judgespick":
                        iconView.setImageResource(R.drawable.ico_judgespick);
                        break;
                    case "firstplace":
                        iconView.setImageResource(R.drawable.ico_firstplace);
                        break;
                    case "secondplace":
                        iconView.setImageResource(R.drawable.ico_secondplace);
                        break;
                    case "thirdplace":
                        iconView.setImageResource(R.drawable.ico_thirdplace);
                        break;
                    case "star":
                        iconView.setImageResource(R.drawable.ico_star);
                        break;
                }
            }
        }
    }

    /**
     * Empty, so prize cards install no whole-card tap and never report taps through
     * OnItemSelectedListener.
     */
    @Override
    protected void setClickListeners() { }
}
