/*
 * Binds raw fastjson rows of a list by handing each row's holder, position and JSONObject to the
 * OnConvertListener given at construction, so callers can bind fields without a model class.
 */
package com.ixnolix.base.app.framework.adapter;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.cnlib.framework.adapter.BaseJsonArrayQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

/**
 * 列表适配器，由OnConvertListener完成数据绑定
 */
public class BaseRecordJSONArrayAdapter extends BaseJsonArrayQuickAdapter {
    private OnConvertListener listener = null;
    public BaseRecordJSONArrayAdapter(int layoutResId, OnConvertListener listener) {
        super(layoutResId);
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, int position, JSONObject item) {
        if (listener != null) {
            listener.convert(helper, position, item);
        }
    }

    public interface OnConvertListener {
        void convert(BaseViewHolder holder, int position, JSONObject item);
    }
}
