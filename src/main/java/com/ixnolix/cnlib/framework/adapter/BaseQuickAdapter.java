/*
 * RecyclerView adapter over one list of items and one item layout; subclasses fill each row in
 * convert. setNewList, addList and delete change mData and then fire the matching notify call, so
 * RecyclerView's positions stay in step with the list. The inflater is made from the parent's
 * context on the first onCreateViewHolder, before any holder is built.
 */
package com.ixnolix.cnlib.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.util.List;

/**
 * 列表适配器
 * The list given to setNewList/addList is kept as it is (not copied), so getDatas returns the
 * caller's own list object.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;//context

    protected LayoutInflater mInflater = null;

    /**
     * May stay null until data arrives; addList, both delete methods and onBindViewHolder check
     * for that.
     */
    protected List<T> mData = null;//data list

    private int layoutResId;//layout res id basis

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public void setNewList(List<T> data) {
        this.mData = data;
        // notifyDataSetChanged rebinds every row, because nothing here compares the old and new
        // lists.
        notifyDataSetChanged();
    }

    public void addList(List<T> newList) {
        if(newList != null && newList.size() != 0) {
            if(mData == null) {
                // Adopting the argument means later addList calls append into that same caller
                // list.
                mData = newList;
                notifyItemRangeInserted(0, newList.size());
            } else {
                // The old size is the first new position: with 10 rows and 5 added, rows 10 to 14
                // are reported inserted.
                int startIndex = mData.size();
                // mData must support addAll; a fixed-size list such as one from Arrays.asList
                // throws UnsupportedOperationException here.
                mData.addAll(newList);
                notifyItemRangeInserted(startIndex, newList.size());
            }
        }
    }

    public void delete(int position){
        // A position at or past the end is ignored rather than thrown.
        if(mData == null || mData.size() == 0 || mData.size() <= position) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void delete(T item){
        // indexOf compares with equals, so the first equal item is removed, not necessarily the
        // same instance.
        int position = mData == null ? -1 : mData.indexOf(item);
        if(position >= 0) {
            delete(position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext and mInflater are set once from the first parent; onCreateDefViewHolder needs
        // mInflater, so an override of this method must call through.
        if(mContext == null) {
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // With a layout id of zero or less this returns null, so a subclass built that way must
        // override onCreateDefViewHolder.
        if(layoutResId > 0) {
            View view = mInflater.inflate(layoutResId, parent, false);
            holder = new BaseViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // An adapter may report more rows than it holds data for; those rows get a null item.
        T t = mData == null || position < 0 || position >= mData.size() ? null : mData.get(position);
        convert(holder, position, t);
    }

    /**
     * 数据转换
     * @param helper
     * @param position
     * @param item
     */
    protected abstract void convert(BaseViewHolder helper, int position, T item);

    @Override
    public int getItemCount() {
        return StringUtil.getCount(mData);
    }

    /**
     * Edits made through the returned list skip the notify calls, so the caller must refresh the
     * view itself.
     */
    public List<T> getDatas() {
        return mData;
    }
}
