/*
 * Turns one API result-set item into the view that displays it, choosing the view class from the
 * item's type string. The string is first mapped to an integer type by
 * INDScrollViewItem.getTypeFromString, and that integer selects the constructor. Every branch
 * passes the same context and API item to it. Unlike the menu item factory, this never returns
 * null: an unmatched type yields an undefined-item view.
 */
package com.pelvivia.indiapp.common.components.models;

import android.content.Context;

import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewButtonItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewChallengeItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewImageItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewPrizeItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewProductItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewRelatedItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewTextItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewTitleItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewVideoItem;

public class INDScrollViewItemFactory {

    /**
     * Return the appropriate INDScrollViewItem from the given API data
     * @param context the context this view will be used in
     * @param apiResultSetItem the API data item
     * @return an INDScrollViewItem
     */
    public static INDScrollViewItem getScrollViewItem(Context context, INDApiResultSetItem apiResultSetItem) {
        // apiResultSetItem must be non-null, since its itemType is read before any check.
        int resultSetItemType = INDScrollViewItem.getTypeFromString(apiResultSetItem.itemType);
        INDScrollViewItem scrollViewItem;
        // These typed locals hold the button and challenge views while their layout is set; each
        // is then stored in the general-type variable.
        INDScrollViewChallengeItem scrollViewChallengeItem;
        INDScrollViewButtonItem scrollViewButtonItem;

        switch (resultSetItemType) {
            case INDScrollViewItem.TITLE:
                scrollViewItem = new INDScrollViewTitleItem(context, apiResultSetItem);
                break;
            case INDScrollViewItem.TEXT:
                scrollViewItem = new INDScrollViewTextItem(context, apiResultSetItem);
                break;
            case INDScrollViewItem.BUTTON:
                scrollViewButtonItem = new INDScrollViewButtonItem(context, apiResultSetItem);
                // Button items get the horizontal row layout before they are returned. Other types
                // are returned as constructed, except challenge items.
                scrollViewButtonItem.setLayout(INDScrollViewItem.HORIZONTAL_ROW);
                // INDAspectRatio.getAspectRatioFromLayout maps HORIZONTAL_ROW to 500:69 and
                // LANDSCAPE to 2:1, so these two layouts describe wide, short shapes.
                scrollViewItem = scrollViewButtonItem;
                break;
            case INDScrollViewItem.IMAGE:
                scrollViewItem = new INDScrollViewImageItem(context, apiResultSetItem);
                break;
            case INDScrollViewItem.VIDEO:
                scrollViewItem = new INDScrollViewVideoItem(context, apiResultSetItem);
                break;
            case INDScrollViewItem.CHALLENGE:
                scrollViewChallengeItem = new INDScrollViewChallengeItem(context, apiResultSetItem);
                // Challenge items are given the landscape layout.
                scrollViewChallengeItem.setLayout(INDScrollViewItem.LANDSCAPE);
                scrollViewItem = scrollViewChallengeItem;
                break;
            case INDScrollViewItem.PRIZE:
                scrollViewItem = new INDScrollViewPrizeItem(context, apiResultSetItem);
                break;
            case INDScrollViewItem.PRODUCT:
                scrollViewItem = new INDScrollViewProductItem(context, apiResultSetItem);
                break;
            case INDScrollViewItem.RELATED:
                scrollViewItem = new INDScrollViewRelatedItem(context, apiResultSetItem);
                break;
            default:
                // Any type the switch does not list, including whatever getTypeFromString returns
                // for an unknown string, lands here, so callers always receive a view to add.
                scrollViewItem = new INDScrollViewImageItem.INDScrollViewUndefinedItem(context, apiResultSetItem);
                break;
        }

        // A new view is created on every call; nothing is cached or reused between items.
        return scrollViewItem;
    }
}
