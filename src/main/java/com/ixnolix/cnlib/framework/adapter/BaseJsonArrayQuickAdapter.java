/*
 * Base RecyclerView adapter that shows a fastjson JSONArray, one JSONObject per row, inflating a
 * single layout and leaving each row's binding to the subclass's convert. setNewList, addList and
 * delete change the array in mData and send the matching RecyclerView notification. Child views
 * can forward clicks through OnItemChildClickListener to the one listener set with
 * setItemChildClickListener.
 */
package com.ixnolix.cnlib.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

/**
 * Json数组适配器
 *
 */
public abstract class BaseJsonArrayQuickAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;//context

    protected LayoutInflater mInflater = null;

    /**
     * The array is held by reference, so changes the caller makes to it show up here but still
     * need a notify call.
     */
    protected JSONArray mData = null;//data list

    private int layoutResId;//layout res id basis

    private OnRecyclerViewItemChildClickListener mChildClickListener = null;//item click

    public BaseJsonArrayQuickAdapter(int layoutResId, JSONArray data) {
        this.layoutResId = layoutResId;
        this.mData = data;
    }
    public BaseJsonArrayQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }
    
    
    public void setNewList(JSONArray data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void addList(JSONArray newList) {
        if(newList != null && newList.size() != 0) {
            // With no current array, the new one is adopted as mData itself. Otherwise its items
            // are appended and only the new range is announced; for example, 10 existing rows plus
            // 5 new ones inserts positions 10 to 14.
            if(mData == null) {
                mData = newList;
                notifyItemRangeInserted(0, newList.size());
            } else {
                int startIndex = mData != null? mData.size() : 0;
                mData.addAll(newList);
                notifyItemRangeInserted(startIndex, newList.size());
            }
        }
    }


    public void delete(int position){
        // Positions at or past the end are ignored; notifyItemRemoved then lets later rows shift
        // without a full refresh.
        if(mData == null || mData.size() == 0 || mData.size() <= position) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is built from the first parent's context, since no context is given at
        // construction.
        if(mContext == null) {
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // With no positive layout id this returns null, so adapters built with 0, such as
        // BaseMultiItemJsonArrayQuickAdapter, override this method.
        if(layoutResId > 0) {
            View view = mInflater.inflate(layoutResId, parent, false);
            holder = new BaseViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, position, mData.getJSONObject(position));
    }

    /**
     * 数据转换
     * @param helper
     * @param position
     * @param data
     */
    protected abstract void convert(BaseViewHolder helper, int position, JSONObject data);
    
    @Override
    public int getItemCount() {
        return StringUtil.getCount(mData);
    }

    public JSONArray getDatas() {
        return mData;
    }

    public JSONObject getItem(int position) {
        // Returns null instead of throwing when the position lies outside 0 to size - 1.
        return StringUtil.isEmpty(mData) || position < 0 || position >= mData.size()?null:mData.getJSONObject(position);
    }
    
    /**
     * 设置item里面控件的点击监听
     * @param listener
     */
    public void setItemChildClickListener(OnRecyclerViewItemChildClickListener listener){
        this.mChildClickListener = listener;
    }

    public class OnItemChildClickListener implements View.OnClickListener{

        private BaseViewHolder holder;
        public OnItemChildClickListener(BaseViewHolder holder){
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, not at bind time, so clicks stay correct after
            // inserts or removals; clicks made while the holder has no position are dropped.
            if(mChildClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mChildClickListener.onItemChildClick(BaseJsonArrayQuickAdapter.this, v, holder.getAdapterPosition());
            }
        }
    }

    public interface OnRecyclerViewItemChildClickListener {
        void onItemChildClick(BaseJsonArrayQuickAdapter adapter, View view, int position);
    }
}
