/*
 * A single selectable row in a filter list: a one-line, ellipsized title on the left and a small
 * accent-coloured indicator on the right that shows only while the row is selected. A row built
 * from an INDApiQueryValue shows that value's title and can turn itself into JSON, while a row
 * inflated from XML has no value. Tapping a row always selects it and then reports it to its
 * INDFilterValueListener, which INDFilterView sets to the owning INDFilterField. Clearing a
 * selection is left to callers through setAsSelected(false).
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiQueryValue;
import com.pelvivia.indiapp.api.models.INDApiSubmitDataParameters;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDRoundedCornerDrawable;

public class INDFilterValue extends ConstraintLayout {
    protected TextView titleView;
    protected FrameLayout selectionIndicator;
    /**
     * Starts false whatever the query value says; whoever creates the row sets the first state by
     * calling setAsSelected, and getDataAsJson reports this flag.
     */
    protected boolean isSelected = false;

    protected INDApiQueryValue value;
    protected INDFilterValueListener listener;
    public INDFilterValue(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public INDFilterValue(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public INDFilterValue(Context context, INDApiQueryValue queryValue) {
        super(context);
        // The value is stored before init() runs so that init can copy its title into the text
        // view.
        this.value = queryValue;
        init();
    }

    protected void init() {
        this.titleView = new TextView(getContext());
        this.titleView.setId(R.id.filtervalue_title_view);
        ConstraintLayout.LayoutParams titleViewLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        addView(this.titleView, titleViewLayoutParams);
        // Views inflated from XML have no query value
        if (this.value != null) {
            this.titleView.setText(this.value.title);
        }
        this.titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.textBlack));
        this.titleView.setTextSize(INDConfigurations.getInstance().getTextSizeSmall());
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setMaxLines(1);
        this.titleView.setGravity(Gravity.CENTER_VERTICAL);

        this.selectionIndicator = new FrameLayout(getContext());
        this.selectionIndicator.setId(R.id.filtervalue_selection_indicator_view);
        // The indicator is 30 by 30 pixels, and its drawable's corner radius of 15 is half that
        // side; it stays GONE until setAsSelected(true).
        LayoutParams selectionIndicatorLayoutParams = new LayoutParams(30,30);
        addView(this.selectionIndicator, selectionIndicatorLayoutParams);
        INDRoundedCornerDrawable selectionIndicatorDrawable = new INDRoundedCornerDrawable();
        selectionIndicatorDrawable.setCornerRadius(15);
        selectionIndicatorDrawable.setFillColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        selectionIndicatorDrawable.setCornerType(0);
        this.selectionIndicator.setBackground(selectionIndicatorDrawable);
        this.selectionIndicator.setVisibility(GONE);

        // The set is cloned only after both children are added, so it already has entries for
        // their ids; applyTo then puts the connections below onto the layout: the title 40 pixels
        // from the start edge and centred vertically, the indicator 20 pixels from the end edge.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        constraintSet.connect(this.titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(this.titleView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,40);
        constraintSet.connect(this.titleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(this.selectionIndicator.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(this.selectionIndicator.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(this.selectionIndicator.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,20);

        constraintSet.applyTo(this);

        // A click always selects and never toggles: tapping a selected row keeps it selected and
        // still notifies the listener. v is this row, so the cast holds.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsSelected(true);
                if (listener != null) {
                    listener.onFilterValueSelected((INDFilterValue)v);
                }
            }
        });
    }

    /**
     * Changes the flag and the indicator together but never calls the listener, so selections made
     * in code are silent.
     */
    public void setAsSelected(boolean selected) {
        this.isSelected = selected;
        if (this.selectionIndicator != null) {
            this.selectionIndicator.setVisibility(selected?VISIBLE:GONE);
        }
    }

    public INDApiQueryValue getINDApiQueryValue() {
        return this.value;
    }

    /**
     * "selected" comes from this view's state, not from value.isSelected. Text fields are escaped,
     * e.g.
     * {"defaultValue":true,"title":"Size","value":"m","id":"3","selected":false}.
     */
    public String getDataAsJson() {
        // Stays empty for rows without a query value, such as rows inflated from XML.
        String jsonRepresentation = "";
        if (value != null) {
            jsonRepresentation = String.format("{\"defaultValue\":%b,\"title\":\"%s\",\"value\":\"%s\",\"id\":\"%s\",\"selected\":%b}",
                    this.value.isDefaultValue, INDApiSubmitDataParameters.escapeJson(this.value.title), INDApiSubmitDataParameters.escapeJson(this.value.value), INDApiSubmitDataParameters.escapeJson(this.value.id), this.isSelected);
        }
        return jsonRepresentation;
    }

    public void setINDFilterValueListener(INDFilterValueListener listener) {
        this.listener = listener;
    }

    public interface INDFilterValueListener {
        void onFilterValueSelected(INDFilterValue value);
    }
}
