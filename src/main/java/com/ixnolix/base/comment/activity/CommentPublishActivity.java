/*
 * Lets the user write a comment of up to 1000 characters and attach photos shown in a three-column
 * grid, then publishes it. Publishing runs in two steps: toPublish shows a progress dialog and,
 * when photos are attached, uploads their local paths through PublishPresenter, whose
 * uploadSuccess callback then publishes the text with the returned urls; with no photos
 * uploadSuccess(null) is called directly. publishSuccess raises the cached comment count, sets
 * RESULT_OK and finishes, which CommentMeActivity uses to refresh. Photos come from the
 * BaseImagesActivity picker with duplicates filtered out on add, and the preview-delete screen
 * replaces the whole list.
 */
package com.ixnolix.base.comment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eggsy.rxbus.RxBus;
import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.common.config.RxbusTagConfig;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.comment.adapter.CommentPublishAdapter;
import com.ixnolix.base.comment.api.presenter.PublishPresenter;
import com.ixnolix.base.comment.api.views.IPublishView;
import com.ixnolix.base.person.activity.BaseImagesActivity;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.edittext.LimitedNotAllowedEmojiEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言发布
 */

public class CommentPublishActivity extends BaseImagesActivity implements IPublishView, LimitedNotAllowedEmojiEditText.OnFilterChangedListener, CommentPublishAdapter.OnChildClickListener {

    /**
     * Handed to the adapter, which passes it back through onPreviewClick; onPreviewImageSuccess
     * only accepts results carrying this code.
     */
    private static final int PHOTO_RQQUEST = RequstCodeConfig.REQUEST_CODE_PREVIEW_COMMENT_PUBLISH_ACTIVITY;

    private TextView mContentHintTv = null;
    private LimitedNotAllowedEmojiEditText mContentEt = null;
    private RecyclerView mPhotosRv = null;

    private CommentPublishAdapter publishAdapter = null;
    private PublishPresenter publishPresenter = null;

    @Override
    protected boolean setRequstPermissions() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_publish);
        super.initToolbar(R.string.text_comment_6, true);
        // initViews must run first because setListeners uses mContentEt found there.
        initViews();
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_publish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_publish) {
            // The keyboard is hidden before validation, so a failing check shows its toast with
            // the keyboard down.
            super.showKeyboard(false);
            if (toCheck()) {
                toPublish();
            } else {
                // A failed check returns false and leaves the screen open.
                return false;
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.showKeyboard(false);
        // Only typed text counts as a change, so photos alone do not trigger the prompt; the right
        // button publishes if the check passes, the left one discards and finishes.
        if (isChanged()) {
            TipMaker.builder(this, R.string.text_comment_7).setRightLabel(R.string.text_comment_8).setLeftLabel(R.string.text_comment_9).setCancelable(true).setCanceledOnTouchOutside(true).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.right_btn) {
                        if (toCheck()) {
                            toPublish();
                        }
                    } else if (v.getId() == R.id.left_btn) {
                        finish();
                    }
                }
            }).create().show();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        mContentHintTv = findView(R.id.tv_hint_count);
        mContentEt = findView(R.id.et_content);
        // Emoji are accepted in this field.
        mContentEt.setAllowedEmoji(true);
        // The counter starts at 0 of 1000, the same limit set on the field in setListeners.
        mContentHintTv.setText(StringUtil.formatLeftHint(this, 0, 1000));

        mPhotosRv=findView(R.id.rv_list);
        mPhotosRv.setLayoutManager(new GridLayoutManager(this, 3));
        publishAdapter = new CommentPublishAdapter(PHOTO_RQQUEST);
        publishAdapter.setListener(this);
        mPhotosRv.setAdapter(publishAdapter);
    }

    private void setListeners() {
        // 1000 is the input limit; the listener receives the updated hint strings as text changes.
        mContentEt.setOnFilterChangedListener(1000, this);
    }

    @Override
    public void onFitlerChanged(EditText view, String hasInputHint, String needToBeInputHint) {
        // Only changes to the content field update the counter.
        if (view.getId() == R.id.et_content) {
            mContentHintTv.setText(hasInputHint);
        }
    }

    @Override
    public void onAddClick(int leftCount) {
        // leftCount is the number of free photo slots and becomes the picker's maximum; zero or
        // less opens nothing.
        if (leftCount > 0) {
            getImagePickerAgent().setTitle(R.string.text_comment_12).setImagePicker(false).showMultiDialog(leftCount);
        }
    }

    @Override
    public void onPreviewClick(int requestCode, int current, ArrayList<ImageItem> list) {
        getImagePickerAgent().previewForDelete(requestCode, current, list);
    }

    @Override
    protected void onSelectImageSuccess(int requestCode, List<ImageItem> resultList) {
        // Measured before filtering so the toast can be singular or plural. Example: picking 3
        // photos of which 1 is already attached removes 1, shows the plural text and adds the
        // other 2.
        boolean isOneOnly = !StringUtil.isEmpty(resultList) && resultList.size() == 1;
        boolean isFilter = false;

        if (!StringUtil.isEmpty(publishAdapter.getDatas()) && !StringUtil.isEmpty(resultList)) {
            // Walking backwards keeps the indices still to be visited valid after a remove.
            for (int i = resultList.size() - 1; i >= 0; i--) {
                // List.contains matches through ImageItem's equals.
                if (publishAdapter.getDatas().contains(resultList.get(i))) {
                    resultList.remove(i);
                    isFilter = true;
                }
            }
        }

        if (isFilter) {
            ToastDialog.showToast(this, isOneOnly ? R.string.text_person_75_1 : R.string.text_person_75);
        }

        publishAdapter.addList(resultList);
    }

    @Override
    protected void onPreviewImageSuccess(int requestCode, List<ImageItem> resultList) {
        if (requestCode == PHOTO_RQQUEST) {
            // The preview screen returns the kept photos, so the list is replaced rather than
            // added to.
            publishAdapter.setNewList(resultList);
        }
    }

    private boolean isChanged() {
        // Whitespace-only text counts as no change.
        return !StringUtil.isEmpty(mContentEt.getText().toString().trim());
    }

    private boolean toCheck() {
        // Fails only when both the text and the photo list are empty; either one alone is enough
        // to publish.
        if (StringUtil.isEmpty(mContentEt.getText().toString().trim()) && StringUtil.isEmpty(publishAdapter.getDatas())) {
            ToastDialog.showToast(this, R.string.text_comment_11);
            return false;
        }
        return true;
    }

    private void toPublish() {
        ProgressMaker.showProgressDialog(this);

        if (publishPresenter == null)
            publishPresenter = new PublishPresenter(this);

        if (!StringUtil.isEmpty(publishAdapter.getDatas())) {
            // Local paths are passed in the adapter's order.
            String[] urls = new String[publishAdapter.getDatas().size()];
            for (int i = 0; i < publishAdapter.getDatas().size(); i++) {
                ImageItem info = publishAdapter.getDatas().get(i);
                urls[i] = info.path;
            }
            publishPresenter.uploadImages(this, urls);
        } else {
            // Without photos the upload step is skipped and publish runs with null urls.
            uploadSuccess(null);
        }
    }

    @Override
    public void uploadSuccess(String urls) {
        // Receives the url string from the upload step, or null from toPublish; the text is
        // trimmed again at publish time.
        publishPresenter.publish(this, mContentEt.getText().toString().trim(), urls);
    }

    @Override
    public void publishSuccess(String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, R.string.text_comment_13);

        // Example: a cached count of 3 becomes 4 before the tag is posted.
        if (TAgent.getIntance().getAccountCache().getUserInfo() != null) {
            // The cached comment count rises by one and TAG_COMMENT_SIZE_CHANGED is posted, only
            // when a cached user exists.
            TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().setComment_count(TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getComment_count() + 1);
            RxBus.post(RxbusTagConfig.TAG_COMMENT_SIZE_CHANGED);
        }

        // The launching Intent is returned as the result data; RESULT_OK is what the caller
        // checks.
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void publishFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, error, R.string.text_comment_14);
    }
}
