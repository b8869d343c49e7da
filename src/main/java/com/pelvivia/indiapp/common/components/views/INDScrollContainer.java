/*
 * A ConstraintLayout that adds nothing of its own and, having only a Context constructor, can only
 * be created in code.
 */
package com.pelvivia.indiapp.common.components.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;

public class INDScrollContainer extends ConstraintLayout {

    public INDScrollContainer(Context context) {
        super(context);
    }
}
