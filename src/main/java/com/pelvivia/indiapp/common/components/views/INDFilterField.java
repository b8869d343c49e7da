/*
 * Shows a tappable row with a query field's title and an arrow icon whose image follows the open
 * state and the header mode. A tap flips the open state and then passes the field to the listener.
 * The value views live in a LinearLayout supplied through setValueContainer, and
 * onFilterValueSelected deselects the other values in it before forwarding the choice.
 * getDataAsJson serialises the field with those of its values that are set.
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiQueryField;
import com.pelvivia.indiapp.api.models.INDApiSubmitDataParameters;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;

/**
 * Simple wrapper class for displaying a filter field.
 */
public class INDFilterField extends ConstraintLayout implements INDFilterValue.INDFilterValueListener {

	// region Constructor(s)
	public INDFilterField(Context context) {
		super(context);
		this.init();
	}

	public INDFilterField(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public INDFilterField(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}

	/**
	 * Sets field before init, since init reads it for the title; isBeingUsedAsHeaderField is still
	 * false at that point, so init called from a constructor always picks the down arrow.
	 */
	public INDFilterField(Context context, INDApiQueryField field) {
		super(context);
		this.field = field;
		this.init();
	}
	// endregion

	// region Protected Properties
	protected TextView titleView;
	protected ImageView actionIconView;
	protected LinearLayout valueContainer;
	protected boolean isOpen = false;
	protected boolean isBeingUsedAsHeaderField = false;
	protected INDApiQueryField field;
	// endregion

	// region Private Methods
	protected void init() {
		// Create title view
		this.titleView = new TextView(this.getContext());
		this.titleView.setId(R.id.filterfield_title_view);
		ConstraintLayout.LayoutParams titleViewLayoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(this.titleView, titleViewLayoutParams);
		// A view inflated from XML or built from a context alone has no field, so no title yet.
		if (this.field != null) {
			this.titleView.setText(this.field.title);
		}
		this.titleView.setTextColor(Color.BLACK);
		this.titleView.setTextSize(INDConfigurations.getInstance().getTextSizeSmall());
		this.titleView.setGravity(Gravity.CENTER_VERTICAL);

		// Action icon view
		this.actionIconView = new ImageView(this.getContext());
		this.actionIconView.setId(R.id.filterfield_action_icon_view);
		// The icon is a 10-unit square after conversion; the 20 margins below are raw pixels.
		int imageDimension = INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), 10);
		ConstraintLayout.LayoutParams actionIconViewLayoutParams = new LayoutParams(imageDimension, imageDimension);
		this.addView(this.actionIconView, actionIconViewLayoutParams);
		if (this.isBeingUsedAsHeaderField) {
			this.actionIconView.setImageResource(R.drawable.ico_filter_right_arrow_bold);
		} else {
			this.actionIconView.setImageResource(R.drawable.ico_filter_down_arrow);
		}

		// Anchor the views using the ConstraintLayout
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this);
		constraintSet.connect(this.titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		constraintSet.connect(this.titleView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 20);
		constraintSet.connect(this.titleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		constraintSet.connect(this.actionIconView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		constraintSet.connect(this.actionIconView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		constraintSet.connect(this.actionIconView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 20);
		constraintSet.applyTo(this);

		// Without a listener a tap does nothing, not even toggling; with one, the state flips
		// first so the listener sees the new getIsOpen value.
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (isOpen) {
						setAsClosed();
					} else {
						setAsOpen();
					}
					listener.onFilterFieldSelected((INDFilterField)v);
				}

			}
		});
	}

	/**
	 * The up arrow is used whether or not the field is a header field.
	 */
	public void setAsOpen() {
		this.isOpen = true;
		this.actionIconView.setImageResource(R.drawable.ico_filter_up_arrow);
	}

	public void setAsClosed() {
		this.isOpen = false;
		if (this.isBeingUsedAsHeaderField) {
			this.actionIconView.setImageResource(R.drawable.ico_filter_right_arrow_bold);
		} else {
			this.actionIconView.setImageResource(R.drawable.ico_filter_down_arrow);
		}
	}
	// endregion

	// region Public Methods
	public void setTitle(final String title) {
		if (this.titleView != null) {
			this.titleView.setText(title);
		}
	}

	public boolean getIsOpen() {
		return this.isOpen;
	}

	public boolean getIsBeingUsedAsHeaderField() {
		return this.isBeingUsedAsHeaderField;
	}

	public void setIsBeingUsedAsHeaderField(boolean value) {
		this.isBeingUsedAsHeaderField = value;

		// A closed field switches arrows immediately. An open one keeps the up arrow until
		// setAsClosed runs.
		if (!this.isOpen && this.actionIconView != null) {
			this.actionIconView.setImageResource(value ? R.drawable.ico_filter_right_arrow_bold : R.drawable.ico_filter_down_arrow);
		}
	}

	public LinearLayout  getValueContainer() {
		return this.valueContainer;
	}

	public void setValueContainer(LinearLayout container) {
		this.valueContainer = container;
	}

	/**
	 * Returns an empty string when no field is set; otherwise builds an object whose string
	 * members go through escapeJson.
	 */
	public String getDataAsJson() {
		String json = "";

		if (this.field != null) {
			String valueJson = "";

			// Empty for the first value written and "," afterwards, so values A and B join as A,B
			// with no trailing comma.
			String concatChar = "";
			if (this.valueContainer != null) {
				for (int i = 0; i < this.valueContainer.getChildCount(); i++) {
					if (this.valueContainer.getChildAt(i) instanceof INDFilterValue) {
						INDFilterValue filterValue = (INDFilterValue)this.valueContainer.getChildAt(i);
						// Children that are not INDFilterValue, or whose value is null, are left
						// out of the array.
						if (filterValue.value != null) {
							valueJson += concatChar + filterValue.getDataAsJson();

							if (concatChar != ",") {
								concatChar = ",";
							}
						}
					}
				}
			}

			// With no usable values the array is empty, e.g. "values":[].
			json = String.format("{\"title\":\"%s\",\"id\":\"%s\",\"fieldType\":\"%s\",\"selectedCount\":%d,\"values\":[%s]}", INDApiSubmitDataParameters.escapeJson(this.field.title), INDApiSubmitDataParameters.escapeJson(this.field.id), INDApiSubmitDataParameters.escapeJson(this.field.fieldType), this.field.selectedCount, valueJson);
		}

		return json;
	}
	// endregion

	// region INDFilterFieldListener
	protected INDFilterFieldListener listener;
	public interface INDFilterFieldListener {
		void onFilterFieldSelected(INDFilterField filterField);
		void onFilterFieldValueSelected(INDFilterField filterField, INDFilterValue filterValue);
	}

	public void setINDFilterFieldListener(INDFilterFieldListener listener) {
		this.listener = listener;
	}

	/**
	 * Deselects every other INDFilterValue child but does not itself mark filterValue as selected;
	 * the deselection runs even when no listener is set.
	 */
	public void onFilterValueSelected(INDFilterValue filterValue) {
		// Make sure only the current filter value is selected
		if (this.valueContainer != null) {
			for (int i = 0; i < this.valueContainer.getChildCount(); i++) {
				if (this.valueContainer.getChildAt(i) instanceof INDFilterValue) {
					INDFilterValue childFilterValue = (INDFilterValue) this.valueContainer.getChildAt(i);
					if (childFilterValue != filterValue) {
						childFilterValue.setAsSelected(false);
					}
				}
			}
		}

		if (listener != null) {
			listener.onFilterFieldValueSelected(this, filterValue);
		}
	}
	// endregion
}
