/*
 * Shows an item's title: init inflates the title layout into this view, looks up its TextView and
 * sets it from item.title, leaving the layout's own text in place when item is null.
 */
package com.pelvivia.indiapp.common.components.views.scrollviewitems;

import android.content.Context;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;

public class INDScrollViewTitleItem extends INDScrollViewItem {
    //region fields and variables
    protected TextView titleView;
    //endregion

    //region constructors
    public INDScrollViewTitleItem(Context context, INDApiResultSetItem item) {
        super(context, item);
    }
    //endregion

    //region protected methods
    @Override
    protected void init() {
        super.init();

        inflate(getContext(), R.layout.view_scrollview_title_item, this);
        // The lookup succeeds only because the layout was just inflated into this view.
        this.titleView = (TextView) findViewById(R.id.scrollview_title_title_view);
        if (item != null) {
            this.titleView.setText(item.title);
        }
    }
    //endregion
}
