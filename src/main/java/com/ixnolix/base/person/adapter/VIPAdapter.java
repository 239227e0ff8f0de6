/*
 * Renders a JSONArray of purchase options and member-benefit entries. setNewList stores a single
 * view type, and getItemViewType returns it for every position, so each list shows one kind of
 * row. Package and coin rows share the money layout and differ only in icon, colour and callback.
 * Benefit rows use the simple button layout. Values are read from JSON keys only when the key is
 * present, and each row's taps go to the listener only when a listener is set and the row has a
 * usable id.
 */
package com.ixnolix.base.person.adapter;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseMultiItemJsonArrayQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class VIPAdapter extends BaseMultiItemJsonArrayQuickAdapter {

    /**
     * These values must match the type given to setNewList; they also select the layout in the
     * constructor.
     */
    public static final int TYPE_PACKAGES = 1;
    public static final int TYPE_MONEYS = 2;
    public static final int TYPE_MEMBERS = 3;

    /**
     * Package and coin rows share one layout, so convert sets every field on it to keep recycled
     * rows correct.
     */
    public VIPAdapter() {
        addItemType(TYPE_PACKAGES, R.layout.item_vip_money);
        addItemType(TYPE_MONEYS, R.layout.item_vip_money);
        addItemType(TYPE_MEMBERS, R.layout.item_simple_button);
    }

    private OnChildClickListener listener = null;

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    public interface OnChildClickListener {

        /**
         * type 套餐标题
         * id 具体套餐Id
         */
        void buyVip(String type, String id);

        /**
         * type 套餐标题
         * id 具体套餐Id
         */
        void rechargeMoney(String type, String id);

        /**
         * id 权益Id
         * title 标题
         * url 链接
         */
        void lookRight(int id, String title, String url);
    }

    /**
     * Type applied to every row of the current list.
     */
    private int view_type;

    /**
     * type 当前数据类型
     * 1.套餐类
     * 2.金币类
     * 3.会员权益图片类
     */
    public void setNewList(JSONArray l, int type) {
        // Stored before the list is passed on, so getItemViewType already returns the new type
        // once the new data is in place.
        view_type = type;
        super.setNewList(l);
    }

    @Override
    protected void convert(BaseViewHolder helper, int position, final JSONObject item, int viewType) {

        // Hides the divider under the last row only.
        helper.setVisible(R.id.v_line, position == getItemCount() - 1 ? View.GONE : View.VISIBLE);


        if (viewType == TYPE_PACKAGES) {
            //类型title
            String package_title = null;

            //类型介绍
            String package_desc = null;


            boolean is_label = false;

            if (item.containsKey("is_label")) {
                // The label flag counts only when it equals 1. A missing key or any other value
                // gives the normal icon and accent colour.
                is_label = item.getIntValue("is_label") == 1 ? true : false;
            }

            if (is_label) {
                ((ImageView) helper.getView(R.id.id_icon)).setImageResource(R.mipmap.ic_vip_forever);
                // Set in both branches because a reused row may have the other colour.
                helper.setTextColor(R.id.id_label, mContext.getResources().getColorStateList(R.color.color_btn_fb589d));
            } else {
                ((ImageView) helper.getView(R.id.id_icon)).setImageResource(R.mipmap.ic_vip_1);
                helper.setTextColor(R.id.id_label, mContext.getResources().getColorStateList(R.color.color_btn_accent));
            }

            if (item.containsKey("package_title")) {
                package_title = item.getString("package_title");
                helper.setText(R.id.id_label, package_title);
            }

            //介绍
            if (item.containsKey("package_desc")) {
                // Trimmed so that a description made only of whitespace counts as empty. "
                // monthly " is shown as "(monthly)".
                package_desc = item.getString("package_desc").trim();
            }

            if (StringUtil.isEmpty(package_desc)) {
                helper.setText(R.id.id_desc, "");
            } else {
                helper.setText(R.id.id_desc, "(" + package_desc + ")");
            }

            //费用
            if (item.containsKey("package_price")) {
                // The price is cut to a whole number, not rounded: 29.9 is shown as "¥29".
                helper.setText(R.id.id_cost, "¥" + (item.getDouble("package_price")).intValue());
            }

            String to_id = null;
            if (item.containsKey("id")) {
                to_id = item.getString("id");
            }
            // Final copies so the click consumer can capture this row's values.
            final String to_title = package_title;
            final String to_id1 = to_id;
            RxView.clicks(helper.getView(R.id.rl_item_root))
                    .throttleFirst(500L, Config.windowDurationTimeUnit)
                    .filter(new Predicate() {
                        @Override
                        public boolean test(@NonNull Object o) throws Exception {
                            // Taps are dropped until a listener is set, and on rows with no id or
                            // an empty id.
                            return listener != null && !StringUtil.isEmpty(to_id1);
                        }
                    })
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            listener.buyVip(to_title, to_id1);
                        }
                    });
        } else if (viewType == TYPE_MONEYS) {

            ((ImageView) helper.getView(R.id.id_icon)).setImageResource(R.mipmap.ic_money);
            // Coin rows always use the accent colour, which resets any colour a reused package row
            // left behind.
            helper.setTextColor(R.id.id_label, mContext.getResources().getColorStateList(R.color.color_btn_accent));

            //类型title
            String package_title = null;

            //类型介绍
            String package_desc = null;


            if (item.containsKey("package_title")) {
                package_title = item.getString("package_title");
                helper.setText(R.id.id_label, package_title);
            }

            //介绍
            if (item.containsKey("package_desc")) {
                package_desc = item.getString("package_desc").trim();
            }

            if (StringUtil.isEmpty(package_desc)) {
                helper.setText(R.id.id_desc, "");
            } else {
                helper.setText(R.id.id_desc, "(" + package_desc + ")");
            }

            //费用
            if (item.containsKey("package_price")) {
                // The same truncation as package rows applies: 9.9 is shown as "¥9".
                helper.setText(R.id.id_cost, "¥" + (item.getDouble("package_price")).intValue());
            }

            String to_id = null;
            if (item.containsKey("id")) {
                to_id = item.getString("id");
            }
            final String to_id1 = to_id;
            final String to_title = package_title;
            RxView.clicks(helper.getView(R.id.rl_item_root))
                    .throttleFirst(500L, Config.windowDurationTimeUnit)
                    .filter(new Predicate() {
                        @Override
                        public boolean test(@NonNull Object o) throws Exception {
                            return listener != null && !StringUtil.isEmpty(to_id1);
                        }
                    })
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            // Only coin rows call rechargeMoney; package rows call buyVip.
                            listener.rechargeMoney(to_title, to_id1);
                        }
                    });

        } else if (viewType == TYPE_MEMBERS) {

            // Benefit rows read icon, title, id and url, and pass the last three to lookRight.
            ImageView mIconIv = helper.getView(R.id.id_icon);
            //图标
            String icon = null;
            if (item.containsKey("icon")) {
                icon = item.getString("icon");
            }

            // The icon view is hidden when the URL is null or empty, so a reused row does not keep
            // an old image.
            if (!StringUtil.isEmpty(icon)) {
                mIconIv.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(mContext, icon, mIconIv);
            } else {
                mIconIv.setVisibility(View.GONE);
            }


            //简介
            if (item.containsKey("title")) {
                helper.setText(R.id.id_label, item.getString("title"));
            }


            int to_id = 0;
            if (item.containsKey("id")) {
                // The id defaults to 0 when the key is missing.
                to_id = item.getIntValue("id");
            }
            final int to_id1 = to_id;

            //标题
            String tilte = null;
            // The title passed to lookRight is the label text, from "title".
            if (item.containsKey("title")) {
                tilte = item.getString("title");
            }
            final String to_title = tilte;

            //链接
            String url = null;
            if (item.containsKey("url")) {
                url = item.getString("url");
            }
            // The url may stay null; it is passed to lookRight as it is.
            final String to_url = url;

            RxView.clicks(helper.getView(R.id.rl_item_root))
                    .throttleFirst(500L, Config.windowDurationTimeUnit)
                    .filter(new Predicate() {
                        @Override
                        public boolean test(@NonNull Object o) throws Exception {
                            // Rows whose id is 0 or below, including rows with no id, do not
                            // respond to taps.
                            return listener != null && to_id1 > 0;
                        }
                    })
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            listener.lookRight(to_id1, to_title, to_url);
                        }
                    });


        }


    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, the one last given to setNewList.
        return view_type;
    }

}
