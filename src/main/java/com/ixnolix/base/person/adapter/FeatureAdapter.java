/*
 * Shows feature strings as checkboxes and tracks which are checked, allowing at most three. The
 * selection is kept as the keys of a map. setSelected loads it from a comma-separated string, and
 * getSelected joins it back into one.
 */
package com.ixnolix.base.person.adapter;

import android.support.v7.widget.AppCompatCheckBox;

import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.ixnolix.base.R;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class FeatureAdapter extends BaseQuickAdapter<String> {

  /**
   * Only the keys are used; every value is null.
   */
  private Map<String, Object> select = null;

  public FeatureAdapter() {
    super(R.layout.item_feature);
    select = new HashMap<>();
  }

  public void setSelected(String feature) {
    if(select != null) select.clear();
    else select = new HashMap<>();
    if(!StringUtil.isEmpty(feature)) {
      // Example: "a,b" selects a and b.
      String[] ts = feature.split(",");
      for (String t : ts) select.put(t, null);
    }
    notifyDataSetChanged();
  }

  public boolean isSelected() {
    return select.size() > 0;
  }

  public String getSelected() {
    String res = "";
    if(select.size() > 0) {
      for (String key : select.keySet()) {
        // The keys come back in HashMap order, so the joined string may not keep the order of
        // setSelected.
        if("".equals(res)) res += key;
        else res += "," + key;
      }
    }
    return res;
  }

  @Override
  protected void convert(BaseViewHolder holder, int position, final String text) {
    final AppCompatCheckBox cb = holder.getView(R.id.tv_feature);
    cb.setText(text);
    cb.setOnCheckedChangeListener(null);// 复用时先清除旧监听，避免setChecked触发回调
    cb.setChecked(select.containsKey(text));
    // The new subscription replaces the listener that was cleared above for this checkbox.
    RxCompoundButton.checkedChanges(cb).subscribe(new Consumer<Boolean>() {
      @Override
      public void accept(@NonNull Boolean checked) throws Exception {
        if(checked) {
          // With three already selected, checking a fourth unchecks it again. That fires this
          // consumer with false, and removing a key that was never added changes nothing.
          if(select.size() < 3) {
            select.put(text, null);
          } else if(!select.containsKey(text)) {
            cb.toggle();
          }
        } else {
          select.remove(text);
        }
      }
    });
  }
}
