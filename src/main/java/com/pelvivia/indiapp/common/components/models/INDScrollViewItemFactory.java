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

/**
 * Maps an API result set item to the view subclass for its type.
 */
public class INDScrollViewItemFactory {

    /**
     * Return the appropriate INDScrollViewItem from the given API data
     * @param context the context this view will be used in
     * @param apiResultSetItem the API data item
     * @return an INDScrollViewItem
     */
    public static INDScrollViewItem getScrollViewItem(Context context, INDApiResultSetItem apiResultSetItem) {
        // apiResultSetItem must not be null, since its itemType is read directly.
        int resultSetItemType = INDScrollViewItem.getTypeFromString(apiResultSetItem.itemType);
        INDScrollViewItem scrollViewItem;
        INDScrollViewChallengeItem scrollViewChallengeItem;
        INDScrollViewButtonItem scrollViewButtonItem;

        // Codes 0 to 8 each map to a specific view. Any other code gets the undefined placeholder,
        // so unlike INDMenuItemFactory this never returns null.
        switch (resultSetItemType) {
            case 0:
                scrollViewItem = new INDScrollViewTitleItem(context, apiResultSetItem);
                break;
            case 1:
                scrollViewItem = new INDScrollViewTextItem(context, apiResultSetItem);
                break;
            case 2:
                scrollViewButtonItem = new INDScrollViewButtonItem(context, apiResultSetItem);
                // Button items get layout 9 before they are returned. Other types are returned as
                // constructed, except challenge items.
                scrollViewButtonItem.setLayout(9);
                scrollViewItem = scrollViewButtonItem;
                break;
            case 3:
                scrollViewItem = new INDScrollViewImageItem(context, apiResultSetItem);
                break;
            case 4:
                scrollViewItem = new INDScrollViewVideoItem(context, apiResultSetItem);
                break;
            case 5:
                scrollViewChallengeItem = new INDScrollViewChallengeItem(context, apiResultSetItem);
                // Challenge items are given layout 1.
                scrollViewChallengeItem.setLayout(1);
                scrollViewItem = scrollViewChallengeItem;
                break;
            case 6:
                scrollViewItem = new INDScrollViewPrizeItem(context, apiResultSetItem);
                break;
            case 7:
                scrollViewItem = new INDScrollViewProductItem(context, apiResultSetItem);
                break;
            case 8:
                scrollViewItem = new INDScrollViewRelatedItem(context, apiResultSetItem);
                break;
            default:
                // The fallback is a nested class of INDScrollViewImageItem.
                scrollViewItem = new INDScrollViewImageItem.INDScrollViewUndefinedItem(context, apiResultSetItem);
                break;
        }

        return scrollViewItem;
    }
}
