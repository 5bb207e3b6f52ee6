package com.zalmelix.ions_for_parents;

import android.content.Context;
import android.util.AttributeSet;

import com.jsibbold.zoomage.ZoomageView;

/**
 * The picture screen's image view: pinch-zoom and drag come from ZoomageView.
 */
public class TouchImageView extends ZoomageView {
    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
