/*
 * Shows the comments of one given user, whose uid and display name arrive as extras set by
 * actionStart. doRequestCall puts that uid into the request params, and row binding goes to one
 * CommentListUI created on the first bind and reused. When CommentListUI reports that an amount
 * was sent to a comment, addAmount finds that comment's row, adds the amount to its model and
 * redraws only that row.
 */
package com.ixnolix.base.comment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.framework.activity.BaseRecordActivity;
import com.ixnolix.base.comment.helper.CommentListUI;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 某个用户的留言列表
 */
public class CommentTaActivity extends BaseRecordActivity {

    private static final String EXTRAS_KEY_NAME_UID = "EXTRAS_KEY_NAME_UID";
    private static final String EXTRAS_KEY_NAME_NAME = "EXTRAS_KEY_NAME_NAME";
    /**
     * Both extras are read back in onCreate, and the screen finishes when either is empty.
     */
    public static void actionStart(Context ctx, String to_uid, String to_name) {
        Intent intent = new Intent(ctx, CommentTaActivity.class);
        intent.putExtra(EXTRAS_KEY_NAME_UID, to_uid);
        intent.putExtra(EXTRAS_KEY_NAME_NAME, to_name);
        ctx.startActivity(intent);
    }

    private  CommentListUI commentListUI=null;

    private String to_uid=null;
    private String to_name=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate so the fields are set before the base class setup
        // runs.
        to_uid=getIntent().getExtras().getString(EXTRAS_KEY_NAME_UID);
        to_name=getIntent().getExtras().getString(EXTRAS_KEY_NAME_NAME);

        if (StringUtil.isEmpty(to_uid) || StringUtil.isEmpty(to_name)) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The title is built from to_name here instead of a fixed label, so setTitileLabel returns
        // 0.
        setTitle(StringUtil.format(this, R.string.text_comment_19, to_name));
    }

    @Override
    protected int setTitileLabel() {
        return 0;
    }

    @Override
    protected int setEmptyIcon() {
        return 0;
    }

    @Override
    protected int setEmptyLabel() {
        return R.string.text_comment_20;
    }

    @Override
    protected int setChildItemLayout() {
        return R.layout.item_comment;
    }

    @Override
    protected String setJsonArrayKeyName() {
        return "user";
    }

    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> params) {
        // Same endpoint as the own-comments list, narrowed to this user by the uid param.
        params.put("uid",to_uid);
        return apiService.commentsListByUid(params);
    }

    @Override
    protected void doConvert(BaseViewHolder holder, int position, TaUserInfo t) {
        // Created once and reused for every row, with its send listener attached once.
        if(commentListUI==null){
            commentListUI=new CommentListUI(this);
            commentListUI.setOnAmountSendSuccessListener(new CommentListUI.OnAmountSendSuccessListener() {
                @Override
                public void onSendSuccess(int id, int amount) {
                    addAmount(id,amount);
                }
            });
        }
        commentListUI.doConvert(holder,position,t);
    }

    private void addAmount(int id, int amount) {
        if (adapter != null && !StringUtil.isEmpty(adapter.getDatas())) {
            // Searches from the end and stops at the first match, so only one row is updated.
            for (int i = adapter.getDatas().size() -1; i >= 0; i--) {
                if (id == adapter.getDatas().get(i).getCommentInfo().getId()) {
                    // Example: a comment holding 10 that receives 5 shows 15 after
                    // notifyItemChanged redraws that row.
                    adapter.getDatas().get(i).getCommentInfo().addAmount(amount);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
