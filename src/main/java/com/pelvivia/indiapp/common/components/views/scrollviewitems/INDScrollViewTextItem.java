/*
 * Renders an item's text as Markdown in a block with a transparent background: init calls the base
 * init, inflates the text layout into this view, loads item.text into the MarkdownView and then
 * replaces the background.
 */
package com.pelvivia.indiapp.common.components.views.scrollviewitems;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import br.tiagohm.markdownview.MarkdownView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;

public class INDScrollViewTextItem extends INDScrollViewItem {
    //region constructors
    public INDScrollViewTextItem(Context context, INDApiResultSetItem item) {
        super(context, item);
    }

    //endregion

    //region protected methods
    @Override
    protected void init() {
        super.init();

        // Inflating into this view must come first, since findViewById below only finds views
        // already attached to it.
        inflate(getContext(), R.layout.view_scrollview_text_item, this);
        MarkdownView markdownView = (MarkdownView) findViewById(R.id.scrollview_text_item_markdown_view);
        markdownView.loadMarkdown(item.text);

        // transparent background drawable for the text block
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.colorTransparent));
        this.setBackground(gradientDrawable);
    }

    //endregion
}
