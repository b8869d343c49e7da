/*
 * Builds a scrollable, collapsible filter panel from an INDApiQueryOptions: one INDFilterField row
 * per query field, each followed by a container of INDFilterValue rows that has zero height until
 * its field opens. Nothing shows until setQueryOptions is called, and each call rebuilds the whole
 * tree. The first field acts as the header, and taps on it flip the panel's isOpen flag. Field
 * taps arrive through filterFieldListener, which resizes value containers and passes them on to
 * the INDFilterViewListener. Value taps go to the owning field first and come back here through
 * onFilterFieldValueSelected.
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvivia.indiapp.api.models.INDApiQueryField;
import com.pelvivia.indiapp.api.models.INDApiQueryOptions;
import com.pelvivia.indiapp.api.models.INDApiQueryValue;
import com.pelvivia.indiapp.api.models.INDApiSubmitDataParameters;
import com.pelvivia.indiapp.common.base.INDApplication;

import java.util.ArrayList;
import java.util.List;

public class INDFilterView extends LinearLayout {
    protected INDApiQueryOptions queryOptions;
    protected ScrollView scrollView;
    protected LinearLayout scrollContainer;
    protected INDFilterViewListener listener;
    protected INDFilterField headerFilterField;
    /**
     * Holds the fields in display order and stays null until setQueryOptions runs, which is why
     * closeAllFields and getIntrisicHeight check for null.
     */
    protected List<INDFilterField> filterFieldList;

    /**
     * Layout and getIntrisicHeight both convert these heights through
     * getDensityIndependentPixelForSize, so changing one of them keeps the estimate in step with
     * the layout.
     */
    protected int filterFieldHeight = 30;
    protected int filterValueHeight = 30;

    /**
     * The panel's open state. Each header tap flips it and callers can set it, but closeAllFields
     * leaves it alone.
     */
    protected boolean isOpen = false;

    protected INDFilterField.INDFilterFieldListener filterFieldListener = new INDFilterField.INDFilterFieldListener() {
        @Override
        public void onFilterFieldSelected(INDFilterField field) {
            // With no listener set nothing happens here, so a header tap neither flips isOpen nor
            // expands or collapses a value container.
            if (listener != null) {
                if (field == headerFilterField && listener != null) {
                    // isOpen is already flipped when onHeaderFieldSelected runs, and that callback
                    // comes before the general onFilterFieldSelected.
                    isOpen = !isOpen;
                    listener.onHeaderFieldSelected(field);
                }

                LinearLayout fieldValueContainer = field.getValueContainer();
                if (fieldValueContainer != null) {
                    // Expansion follows the state the field reports, WRAP_CONTENT when open and
                    // height 0 when closed, so the field must update getIsOpen before it calls
                    // back.
                    if (field.getIsOpen()) {
                        fieldValueContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    } else {
                        fieldValueContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
                    }
                }
                listener.onFilterFieldSelected(field);
            }
        }
        @Override
        public void onFilterFieldValueSelected(INDFilterField field, INDFilterValue value) {
            if (listener != null) {
                listener.onFilterValueSelected(value);
            }
        }
    };

    public INDFilterView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }

    public INDFilterView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public INDFilterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public INDFilterView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        this.scrollView = new ScrollView(getContext());
        // A ScrollView takes one direct child, so every row goes into scrollContainer rather than
        // into the ScrollView itself.
        LinearLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(this.scrollView, scrollViewLayoutParams);

        this.scrollContainer = new LinearLayout(getContext());
        ViewGroup.LayoutParams scrollContainerLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.scrollView.addView(this.scrollContainer, scrollContainerLayoutParams);
        this.scrollContainer.setOrientation(LinearLayout.VERTICAL);
    }

    public void setQueryOptions(INDApiQueryOptions options) {
        this.queryOptions = options;
        // Each rebuild starts from an empty container; options must not be null, since its fields
        // list is read directly.
        this.scrollContainer.removeAllViews();

        if ( this.queryOptions.fields.size() > 1 ) {
        }

        this.filterFieldList = new ArrayList<>();
        boolean isHeaderFilterFieldSet = false;
        for ( INDApiQueryField field: this.queryOptions.fields ) {
            LinearLayout filterFieldContainer = new LinearLayout(getContext());
            LinearLayout.LayoutParams filterFieldContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            filterFieldContainer.setOrientation(LinearLayout.VERTICAL);
            this.scrollContainer.addView(filterFieldContainer,filterFieldContainerLayoutParams);

            INDFilterField filterField = new INDFilterField(getContext(),field);
            LinearLayout.LayoutParams filterFieldLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), this.filterFieldHeight ));
            filterFieldContainer.addView(filterField,filterFieldLayoutParams);
            filterField.setINDFilterFieldListener(this.filterFieldListener);
            this.filterFieldList.add(filterField);
            // Only the first field in the list becomes the header.
            if ( !isHeaderFilterFieldSet ) {
                this.headerFilterField = filterField;
                isHeaderFilterFieldSet = true;
                filterField.setIsBeingUsedAsHeaderField(true);
            }

            // A field without values gets no value container, and setValueContainer is never
            // called for it.
            if ( field.values.size() > 0 ) {
                LinearLayout filterValueContainer = new LinearLayout(getContext());
                // Height 0 keeps the values collapsed until the field opens.
                LinearLayout.LayoutParams filterValueContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,0);
                filterValueContainer.setOrientation(LinearLayout.VERTICAL);
                filterFieldContainer.addView(filterValueContainer, filterValueContainerLayoutParams);
                filterField.setValueContainer(filterValueContainer);
                for ( INDApiQueryValue value : field.values ) {
                    INDFilterValue filterValue = new INDFilterValue(getContext(),value);
                    LinearLayout.LayoutParams filterValueLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), this.filterValueHeight ));
                    filterValueContainer.addView(filterValue, filterValueLayoutParams);
                    // Defaults count only when the field reports no selections. With selectedCount
                    // 0, a default value is selected; with selectedCount 2, only values whose
                    // isSelected is true are. A value that is also marked isSelected is selected
                    // in either case.
                    if ( (field.selectedCount == 0 && value.isDefaultValue) || value.isSelected) {
                        filterValue.setAsSelected(true);
                    }
                    // Values report to their field, not to this view, and the field passes them
                    // back through onFilterFieldValueSelected.
                    filterValue.setINDFilterValueListener(filterField);
                }
            }
        }
    }

    public void scrollToTop() {
        this.scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Collapses every field and its value container without calling the listener.
     */
    public void closeAllFields() {
        if ( this.filterFieldList != null ) {
            for (INDFilterField field : this.filterFieldList) {
                LinearLayout valueContainer = field.getValueContainer();
                field.setAsClosed();
                if (valueContainer != null) {
                    valueContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
                }
            }
        }
    }

    /**
     * Estimates the height from the configured row sizes rather than by measuring. With three
     * fields, one of them open with four values, the result is seven times the converted 30-unit
     * height.
     */
    public int getIntrisicHeight() {
        int height = 0;
        if ( this.filterFieldList != null ) {
            for (INDFilterField field : this.filterFieldList) {
                height += INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), this.filterFieldHeight );
                if ( field.getIsOpen() ) {
                    height += field.getValueContainer().getChildCount() * INDApplication.getInstance().getDensityIndependentPixelForSize(getResources(), this.filterValueHeight);
                }
            }
        }
        return height;
    }

    public boolean getIsOpen() {
        return this.isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public INDFilterField getHeaderFilterField() {
        return this.headerFilterField;
    }

    /**
     * Returns an empty string before setQueryOptions. Otherwise it wraps each field's JSON with
     * the escaped id and title and the options' selectedCount, as in {"id": "1","title":
     * "T","selectedCount": 0,"fields":[...]}.
     */
    public String getDataAsJson() {
        String jsonRepresentation = "";
        if (this.queryOptions != null) {
            String fieldList = "";
            String delimeter = "";
            for (INDFilterField field : this.filterFieldList) {
                // The delimiter is empty for the first field and a comma after that, so the list
                // never starts with a comma.
                fieldList += delimeter + field.getDataAsJson();
                if ( delimeter != "," ) {
                    delimeter = ",";
                }
            }

            jsonRepresentation = String.format("{\"id\": \"%s\",\"title\": \"%s\",\"selectedCount\": %d,\"fields\":[%s]}"
                    ,INDApiSubmitDataParameters.escapeJson(this.queryOptions.id),INDApiSubmitDataParameters.escapeJson(this.queryOptions.title),this.queryOptions.selectedCount,fieldList);
        }
        return jsonRepresentation;
    }

    public void setINDFilterViewListener(INDFilterViewListener listener) {
        this.listener = listener;
    }

    public interface INDFilterViewListener {
        void onFilterFieldSelected(INDFilterField field);
        void onFilterValueSelected(INDFilterValue value);
        void onHeaderFieldSelected(INDFilterField field);
    }
}
