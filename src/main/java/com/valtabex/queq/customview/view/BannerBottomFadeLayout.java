/*
 * RelativeLayout whose single child is an ImageView stretched to fill it, built the same way
 * whether it is created from code or inflated from XML.
 */
package com.valtabex.queq.customview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class BannerBottomFadeLayout extends RelativeLayout {
    private final int FADE_IN_DURATION = 1000;
    private final int TIME_BETWEEN = 3000;
    private final int FADE_OUT_DURATION = 1000;

    private ImageView imageBanner;

    public BannerBottomFadeLayout(Context context) {
        super(context);
        initialize();
    }

    public BannerBottomFadeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Both constructors call this, so the image view exists on either path. No drawable is set
     * here, and adjustViewBounds lets the view follow a drawable's aspect ratio once one is given.
     */
    private void initialize() {
        // Setup Image
        imageBanner = new ImageView(getContext());
        imageBanner.setAdjustViewBounds(true); // set the ImageView bounds to match the Drawable's dimensions
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(imageBanner, imageParams);
    }
}
