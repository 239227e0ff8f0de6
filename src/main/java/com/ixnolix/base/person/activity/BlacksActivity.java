package com.ixnolix.base.person.activity;

import android.view.View;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.framework.activity.BaseRecordActivity;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.person.api.presenter.BlacksPresnter;
import com.ixnolix.base.person.api.views.IBlacksView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 黑名单：拉黑的用户列表，每行可移出黑名单
 */
public class BlacksActivity extends BaseRecordActivity implements IBlacksView {

    private BlacksPresnter blacksPresnter = null;

    @Override
    protected int setTitileLabel() {
        return R.string.person_black_list;
    }

    @Override
    protected int setEmptyIcon() {
        return 0;
    }

    @Override
    protected int setEmptyLabel() {
        return R.string.person_blacks_empty;
    }

    @Override
    protected int setChildItemLayout() {
        return R.layout.item_blacks;
    }

    @Override
    protected String setJsonArrayKeyName() {
        return "user";
    }

    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> params) {
        return apiService.blacksList(params);
    }

    @Override
    protected void doConvert(BaseViewHolder holder, int position, final TaUserInfo userInfo) {
        ImageView mCoverIv = holder.getView(R.id.iv_cover);
        mCoverIv.setImageResource(0);
        ImageLoader.displayHead(this, userInfo.getBaseInfo().getAvatar_url(), mCoverIv);
        holder.setText(R.id.tv_name, userInfo.getBaseInfo().getName());
        holder.setVisible(R.id.tv_age, userInfo.getBaseInfo().getAge() > 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_age, StringUtil.format(this, R.string.text_boys_sys_10, userInfo.getBaseInfo().getAge()));
        holder.setVisible(R.id.tv_role, !StringUtil.isEmpty(userInfo.getBaseInfo().getRole()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_role, userInfo.getBaseInfo().getRole());
        holder.setVisible(R.id.tv_city, !StringUtil.isEmpty(userInfo.getBaseInfo().getAbode()) ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_city, userInfo.getBaseInfo().getAbode());

        RxView.clicks(holder.getView(R.id.btn_undo))
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        ProgressMaker.showProgressDialog(BlacksActivity.this);
                        if (blacksPresnter == null) {
                            blacksPresnter = new BlacksPresnter(BlacksActivity.this);
                        }
                        blacksPresnter.blacksUndo(BlacksActivity.this, userInfo.getBaseInfo().getUid());
                    }
                });
    }

    @Override
    public void blacksUndoSuccess(String message, String to_uid) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, message, R.string.person_blacks_undo_done);
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            if (to_uid.equals(adapter.getDatas().get(i).getBaseInfo().getUid())) {
                adapter.delete(i);
                break;
            }
        }
        if (StringUtil.isEmpty(adapter.getDatas())) {
            setEmpty();
        }
    }

    @Override
    public void blacksUndoFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, error);
    }
}
