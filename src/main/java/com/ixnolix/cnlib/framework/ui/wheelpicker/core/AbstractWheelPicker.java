package com.ixnolix.cnlib.framework.ui.wheelpicker.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.ixnolix.cnlib.framework.ui.wheelpicker.widget.IWheelVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of labelled choices, built on the platform NumberPicker (which draws the wheel, follows
 * the finger, flings and settles on a choice).
 */
public abstract class AbstractWheelPicker extends NumberPicker {

    private List<? extends IWheelVo> mData = new ArrayList<>();

    private OnWheelChangeListener mOnWheelChangeListener = null;

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The labels are chosen, not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mOnWheelChangeListener != null && !mData.isEmpty()) {
                    mOnWheelChangeListener.onWheelSelected(newVal, mData.get(newVal));
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (mOnWheelChangeListener != null) {
                    mOnWheelChangeListener.onWheelScrollStateChanged(scrollState);
                }
            }
        });
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.mOnWheelChangeListener = listener;
    }

    /**
     * Shows these choices and selects the first. An empty list shows one blank row and selects
     * nothing.
     */
    public void setData(List<? extends IWheelVo> data) {
        mData = data;
        String[] labels = new String[Math.max(1, data.size())];
        labels[0] = "";
        for (int i = 0; i < data.size(); i++) {
            labels[i] = data.get(i).getLabel();
        }
        // The displayed values must cover the range at every step, so they are cleared first.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setValue(0);
        setWrapSelectorWheel(false);
    }

    public void setItemIndex(int index) {
        setValue(index);
    }

    /**
     * @return the selected choice, null when there are no choices
     */
    public IWheelVo getSelectedData() {
        return mData.isEmpty() ? null : mData.get(getValue());
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        if (mOnWheelChangeListener != null) {
            mOnWheelChangeListener.onWheelScrolling(x, y);
        }
    }

    public interface OnWheelChangeListener {

        void onWheelScrolling(float deltaX, float deltaY);

        void onWheelSelected(int position, IWheelVo data);

        /**
         * @param state 0 when the wheel has stopped, otherwise it is moving
         */
        void onWheelScrollStateChanged(int state);
    }
}
