/*
 * Describes one tab: its fragment class, icon, selected color and label, plus the views it styles
 * once bound to a TabLayout.Tab. init must run before setSelected or setUnSelected, because those
 * read the context and views that init stores. TabSelectedListener calls init for each tab and
 * then switches between the two states. The selected state tints the icon and label with
 * selectIcColorId, and the unselected state uses the color_5c5c5c resource. Label sizes change
 * with the state only when setTextSize was given sizes.
 */
package com.ixnolix.base.home.tab;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolix.base.R;
import com.ixnolix.base.app.framework.fragment.TabFragment;

public class TabVo {
    public int tabIndex;
    public Class<? extends TabFragment> clazz;
    public int icDrawableId;
    public int selectIcColorId;
    private int labelId;
    private TabFragment fragment = null;
    private ImageView mIconView = null;
    private TextView mLabelTv = null;
    private TabLayout.Tab mTab = null;
    private Context mContext = null;
    private boolean isDefaultSelected = false;
    private int defaultTextSize;
    private int selectTextSize;

    public TabVo(int tabIndex, Class<? extends TabFragment> clazz, int icDrawableId,
                  int selectIcColorId, int textId) {
        this.tabIndex = tabIndex;
        this.clazz = clazz;
        this.icDrawableId = icDrawableId;
        this.selectIcColorId = selectIcColorId;
        this.labelId = textId;
    }

    /**
     * Takes dimension resource ids, not pixels; a 0 leaves the label size unchanged in that state.
     * It returns this, so it can be chained after the constructor.
     */
    public TabVo setTextSize(@DimenRes int defaultSize, @DimenRes int selectSize) {
        defaultTextSize = defaultSize;
        selectTextSize = selectSize;
        return this;
    }

    /**
     * Inflates item_tab as the tab's custom view and takes the context from that view.
     */
    public void init(TabLayout.Tab tab) {
        this.mTab = tab;
        this.mTab.setCustomView(R.layout.item_tab);
        this.mContext = tab.getCustomView().getContext();
        // Without a positive icon id, mIconView stays null, so the icon is never set or tinted.
        if (icDrawableId > 0) {
            this.mIconView = (ImageView) this.mTab.getCustomView().findViewById(R.id.iv_icon);
        }
        this.mLabelTv = (TextView) this.mTab.getCustomView().findViewById(R.id.tv_label);
        // The label view is always looked up, but its text is set only for a positive resource id.
        if (labelId > 0) {
            this.mLabelTv.setText(labelId);
        }
        if (mIconView != null) {
            this.mIconView.setImageDrawable(mContext.getResources().getDrawable(icDrawableId));
        }
    }

    public boolean isDefaultSelected() {
        return isDefaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        isDefaultSelected = defaultSelected;
    }

    public TabFragment getFragment() {
        return fragment;
    }

    public void setFragment(TabFragment fragment) {
        this.fragment = fragment;
    }

    public TabLayout.Tab getTab() {
        return mTab;
    }

    public Class<? extends TabFragment> getClazz() {
        return clazz;
    }

    public void setSelected() {
        if (mIconView != null) {
            this.mIconView.setColorFilter(mContext.getResources().getColor(selectIcColorId));
        }
        if (mLabelTv != null) {
            this.mLabelTv.setTextColor(mContext.getResources().getColor(selectIcColorId));
            if (selectTextSize > 0) {
                // The dimension is rounded to whole pixels and applied in pixel units, so the font
                // scale does not change it again.
                this.mLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(selectTextSize));
            }
        }
    }

    /**
     * Both views use color_5c5c5c whatever selectIcColorId is.
     */
    public void setUnSelected() {
        if (mIconView != null) {
            this.mIconView.setColorFilter(mContext.getResources().getColor(R.color.color_5c5c5c));
        }
        if (mLabelTv != null) {
            this.mLabelTv.setTextColor(mContext.getResources().getColor(R.color.color_5c5c5c));
            if (defaultTextSize > 0) {
                this.mLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimensionPixelSize(defaultTextSize));
            }
        }
    }
}
