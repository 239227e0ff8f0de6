package com.ixnolix.cnlib.framework.adapter;

import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

/**
 * Support for multiple items of data list
 */

public abstract class BaseMultiItemQuickAdapter<T> extends BaseQuickAdapter<T> {

    private SparseArray<Integer> layouts;

    /**
     * Use this constructor when create multi adapter and data is null
     */
    public BaseMultiItemQuickAdapter() {
        super(0);
    }

    /**
     * Use this constructor when create default adapter
     */
    public BaseMultiItemQuickAdapter(List<T> data) {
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
    protected void convert(BaseViewHolder helper, int position, T item) {
        convert(helper, position, item, getItemViewType(position));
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
    protected abstract void convert(BaseViewHolder helper, int position,  T item, int viewType);
}
