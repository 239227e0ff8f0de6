package com.ixnolix.cnlib.framework.adapter;

import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * JsonArray adapter that supports multiple items
 */

public abstract class BaseMultiItemJsonArrayQuickAdapter extends BaseJsonArrayQuickAdapter {

    private SparseArray<Integer> layouts;

    /**
     * Use this constructor when create multi adapter and data is null
     */
    public BaseMultiItemJsonArrayQuickAdapter() {
        super(0);
    }

    /**
     * Use this constructor when create default adapter
     */
    public BaseMultiItemJsonArrayQuickAdapter(JSONArray data) {
        super(0, data);
    }

    /**
     * key :item的viewtype
     * value: Layout Id
     */
    @SuppressWarnings("SameParameterValue")
    protected void addItemType(int type, @LayoutRes int layoutResId) {
        if(layouts == null) {
            layouts = new SparseArray<>();
        }
        layouts.put(type, layoutResId);
    }


    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    protected void convert(BaseViewHolder helper, int position, JSONObject data) {
        convert(helper, position, data, getItemViewType(position));
    }

    /**
     * View type ->layout
     * @param viewType View type
     * @return layout id
     */
    private int getLayoutId(int viewType){
        return layouts.get(viewType);
    }


    /**
     * Data conversion function
     *
     * @param helper ViewHolder
     * @param item   data object
     * @param position Position in the list
     * @param viewType View type
     */
    protected abstract void convert(BaseViewHolder helper, int position,  JSONObject item, int viewType);
}
