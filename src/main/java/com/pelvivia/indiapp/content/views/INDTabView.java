/*
 * A tab cell that inflates its own layout to show a title and an icon, both fixed when it is
 * built; setSelected recolours the text and the icon together between the accent colour and white.
 */
package com.pelvivia.indiapp.content.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivia.indiapp.R;

public class INDTabView extends RelativeLayout
{
    private String title;

    private int iconRes;
    public boolean isSelected;

    private TextView titleView;
    private ImageView iconView;

    /**
     * Overrides the View method without calling super, so only the public flag and the colours
     * change. It needs init to have set both child views first.
     */
    @Override
    public void setSelected(boolean selected)
    {
        isSelected = selected;

        int colorRes = (isSelected) ? R.color.colorAccent : R.color.colorWhite;
        titleView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        // SRC_IN keeps the icon's shape from its alpha and paints it entirely in the chosen
        // colour.
        iconView.setColorFilter(ContextCompat.getColor(getContext(), colorRes), PorterDuff.Mode.SRC_IN);
    }

    public INDTabView(Context context, String title, int iconRes)
    {
        super(context);
        this.title = title;
        this.iconRes = iconRes;
        init();
    }

    public INDTabView(Context context, AttributeSet attrs, String title, int iconRes)
    {
        super(context, attrs);
        this.title = title;
        this.iconRes = iconRes;
        init();
    }

    public INDTabView(Context context, AttributeSet attrs, int defStyle, String title, int iconRes)
    {
        super(context, attrs, defStyle);
        this.title = title;
        this.iconRes = iconRes;
        init();
    }

    /**
     * Each constructor stores title and iconRes before calling this because it reads them.
     * Inflating attaches view_tab to this layout, so the lookups below find its children.
     */
    private void init()
    {
        inflate(getContext(), R.layout.view_tab, this);

        titleView = (TextView)findViewById(R.id.tab_title);
        titleView.setText(title);

        iconView = (ImageView)findViewById(R.id.tab_icon);
        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), iconRes));
    }
}
