/*
 * Builds, entirely in code, a horizontally scrolling bar of rounded buttons, one per section. init
 * builds the view tree: a HorizontalScrollView filling the bar holds a ConstraintLayout, where
 * buttons chain from a left guideline and a buffer view sits. A gradient overlay with a forward
 * button is pinned over the right edge and starts hidden. addItem appends a button and keeps the
 * buttons and items lists in step, and onMeasure compares the summed button widths with the bar
 * width to move the buffer behind the last button when they overflow. Selection is repainted by
 * setSelectedButtonAtIndex; clicks and setSelectedSection also notify the listener.
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.models.INDApiEntitySection;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDRoundedCornerDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class INDCollectionBarView extends ConstraintLayout {

	// region Constructor(s)
	public INDCollectionBarView(Context context) {
		super(context);
		this.init();
	}

	public INDCollectionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public INDCollectionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}
	// endregion

	// region Protected Properties
	protected HorizontalScrollView scrollView;
	protected ConstraintLayout scrollContainer;
	protected Guideline leftGuideline;
	protected FrameLayout scrollBufferView;
	protected ConstraintLayout showMoreContainer;
	protected ImageButton showMoreButton;
	/**
	 * Index-parallel with items: addItem appends to both and removeAllButtons clears both, so
	 * entry i of one list belongs with entry i of the other.
	 */
	protected ArrayList<INDCollectionBarButton> buttons;
	protected ArrayList<INDApiEntitySection> items;
	/**
	 * These sizes pass through getDensityIndependentPixelForSize before use, except
	 * itemHorizontalSpacing, which is used raw as a margin and in the width sum in onMeasure; the
	 * radius of 18 is half the button height of 36.
	 */
	protected int buttonCornerRadius = 18;
	protected int buttonHeight = 36;
	/**
	 * These two flags let onMeasure rewrite constraints only when the overflow state flips,
	 * because onMeasure runs on every layout pass.
	 */
	protected boolean isShowMoreVisible = false;
	protected boolean isScrollBufferActive = false;
	protected int showMoreContainerWidth = 60;
	protected int showMoreButtonWidth = 30;
	protected int showMoreButtonHeight = 30;
	/**
	 * At 0 the buffer takes no room while the buttons fit; on overflow onMeasure widens it to half
	 * the bar width.
	 */
	protected int scrollBufferWidth = 0;
	protected int itemHorizontalSpacing = 40;
	// endregion

	// region Protected Methods
	protected void init() {
		this.buttons = new ArrayList<>();
		this.items = new ArrayList<>();
		this.scrollView = new HorizontalScrollView(this.getContext());
		this.scrollView.setId(R.id.collection_bar_scroll_view);
		// A size of 0 in ConstraintLayout means match-constraint, so the scroll view's size comes
		// from the four parent edges connected further down.
		ConstraintLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(0, 0);
		this.addView(this.scrollView, scrollViewLayoutParams);
		this.scrollView.setHorizontalScrollBarEnabled(false);
		this.scrollView.setVerticalScrollBarEnabled(false);

		this.showMoreContainer = new ConstraintLayout(this.getContext());
		this.showMoreContainer.setId(R.id.collection_bar_show_more_view);
		// The overlay fades from fully transparent on the left to white on the right, so buttons
		// scrolled under it blend out.
		int[] gradientColors = { 0x00000000, ContextCompat.getColor(this.getContext(), R.color.colorWhite) };
		GradientDrawable showMoreContainerBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
		showMoreContainerBackground.setGradientCenter(0.05f, 0.5f);
		this.showMoreContainer.setBackground(showMoreContainerBackground);
		ConstraintLayout.LayoutParams showMoreContainerLayoutParams = new LayoutParams(0, 0);
		this.addView(this.showMoreContainer, showMoreContainerLayoutParams);

		this.showMoreButton = new ImageButton(this.getContext());
		this.showMoreButton.setId(R.id.collection_bar_show_more_button);
		this.showMoreButton.setImageResource(R.drawable.ico_forward);
		INDRoundedCornerDrawable showMoreButtonBackground = new INDRoundedCornerDrawable();
		showMoreButtonBackground.setColor(ContextCompat.getColor(this.getContext(), R.color.colorAccent));
		// floor(30 / 2.0) = 15, half the 30-unit button width.
		showMoreButtonBackground.setCornerRadius(INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), (int)Math.floor(this.showMoreButtonWidth / 2.0)));
		this.showMoreButton.setBackground(showMoreButtonBackground);
		LayoutParams showMoreButtonLayoutParams = new LayoutParams(INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), this.showMoreButtonWidth), INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), this.showMoreButtonHeight));
		this.showMoreContainer.addView(this.showMoreButton, showMoreButtonLayoutParams);
		this.showMoreContainer.setVisibility(View.GONE);

		this.scrollContainer = new ConstraintLayout(this.getContext());
		this.scrollContainer.setId(R.id.collection_bar_scroll_container);
		// WRAP_CONTENT width lets the container grow with its buttons, which is what gives the
		// HorizontalScrollView something to scroll.
		ViewGroup.LayoutParams scrollContainerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.scrollView.addView(this.scrollContainer, scrollContainerLayoutParams);

		this.leftGuideline = new Guideline(this.getContext());
		this.leftGuideline.setId(R.id.collection_bar_left_guidline);
		ConstraintLayout.LayoutParams leftGuidelineLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.scrollContainer.addView(this.leftGuideline, leftGuidelineLayoutParams);

		this.scrollBufferView = new FrameLayout(this.getContext());
		this.scrollBufferView.setId(R.id.collection_bar_scroll_buffer_view);
		ConstraintLayout.LayoutParams scrollBufferViewLayoutParams = new LayoutParams(0, 0);
		this.scrollContainer.addView(this.scrollBufferView, scrollContainerLayoutParams);

		// Defaults only; the setters below overwrite them, and buttons pick up whatever value is
		// current when they are created or repainted.
		this.buttonBackgroundColor = ContextCompat.getColor(this.getContext(), R.color.colorLightGray);
		this.selectedButtonBackgroundColor = ContextCompat.getColor(this.getContext(), R.color.colorAccent);
		this.buttonTextColor = ContextCompat.getColor(this.getContext(), R.color.textBlack);
		this.selectedButtonTextColor = ContextCompat.getColor(this.getContext(), R.color.textWhite);

		ConstraintSet parentConstraintSet = new ConstraintSet();
		// clone copies constraints of children already added, so each addView above must come
		// before this point for its view to be constrained.
		parentConstraintSet.clone(this);
		parentConstraintSet.connect(this.scrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		parentConstraintSet.connect(this.scrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
		parentConstraintSet.connect(this.scrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		parentConstraintSet.connect(this.scrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

		parentConstraintSet.connect(this.showMoreContainer.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		parentConstraintSet.connect(this.showMoreContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		parentConstraintSet.connect(this.showMoreContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		parentConstraintSet.constrainWidth(this.showMoreContainer.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), this.showMoreContainerWidth));
		parentConstraintSet.applyTo(this);

		ConstraintSet showMoreConstraintSet = new ConstraintSet();
		showMoreConstraintSet.clone(this.showMoreContainer);
		showMoreConstraintSet.connect(this.showMoreButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		showMoreConstraintSet.connect(this.showMoreButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		// The 20 margin is in raw pixels, unlike the converted sizes.
		showMoreConstraintSet.connect(this.showMoreButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 20);
		showMoreConstraintSet.applyTo(this.showMoreContainer);

		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this.scrollContainer);
		constraintSet.create(this.leftGuideline.getId(), ConstraintSet.VERTICAL);
		// The first button's start is connected to this guideline, so every button begins 10
		// converted units in from the left.
		constraintSet.setGuidelineBegin(this.leftGuideline.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), 10));
		constraintSet.connect(this.scrollBufferView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		constraintSet.connect(this.scrollBufferView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		constraintSet.connect(this.scrollBufferView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
		constraintSet.constrainWidth(this.scrollBufferView.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), this.scrollBufferWidth));
		constraintSet.applyTo(this.scrollContainer);
	}
	// endregion

	// region Public Methods
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getWidth values here come from the previous layout, so a button added since then counts
		// only its spacing until it has been laid out once.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Determine width of buttons + horizontal spacing
		int itemWidth = 0;
		for (Button button: this.buttons) {
			itemWidth += button.getWidth() + this.itemHorizontalSpacing;
		}

		// Determine whether to activate the scroll buffer
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this.scrollContainer);
		if (itemWidth > this.getWidth()) {
			if (!this.isScrollBufferActive) {
				constraintSet.clear(this.scrollBufferView.getId(), ConstraintSet.LEFT);
				// The list is non-empty here: with no buttons itemWidth stays 0, which never
				// exceeds a width.
				constraintSet.connect(this.scrollBufferView.getId(), ConstraintSet.START, this.buttons.get(this.buttons.size() - 1).getId(), ConstraintSet.END);
				// Half the bar width, e.g. 700 → 350, adds trailing room after the last button so
				// it can be scrolled well left of the right edge.
				constraintSet.constrainWidth(this.scrollBufferView.getId(), (int)Math.round(this.getWidth() / 2.0));
				constraintSet.applyTo(this.scrollContainer);
			}

			if (!this.isShowMoreVisible) {
			}

			this.isScrollBufferActive = true;
			this.isShowMoreVisible = true;
		} else {
			if (this.isScrollBufferActive) {
				// Undoes the overflow constraints: the buffer goes back to the left edge at its
				// own width.
				constraintSet.clear(this.scrollBufferView.getId(), ConstraintSet.START);
				constraintSet.connect(this.scrollBufferView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
				constraintSet.constrainWidth(this.scrollBufferView.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), this.scrollBufferWidth));
				constraintSet.applyTo(this.scrollContainer);
			}

			this.isScrollBufferActive = false;

			// Hide the "View More" button
			if (this.isShowMoreVisible) {
				// Only hides the container; the flag below is cleared either way, so the next
				// overflow transition is seen again.
				this.showMoreContainer.setVisibility(View.GONE);
			}

			this.isShowMoreVisible = false;
		}
	}

	public int getNumberOfItems() {
		return this.items.size();
	}
	// endregion

	// region Public Properties
	protected int buttonBackgroundColor;
	protected int selectedButtonBackgroundColor;
	protected int buttonTextColor;
	protected int selectedButtonTextColor;

	/**
	 * Affects only buttons created afterwards or repainted by setSelectedButtonAtIndex; existing
	 * buttons keep their colour until then.
	 */
	public void setButtonBackgroundColor(int color) {
		this.buttonBackgroundColor = color;
	}

	/**
	 * Repaints only buttons whose flag is set; unselected buttons already use
	 * buttonBackgroundColor.
	 */
	public void setSelectedButtonBackgroundColor(int color) {
		this.selectedButtonBackgroundColor = color;

		for (INDCollectionBarButton button : buttons) {
			if (button.isSelected) {
				button.setBackgroundColor(this.selectedButtonBackgroundColor);
			}
		}
	}

	public void setButtonTextColor(int color) {
		this.buttonTextColor = color;
	}

	public void setSelectedButtonTextColor(int color) {
		this.selectedButtonTextColor = color;

		for (INDCollectionBarButton button : buttons) {
			if (button.isSelected) {
				button.setTextColor(this.selectedButtonTextColor);
			}
		}
	}

	public void addItem(INDApiEntitySection item) {
		// Read before the append at the end of the method, so listSize is the new button's index
		// and listSize - 1 is the previous last button.
		int listSize = this.buttons.size();

		INDCollectionBarButton button = new INDCollectionBarButton(this.getContext());
		// ConstraintSet addresses views by id, so each button needs a unique one before it can be
		// constrained.
		button.setId(View.generateViewId());
		button.setText(item.title);
		button.setSection(item);
		button.setTextColor(this.buttonTextColor);
		button.setTextSize(INDConfigurations.getInstance().getTextSizeSmall());
		// A null transformation method turns off the button's default all-caps text transform, so
		// titles show as given.
		button.setTransformationMethod(null);
		button.setPadding(30, 5, 30, 5);

		INDRoundedCornerDrawable drawable = new INDRoundedCornerDrawable();
		drawable.setIsStroked(false);
		drawable.setStrokeWidth(1);
		drawable.setFillColorFilter(new PorterDuffColorFilter(this.buttonBackgroundColor, PorterDuff.Mode.SRC_IN));
		drawable.setCornerRadius(INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), this.buttonCornerRadius));
		button.setBackground(drawable);

		button.setOnClickListener(new INDCollectionBarView.CollectionBarButtonClickListener(this));

		// Height 0 is replaced by the constrainHeight call below once the set is applied.
		ConstraintLayout.LayoutParams buttonLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		this.scrollContainer.addView(button, buttonLayoutParams);

		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this.scrollContainer);

		// The first button anchors to the guideline; each later one chains after the previous
		// button with a margin of itemHorizontalSpacing.
		if (listSize == 0) {
			constraintSet.connect(button.getId(), ConstraintSet.START, this.leftGuideline.getId(), ConstraintSet.START);
		} else {
			constraintSet.connect(button.getId(), ConstraintSet.START, this.buttons.get(listSize - 1).getId(), ConstraintSet.END);
			constraintSet.setHorizontalWeight(button.getId(), 1.0f);
			constraintSet.setMargin(button.getId(), ConstraintSet.START, this.itemHorizontalSpacing);
		}
		constraintSet.connect(button.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		constraintSet.connect(button.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		constraintSet.constrainHeight(button.getId(), INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), this.buttonHeight));

		// While overflowing, the buffer is re-anchored to the newest button so the trailing room
		// stays at the end of the row.
		if (this.isScrollBufferActive) {
			constraintSet.clear(this.scrollBufferView.getId(), ConstraintSet.START);
			constraintSet.connect(this.scrollBufferView.getId(), ConstraintSet.START, button.getId(), ConstraintSet.END);
		}
		constraintSet.applyTo(this.scrollContainer);

		this.buttons.add(button);
		this.items.add(item);
	}

	/**
	 * indexOf gives -1 for a button not in the list, which setSelectedButtonAtIndex ignores.
	 */
	public void setSelectedButton(Button button) {
		int index = this.buttons.indexOf(button);
		this.setSelectedButtonAtIndex(index);
	}

	public void setSelectedButtonAtIndex(int index) {
		// An out-of-range index returns without repainting, so the previous selection stays.
		if (index < 0 || index > this.buttons.size() - 1) {
			return;
		}

		for (int i = 0; i < this.buttons.size(); i++) {
			INDCollectionBarButton button = this.buttons.get(i);
			// Each button gets a fresh drawable on every call, so exactly one button shows the
			// selected colours after a valid index.
			INDRoundedCornerDrawable drawable = new INDRoundedCornerDrawable();
			if (index == i) {
				button.setTextColor(this.selectedButtonTextColor);
				drawable.setFillColor(this.selectedButtonBackgroundColor);
				button.setIsSelected(true);
			} else {
				button.setTextColor(this.buttonTextColor);
				drawable.setFillColor(this.buttonBackgroundColor);
				button.setIsSelected(false);
			}
			drawable.setCornerRadius(INDApplication.getInstance().getDensityIndependentPixelForSize(this.getResources(), this.buttonCornerRadius));
			button.setBackground(drawable);
			button.invalidate();
		}
	}

	/**
	 * Matches on actionResource; the first match is selected and reported to the listener, and no
	 * match leaves everything unchanged without a callback.
	 */
	public void setSelectedSection(INDApiEntitySection section) {
		for (INDCollectionBarButton button : this.buttons) {
			if (button.getSection().actionResource.equals(section.actionResource)) {
				this.setSelectedButton(button);
				if (listener != null) {
					listener.onSectionSelected(button.getSection());
				}
				break;
			}
		}
	}

	/**
	 * Centres the button when possible: with left 500, width 100 and bar width 400 the target is
	 * 500 − 200 + 50 = 350; values near the start clamp to 0, and HorizontalScrollView.scrollTo
	 * clamps the far end itself.
	 */
	public void scrollToButton(Button button) {
		int startPoint = button.getLeft();
		int width = button.getWidth();
		float targetX = startPoint - (this.getWidth() / 2) + (width / 2);
		if (targetX < 0) {
			targetX = 0;
		}
		this.scrollView.scrollTo((int)targetX, 0);
	}
	// endregion

	// region Listener
	public void setINDCollectionBarViewListener(INDCollectionBarViewListener listener) {
		this.listener = listener;
	}

	public interface INDCollectionBarViewListener {
		void onShowMoreClicked();
		void onSectionSelected(INDApiEntitySection section);
	}

	protected INDCollectionBarViewListener listener;
	/**
	 * Holds the bar weakly, so the button's listener does not keep the bar reachable; once the bar
	 * is collected, clicks do nothing.
	 */
	static class CollectionBarButtonClickListener implements View.OnClickListener {
		private WeakReference<INDCollectionBarView> collectionBarViewRef;

		public CollectionBarButtonClickListener(INDCollectionBarView collectionBarView) {
			this.collectionBarViewRef = new WeakReference<INDCollectionBarView>(collectionBarView);
		}

		public void onClick(View view) {
			final INDCollectionBarView collectionBarView = collectionBarViewRef.get();
			if (collectionBarView != null && view instanceof INDCollectionBarButton) {
				INDCollectionBarButton button = (INDCollectionBarButton)view;
				// Order matters only for the listener: by the time onSectionSelected runs, the
				// button is already repainted as selected and scrolled into view.
				collectionBarView.setSelectedButton(button);
				collectionBarView.scrollToButton(button);
				if (collectionBarView.listener != null) {
					collectionBarView.listener.onSectionSelected(button.getSection());
				}
			}
		}
	}

	/**
	 * The guideline and buffer view stay in the container, so addItem can start a new row from the
	 * guideline afterwards.
	 */
	public void removeAllButtons() {
		for (INDCollectionBarButton button : this.buttons) {
			this.scrollContainer.removeView(button);
		}
		this.buttons.clear();
		this.items.clear();
	}
	// endregion
}
