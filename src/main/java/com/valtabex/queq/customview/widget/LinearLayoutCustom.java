package com.valtabex.queq.customview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that scales its whole content both ways at once.
 */
public class LinearLayoutCustom extends LinearLayout {
    public LinearLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleBoth(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
