/*
 * A two-button bar built from an inflated layout: each constructor calls init, which looks up the
 * left and right button containers, icons and labels and routes their clicks to one listener. The
 * setters take LEFT or RIGHT and change only that side; any other value matches no case and
 * changes nothing. Each side keeps an enabled flag that decides which of two callbacks a click
 * reaches, so taps on a disabled button are still reported.
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.indiapp.R;

public class INDToolBarView extends ConstraintLayout {
	// Button identifiers
	public static final int LEFT = 0;
	/**
	 * LEFT and RIGHT are the only values the switch-based setters act on.
	 */
	public static final int RIGHT = 1;

	// Attributes
	protected INDToolBarViewListener listener;

	protected ConstraintLayout leftButton;
	protected ImageView leftButtonIcon;
	protected TextView leftButtonLabel;
	/**
	 * Read when the click happens, so a change made through setButtonEnabled applies to the next
	 * tap without rewiring the click handler.
	 */
	protected boolean isLeftButtonEnabled = true;

	protected ConstraintLayout rightButton;
	protected ImageView rightButtonIcon;
	protected TextView rightButtonLabel;
	protected boolean isRightButtonEnabled = true;



	// Default Android constructors
	public INDToolBarView(Context context) {
		super(context);
		init();
	}

	public INDToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public INDToolBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}



	/*
		Initialization.
	 */
	public void init() {
		// Attaches the layout's children to this view; the findViewById calls below depend on this
		// running first.
		inflate(getContext(), R.layout.view_toolbar, this);

		leftButton = findViewById(R.id.view_toolbar_left_button);
		leftButtonLabel = findViewById(R.id.view_toolbar_left_button_label);
		leftButtonIcon = findViewById(R.id.view_toolbar_left_button_icon);

		rightButton = findViewById(R.id.view_toolbar_right_button);
		rightButtonLabel = findViewById(R.id.view_toolbar_right_button_label);
		rightButtonIcon = findViewById(R.id.view_toolbar_right_button_icon);

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: after setButtonEnabled(LEFT, false), a tap on the left button calls
				// onDisabledLeftButtonClick instead of onLeftButtonClick.
				if (listener != null) {
					if (isLeftButtonEnabled) {
						listener.onLeftButtonClick();
					} else {
						listener.onDisabledLeftButtonClick();
					}
				}
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (isRightButtonEnabled) {
						listener.onRightButtonClick();
					} else {
						listener.onDisabledRightButtonClick();
					}
				}
			}
		});
	}

	/*
		Listener.
	 */
	public interface INDToolBarViewListener {
		void onLeftButtonClick();
		void onDisabledLeftButtonClick();
		void onRightButtonClick();
		void onDisabledRightButtonClick();
	}

	/*
		API.
	 */
	public void setLabel(int button, String label) {
		switch (button) {
			case LEFT:
				leftButtonLabel.setText(label);
				break;
			case RIGHT:
				rightButtonLabel.setText(label);
				break;
		}
	}

	public void setIcon(int button, int icon) {
		switch (button) {
			case LEFT:
				// Every call makes the icon visible as well as assigning the image.
				leftButtonIcon.setVisibility(VISIBLE);
				leftButtonIcon.setImageResource(icon);
				break;
			case RIGHT:
				rightButtonIcon.setVisibility(VISIBLE);
				rightButtonIcon.setImageResource(icon);
				break;
		}
	}

	/**
	 * Overloads the single-argument View method; this one colors only the chosen button container,
	 * not the whole bar.
	 */
	public void setBackgroundColor(int button, int color) {
		switch (button) {
			case LEFT:
				leftButton.setBackgroundColor(color);
				break;
			case RIGHT:
				rightButton.setBackgroundColor(color);
				break;
		}
	}

	public void setLabelColor(int button, int color) {
		switch (button) {
			case LEFT:
				leftButtonLabel.setTextColor(color);
				break;
			case RIGHT:
				rightButtonLabel.setTextColor(color);
				break;
		}
	}

	public void setButtonVisibility(int button, boolean isVisible) {
	}

	/**
	 * Does not change the view's own enabled state or look; it only selects which listener
	 * callback a click on that side triggers.
	 */
	public void setButtonEnabled(int button, boolean isEnabled) {
		switch (button) {
			case LEFT:
				this.isLeftButtonEnabled = isEnabled;
				break;
			case RIGHT:
				this.isRightButtonEnabled = isEnabled;
				break;
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops delivery of clicks.
	 */
	public void setINDToolBarViewListener(INDToolBarViewListener listener) {
		this.listener = listener;
	}
}
