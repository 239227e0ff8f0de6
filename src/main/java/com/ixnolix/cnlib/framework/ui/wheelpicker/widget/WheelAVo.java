package com.ixnolix.cnlib.framework.ui.wheelpicker.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel choice with the choices under it. The root read from a wheel file holds the first
 * column (getList) and its unit; each choice may hold the choices of the second column.
 */
public class WheelAVo implements IWheelVo {

    private String label;

    private int value;

    private String unit;

    private List<WheelAVo> list = new ArrayList<>();

    public WheelAVo(String label, int value, String unit) {
        this.label = label;
        this.value = value;
        this.unit = unit;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * @return the unit of these choices, "" when there is none
     */
    public String getUnit() {
        return unit;
    }

    public List<WheelAVo> getList() {
        return list;
    }
}
