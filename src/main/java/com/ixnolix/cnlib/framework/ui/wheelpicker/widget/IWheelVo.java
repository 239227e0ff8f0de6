package com.ixnolix.cnlib.framework.ui.wheelpicker.widget;

/**
 * One choice of a wheel: the label shown and its value. Value -1 means "no choice" (不限).
 */
public interface IWheelVo {

    String getLabel();

    int getValue();
}
