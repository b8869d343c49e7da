/*
 * A white menu section header: a single upper-cased gray title pinned to the left. Its init does
 * not call the base init, so no click handler is attached and taps on a header never reach a menu
 * listener.
 */
package com.pelvivia.indiapp.common.components.views.menuitems;

import android.content.Context;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiMenuItem;
import com.pelvivia.indiapp.common.base.INDConfigurations;

public class INDMenuSectionItem extends INDMenuItem {

    protected TextView sectionTitle;

    public INDMenuSectionItem(Context context, INDApiMenuItem item) {
        super(context, item);
    }

    @Override
    protected void init() {
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

        sectionTitle = new TextView(getContext());
        sectionTitle.setId(R.id.menuitem_section_title_view);
        // Width wraps the text, while zero height is match-constraint and stretches between the
        // top and bottom connections below.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        addView(sectionTitle, layoutParams);

        sectionTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorMediumGray));
        sectionTitle.setMaxLines(1);
        sectionTitle.setEllipsize(TextUtils.TruncateAt.END);
        sectionTitle.setTextSize(INDConfigurations.getInstance().getTextSizeSmall());
        sectionTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Upper-casing uses the device's default locale.
        if (this.item != null)
            sectionTitle.setText(this.item.title.toUpperCase());

        /*
        Initialize the constraints
         */
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        // With no end constraint the title sits at the start edge, inset 30 pixels; the 20-pixel
        // top margin shifts the vertically centered text slightly below the row's middle.
        constraintSet.connect(sectionTitle.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 20);
        constraintSet.connect(sectionTitle.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(sectionTitle.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 30);

        constraintSet.applyTo(this);
    }
}
