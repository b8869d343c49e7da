/*
 * A white menu row showing the item's title on one ellipsized line, with a right-arrow icon at its
 * end. init first runs the base init so the row gets its click handler, then adds both children
 * and pins them with a ConstraintSet cloned from this layout.
 */
package com.pelvivia.indiapp.common.components.views.menuitems;

import android.content.Context;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiMenuItem;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;

public class INDMenuLinkItem extends INDMenuItem {
    protected TextView linkText;
    protected ImageView iconView;

    public INDMenuLinkItem(Context context, INDApiMenuItem item) {
        super(context, item);
    }

    @Override
    protected void init() {
        super.init();
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

        linkText = new TextView(this.getContext());
        // The id must be set before constraintSet.clone(this), because ConstraintSet keys every
        // connection by view id.
        linkText.setId(R.id.menuitem_link_title_view);
        // Zero width and height mean match-constraint, so the title's size comes only from the
        // four connections below.
        LayoutParams linkTextLayoutParams = new LayoutParams(0, 0);
        addView(linkText, linkTextLayoutParams);

        linkText.setTextColor(ContextCompat.getColor(getContext(), R.color.textBlack));
        linkText.setTextSize(INDConfigurations.getInstance().getTextSizeNormal());
        linkText.setMaxLines(1);
        linkText.setEllipsize(TextUtils.TruncateAt.END);
        linkText.setGravity(Gravity.CENTER_VERTICAL);

        // Without an item the title stays empty.
        if (this.item != null) {
            linkText.setText(this.item.title);
        }

        iconView = new ImageView(getContext());
        iconView.setId(R.id.menuitem_link_icon_view);
        // The icon is a fixed 18 by 18 square, sized through getDensityIndependentPixelForSize.
        LayoutParams iconViewLayoutParams = new LayoutParams(INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 18), INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), 18));
        addView(iconView, iconViewLayoutParams);

        iconView.setImageResource(R.drawable.ico_menu_right_arrow);

        /*
        Initialize the constraints
         */
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        constraintSet.connect(linkText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(linkText.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // ConstraintSet margins are in pixels, so this 60 start inset and the 20 end inset on the
        // icon do not scale with screen density.
        constraintSet.connect(linkText.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 60);
        // Ending the title at the icon's start keeps a long title from running under the arrow; it
        // is cut with an ellipsis instead.
        constraintSet.connect(linkText.getId(), ConstraintSet.END, iconView.getId(), ConstraintSet.START);

        // Tying both top and bottom to the parent centers the icon vertically.
        constraintSet.connect(iconView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(iconView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 20);
        constraintSet.connect(iconView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // Applying writes these connections onto the children's layout params.
        constraintSet.applyTo(this);
    }
}
