/*
 * Binds each feature string as plain text of a tv_feature row, with no selection state.
 */
package com.ixnolix.base.person.adapter;

import com.ixnolix.base.R;
import com.ixnolix.cnlib.framework.adapter.BaseQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

public class FeatureAdapter2 extends BaseQuickAdapter<String> {

  public FeatureAdapter2() {
    super(R.layout.item_feature_2);
  }

  @Override
  protected void convert(BaseViewHolder holder, int position, String text) {
    holder.setText(R.id.tv_feature, text);
  }
}
