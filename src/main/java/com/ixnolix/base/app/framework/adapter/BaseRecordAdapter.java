/*
 * Binds TaUserInfo rows of a list by passing each row's holder, position and item to the
 * OnConvertListener given to the constructor, so the adapter holds no layout-specific binding code
 * of its own.
 */
package com.ixnolix.base.app.framework.adapter;

import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.cnlib.framework.adapter.BaseQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

/**
 * 列表适配器，由OnConvertListener完成数据绑定
 */
public class BaseRecordAdapter extends BaseQuickAdapter<TaUserInfo> {
    private OnConvertListener listener = null;
    public BaseRecordAdapter(int layoutResId, OnConvertListener listener) {
        super(layoutResId);
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, int position, TaUserInfo item) {
        if (listener != null) {
            listener.convert(helper, position, item);
        }
    }

    public interface OnConvertListener {
        void convert(BaseViewHolder holder, int position, TaUserInfo item);
    }
}
