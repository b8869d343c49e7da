/*
 * Holds one section and a selection flag for a button in a collection bar. The bar creates the
 * button, assigns its section, sets the flag through setIsSelected and reads the flag directly
 * when recolouring. The button never changes its own appearance, and the flag is stored apart from
 * View's own selected state.
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.pelvivia.indiapp.api.models.INDApiEntitySection;

public class INDCollectionBarButton extends AppCompatButton {

	// region Constructor(s)
	public INDCollectionBarButton(Context context) {
		super(context);
	}

	public INDCollectionBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public INDCollectionBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	// endregion

	// region Protected Properties
	protected INDApiEntitySection section = null;
	/**
	 * Set only through setIsSelected, which INDCollectionBarView calls from
	 * setSelectedButtonAtIndex; the bar's colour setters read it to find which button to repaint.
	 */
	protected boolean isSelected = false;
	// endregion

	// region Mutator Methods
	public void setSection(INDApiEntitySection section) {
		this.section = section;
	}

	public INDApiEntitySection getSection() {
		return this.section;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	// endregion
}
