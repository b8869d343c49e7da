/*
 * A base row view for a menu: it holds one API menu item and, on click, copies that item's title
 * and action fields into an INDActionItem and hands the view, item and action to the registered
 * listener. Every constructor ends in init(), which subclasses override to build their content,
 * and it is the base init that attaches the click handler. A static helper turns a type string
 * into SECTION, LINK or UNKNOWN.
 */
package com.pelvivia.indiapp.common.components.views.menuitems;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.pelvivia.indiapp.api.models.INDApiMenuItem;
import com.pelvivia.indiapp.common.base.INDActionItem;

public class INDMenuItem extends ConstraintLayout {
    public static final int SECTION = 0;
    public static final int LINK = 1;
    public static final int UNKNOWN = 2;

    protected INDApiMenuItem item;
    protected INDMenuItemListener listener;

    public INDMenuItem(Context context) {
        super(context);
        this.init();
    }

    public INDMenuItem(Context context, INDApiMenuItem item) {
        super(context);
        // The item is stored before init() runs, so subclass overrides called from here can
        // already read it; the other constructors leave it null.
        this.item = item;
        this.init();
    }

    public INDMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public INDMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    protected void init() {
        this.setClickHandlers();
    }
    protected void setClickHandlers() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no item a click does nothing, and with no listener the built action item is
                // dropped.
                if (item != null) {
                    INDActionItem actionItem = new INDActionItem(item.title, item.actionType, item.actionResource, item.actionData);
                    if (listener != null) {
                        listener.onMenuItemClick((INDMenuItem)view, item, actionItem);
                    }
                }
            }
        });
    }

    /*
    Interface
     */
    public void setINDMenuItemListener(INDMenuItemListener listener) {
        this.listener = listener;
    }

    public interface INDMenuItemListener {
        public void onMenuItemClick(INDMenuItem view, INDApiMenuItem apiMenuItem, INDActionItem actionItem);
    }

    /*
    Static Helper Methods
     */
    public static int getMenuTypeFromString(String menuType) {
        int value = UNKNOWN;
        // Matching ignores case, so "MENU_LINK" gives LINK, while any string not listed, such as
        // "menu_header", stays UNKNOWN.
        switch (menuType.toLowerCase()) {
            case "menu_section":
                value = SECTION;
                break;
            case "menu_link":
                value = LINK;
                break;
        }
        return value;
    }
}
