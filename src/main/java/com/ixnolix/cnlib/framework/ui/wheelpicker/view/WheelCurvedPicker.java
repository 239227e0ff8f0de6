package com.ixnolix.cnlib.framework.ui.wheelpicker.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnolix.cnlib.framework.ui.wheelpicker.core.AbstractWheelPicker;

/**
 * The wheel picker used in layouts and in the picker dialogs.
 */
public class WheelCurvedPicker extends AbstractWheelPicker {

    public WheelCurvedPicker(Context context) {
        this(context, null);
    }

    public WheelCurvedPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
