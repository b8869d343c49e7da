package com.pelvivia.indiapp.common.components.models;

import android.content.Context;

import com.pelvivia.indiapp.api.models.INDApiMenuItem;
import com.pelvivia.indiapp.common.components.views.menuitems.INDMenuItem;
import com.pelvivia.indiapp.common.components.views.menuitems.INDMenuLinkItem;
import com.pelvivia.indiapp.common.components.views.menuitems.INDMenuSectionItem;

public class INDMenuItemFactory {

    /**
     * Return an INDMenuItem from the existing API data
     * @param context the context this menu will be used in
     * @param apiMenuItem the API data object
     * @return an INDMenuItem, or null for an unknown type
     */
    public static INDMenuItem getMenuItem(Context context, INDApiMenuItem apiMenuItem) {
        int menuItemType = INDMenuItem.getMenuTypeFromString(apiMenuItem.itemType);
        INDMenuItem menuItem;

        switch (menuItemType) {
            case INDMenuItem.SECTION:
                menuItem = new INDMenuSectionItem(context, apiMenuItem);
                break;
            case INDMenuItem.LINK:
                menuItem = new INDMenuLinkItem(context, apiMenuItem);
                break;
            default:
                menuItem = null;
                break;
        }

        return menuItem;
    }
}
