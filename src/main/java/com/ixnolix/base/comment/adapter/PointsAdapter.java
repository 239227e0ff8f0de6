/*
 * Draws a row of indicator dots. Their number is set by setSize rather than by any data list, and
 * only the dot at the current index is enabled.
 */
package com.ixnolix.base.comment.adapter;

import com.ixnolix.base.R;
import com.ixnolix.cnlib.framework.adapter.BaseQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

public class PointsAdapter extends BaseQuickAdapter {

    private int size = 0;
    private int current = 0;

    public PointsAdapter() {
        super(R.layout.item_dot);
    }

    public void setSize(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    public void refresh(int index) {
        // Only the previous and new positions are rebound; moving from 2 to 3, for example,
        // redraws dots 2 and 3 and leaves the rest alone.
        int former = current;
        current = index;
        notifyItemChanged(former);
        notifyItemChanged(current);
    }

    @Override protected void convert(BaseViewHolder helper, int position, Object item) {
        helper.setEnabled(R.id.iv_dot,current==position);
    }

    @Override
    public int getItemCount() {
        return size;
    }
}
