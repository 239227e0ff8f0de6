/*
 * Lets the user pick features from a fixed list of eight resource strings shown in a horizontally
 * scrolling two-row staggered grid, with the value cached in the account's base info preselected.
 * Saving starts from the save menu item or from the right button of the unsaved-changes dialog
 * shown on back. Both paths run toCheck and then toSubmit, which shows a progress dialog and hands
 * the adapter's selection to FeaturePresenter. The presenter reports back through saveSuccess or
 * saveFailure, and both dismiss that dialog. isChanged compares the adapter selection with the
 * cached value to decide whether back needs confirming and whether a save is worth sending.
 */
package com.ixnolix.base.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.person.adapter.FeatureAdapter;
import com.ixnolix.base.person.api.model.UserBaseInfo;
import com.ixnolix.base.person.api.presenter.FeaturePresenter;
import com.ixnolix.base.person.api.views.IFeatureView;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class FeatureActivity extends BaseActivity implements IFeatureView {

    private RecyclerView mListRv = null;

    private FeatureAdapter featureAdapter = null;

    private FeaturePresenter featurePresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature);

        super.initToolbar(R.string.text_person_28, true);
        mListRv = findView(R.id.rv_list);

        // A span count of 2 with HORIZONTAL orientation gives two rows that scroll sideways.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        mListRv.setLayoutManager(manager);
        featureAdapter = new FeatureAdapter();
        mListRv.setAdapter(featureAdapter);

        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.text_person_86));
        list.add(getResources().getString(R.string.text_person_87));
        list.add(getResources().getString(R.string.text_person_88));
        list.add(getResources().getString(R.string.text_person_89));
        list.add(getResources().getString(R.string.text_person_90));
        list.add(getResources().getString(R.string.text_person_91));
        list.add(getResources().getString(R.string.text_person_92));
        list.add(getResources().getString(R.string.text_person_93));

        featureAdapter.setNewList(list);
        // The cached value is handed to the adapter as is, so the selection starts from what the
        // server last stored.
        String feature = TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getFeature();
        featureAdapter.setSelected(feature);
    }

    @Override
    public void onBackPressed() {
        super.showKeyboard(false);
        // With unsaved edits a dialog asks first: the right button saves only if toCheck passes,
        // and the left button leaves without saving.
        if (isChanged()) {
            TipMaker.builder(this, R.string.text_person_12)
                    .setRightLabel(R.string.text_person_38)
                    .setLeftLabel(R.string.text_person_39)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.right_btn) {
                                if (toCheck())
                                    toSubmit();
                            } else if (v.getId() == R.id.left_btn) {
                                finish();
                            }
                        }
                    })
                    .create().show();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Returns false both when nothing is selected (toCheck has already toasted) and when
            // the selection equals the cached one.
            if (toCheck()) {
                if (!isChanged()) {
                    ToastDialog.showToast(this, R.string.text_person_44);
                } else {
                    toSubmit();
                    return true;
                }
            }
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Treats the selection as unchanged only when both strings have the same length and every
     * comma-separated token of the new one occurs in the old one; for example, old "a,b" and new
     * "b,a" both have length 3 and each token is found, so the result is false, while any length
     * difference returns true at once. A null cached value counts as "".
     */
    private boolean isChanged() {
        boolean changed = true;
        UserBaseInfo baseInfo = TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo();
        String new_feature = featureAdapter.getSelected();
        String old_feature = baseInfo.getFeature()==null?"":baseInfo.getFeature();
        if (new_feature.length() == old_feature.length()) {
            String[] news = new_feature.split(",");
            for (String new_s : news) {
                if (!old_feature.contains(new_s)) {
                    return changed;
                }
            }
            changed = false;
        }
        return changed;
    }

    private boolean toCheck() {
        boolean valid = true;
        if (!featureAdapter.isSelected()) {
            valid = false;
            ToastDialog.showToast(this, R.string.text_person_94);
        }
        return valid;
    }

    private void toSubmit() {
        ProgressMaker.showProgressDialog(this);
        // The presenter is created on the first submit and reused after that.
        if (featurePresenter == null)
            featurePresenter = new FeaturePresenter(this);
        featurePresenter.save(this, featureAdapter.getSelected());
    }

    @Override
    public void saveSuccess(String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, msg, R.string.text_person_45);
        Intent intent = getIntent();
        // Hands the launching intent back with RESULT_OK so the caller knows the feature was
        // saved.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void saveFailure(String error) {
        // The page stays open so the user can try again.
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, error);
    }

}
