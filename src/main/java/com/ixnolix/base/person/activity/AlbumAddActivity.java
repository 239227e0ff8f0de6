/*
 * Lets the user pick photos, attach text to each and upload them as new album entries. The adapter
 * holds the chosen ImageItems. onAddClick opens the picker, onSelectImageSuccess appends new picks
 * while skipping ones already listed, and preview-with-delete removes the items the user dropped.
 * Saving takes two AlbumAddPresenter calls: uploadImages with the local paths, then, in
 * uploadSuccess, save with a JSON array that pairs each returned URL with the item's text.
 * saveSuccess returns RESULT_OK and closes the screen.
 */
package com.ixnolix.base.person.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.person.adapter.AlbumAddAdapter;
import com.ixnolix.base.person.api.presenter.AlbumAddPresenter;
import com.ixnolix.base.person.api.views.IAlbumAddView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class AlbumAddActivity
        extends BaseImagesActivity
        implements IAlbumAddView, AlbumAddAdapter.OnChildClickListener {

    private RecyclerView mListRv = null;
    private AlbumAddAdapter addAdapter = null;
    private AlbumAddPresenter addPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_add);
        super.initToolbar(R.string.text_person_78, true);

        mListRv = findView(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false);
        mListRv.setLayoutManager(layoutManager);
        // rxPermissions may already exist, because super.onCreate creates it when
        // setRequstPermissions returns true, as it does here. The adapter gets that same instance.
        if (rxPermissions == null)
            rxPermissions = new RxPermissions(this);
        addAdapter = new AlbumAddAdapter(RequstCodeConfig.REQUEST_CODE_PREVIEW_ALBUM_ADD_ACTIVITY, rxPermissions);
        addAdapter.setListener(this);
        mListRv.setAdapter(addAdapter);
    }

    @Override
    protected boolean setRequstPermissions() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.showKeyboard(false);
        boolean handle = false;
        switch (item.getItemId()) {
            case R.id.action_save:
                // If toCheck fails, handle stays false and only the empty-list toast appears.
                if (toCheck()) {
                    toSave();
                    handle = true;
                }
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void onAddClick() {
        getImagePickerAgent()
                .setTitle(R.string.text_person_78)
                .setImagePicker(false)
                .showSingleDialog();
    }

    @Override
    protected void onSelectImageSuccess(int requestCode, List<ImageItem> resultList) {
        // isOneOnly records the selection size before filtering, so the toast wording matches what
        // the user picked. Picking one photo that is already listed shows text_person_75_1, while
        // picking three with one duplicate shows text_person_75.
        boolean isOneOnly = false;
        boolean isFilter = false;
        if (!StringUtil.isEmpty(resultList)) {
            if (resultList.size() == 1)
                isOneOnly = true;
        }
        if (!StringUtil.isEmpty(addAdapter.getDatas())
                && !StringUtil.isEmpty(resultList)) {
            // The loop walks backwards so that remove(i) never shifts elements that are still
            // unchecked. Duplicates are found through ImageItem's equals.
            for (int i = resultList.size() - 1; i >= 0; i--) {
                if (addAdapter.getDatas().contains(resultList.get(i))) {
                    resultList.remove(i);
                    isFilter = true;
                }
            }
        }
        if (isFilter) {
            ToastDialog.showToast(this,
                    isOneOnly ? R.string.text_person_75_1 : R.string.text_person_75);
        }
        addAdapter.addList(resultList);
        // Half a second after the list changes, the list scrolls to its last row so the new picks
        // are visible.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListRv.scrollToPosition(addAdapter.getItemCount() - 1);
            }
        }, 500);
    }

    @Override
    public void onPreviewClick(int requestCode, int current, ArrayList<ImageItem> list) {
        getImagePickerAgent().previewForDelete(requestCode, current, list);
    }

    @Override
    protected void onPreviewImageSuccess(int requestCode, List<ImageItem> resultList) {
        // Rows are deleted only when the preview returns a different count. Example: with 4 rows
        // and 3 returned, the row missing from the result is deleted. The loop runs backwards so
        // the indices stay valid after each delete.
        if (StringUtil.getCount(addAdapter.getDatas())
                != StringUtil.getCount(resultList)) {
            for (int i = addAdapter.getDatas().size() - 1; i >= 0; i--) {
                if (!resultList.contains(addAdapter.getDatas().get(i))) {
                    addAdapter.delete(i);
                }
            }
        }
    }

    private boolean toCheck() {
        boolean flag = true;
        if (StringUtil.isEmpty(addAdapter.getDatas())) {
            flag = false;
            ToastDialog.showToast(this, R.string.text_person_81);
        }
        return flag;
    }

    private void toSave() {
        ProgressMaker.showProgressDialog(this);
        // The paths follow adapter order, and uploadSuccess relies on the returned urls keeping
        // that same order.
        String[] paths = new String[addAdapter.getDatas().size()];
        for (int i = 0; i < addAdapter.getDatas().size(); i++) {
            paths[i] = addAdapter.getDatas().get(i).path;
        }
        // The presenter is created lazily here and reused in uploadSuccess, which runs only after
        // this upload.
        if (addPresenter == null)
            addPresenter = new AlbumAddPresenter(this);
        addPresenter.uploadImages(this, paths);
    }

    @Override
    public void uploadSuccess(String[] urls) {
        // urls[i] is matched to adapter row i, so the rows must not change between the upload and
        // the save.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < addAdapter.getDatas().size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pic", urls[i]);
            jsonObject.put("text", addAdapter.getDatas().get(i).content);
            jsonArray.add(jsonObject);
        }

        addPresenter.save(this, jsonArray.toJSONString());
    }

    @Override
    public void saveSuccess(String msg) {
        // This closes the progress dialog opened in toSave; saveFailure does the same on error.
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, msg, R.string.text_person_45);
        Intent intent = getIntent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void saveFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, error);
    }

}
