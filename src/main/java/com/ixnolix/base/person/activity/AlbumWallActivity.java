/*
 * Shows a user's album photos in a three-column grid and, for the user's own album, lets photos be
 * deleted from the preview. actionStartForself takes the name and albums from the account cache
 * and starts for a result. actionStartForOthers takes the values it is given and starts without a
 * result. Tapping a photo opens a delete-capable preview for self and a view-only preview
 * otherwise. Removed photos become a comma-joined id list sent to AlbumWallPresenter, and on
 * success the list reloads from the account cache and the back press reports RESULT_OK.
 */
package com.ixnolix.base.person.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.lzy.imagepicker.bean.ImageItem;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.person.adapter.PersonAlbumAdapter2;
import com.ixnolix.base.person.api.presenter.AlbumWallPresenter;
import com.ixnolix.base.person.api.views.IAlbumWallView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.support.ScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class AlbumWallActivity
        extends BaseImagesActivity
        implements IAlbumWallView {

    private RecyclerView mAlbumRv = null;
    private PersonAlbumAdapter2 albumAdapter = null;
    private AlbumWallPresenter wallPresenter = null;

    private static final String EXTRAS_KEY_NAME = "EXTRAS_KEY_NAME";
    private static final String EXTRAS_KEY_ALBUMS = "EXTRAS_KEY_ALBUMS";
    private static final String EXTRAS_KEY_IS_SELF = "EXTRAS_KEY_IS_SELF";

    /**
     * The result goes back to the fragment under REQUEST_CODE_ALBUM_WALL.
     */
    public static void actionStartForself(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), AlbumWallActivity.class);
        intent.putExtra(EXTRAS_KEY_NAME, TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getName());
        intent.putExtra(EXTRAS_KEY_ALBUMS, TAgent.getIntance().getAccountCache().getUserInfo().getAlbums());
        intent.putExtra(EXTRAS_KEY_IS_SELF, true);
        fragment.startActivityForResult(intent, RequstCodeConfig.REQUEST_CODE_ALBUM_WALL);
    }

    /**
     * No result is requested, and is_self is false, so this album is view-only.
     */
    public static void actionStartForOthers(Activity activity, String name, ArrayList<ImageItem> albums) {
        Intent intent = new Intent(activity, AlbumWallActivity.class);
        intent.putExtra(EXTRAS_KEY_NAME, name);
        intent.putExtra(EXTRAS_KEY_ALBUMS, albums);
        intent.putExtra(EXTRAS_KEY_IS_SELF, false);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall);

        super.initToolbar(0, true);
        // getExtras() must be non-null; both starters put extras, so they satisfy this.
        is_self = getIntent().getExtras().getBoolean(EXTRAS_KEY_IS_SELF, false);
        setTitle(StringUtil.format(this, R.string.text_person_83,
                getIntent().getExtras().getString(EXTRAS_KEY_NAME)));

        initViews();
        // The serialized albums extra is cast to ArrayList<ImageItem> before the adapter gets it.
        albumAdapter.setNewList((ArrayList<ImageItem>) getIntent().getExtras().getSerializable(EXTRAS_KEY_ALBUMS));
    }

    @Override
    protected boolean setRequstPermissions() {
        return true;
    }

    private boolean isDelete = false;
    private boolean is_self = false;

    @Override
    public void onBackPressed() {
        // isDelete becomes true only in deletePhotoSuccess. Without a deletion, no result is set
        // before finishing.
        if (isDelete) {
            Intent intent = getIntent();
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    private void initViews() {
        mAlbumRv = findView(R.id.rv_album);
        mAlbumRv.setLayoutManager(new ScrollGridLayoutManager(this, 3));
        albumAdapter = new PersonAlbumAdapter2(RequstCodeConfig.REQUEST_CODE_PREVIEW_ALBUM_WALL_ACTIVITY);
        albumAdapter.setListener(new PersonAlbumAdapter2.OnChildClickListener() {
            @Override
            public void onPreviewClick(int requestCode, int current, ArrayList<ImageItem> list) {
                if (is_self)
                    getImagePickerAgent().previewForDelete(requestCode, current, list, true);
                else
                    getImagePickerAgent().previewOnly(requestCode, current, list);
            }
        });
        mAlbumRv.setAdapter(albumAdapter);
    }

    @Override
    protected void onPreviewImageSuccess(int requestCode, List<ImageItem> resultList) {
        // The delete runs only for this screen's own request code, only on one's own album, and
        // only when the preview returned fewer photos than are shown.
        if (requestCode == RequstCodeConfig.REQUEST_CODE_PREVIEW_ALBUM_WALL_ACTIVITY
                && is_self
                && resultList.size() < albumAdapter.getDatas().size()) {
            // ids starts as null so the first id gets no leading comma. If photos with photoId 7
            // and 9 were dropped, the result is "7,9".
            String ids = null;
            for (ImageItem item : albumAdapter.getDatas()) {
                if (!resultList.contains(item)) {
                    if (ids == null) {
                        ids = "";
                    } else {
                        ids += ",";
                    }
                    ids += item.photoId;
                }
            }
            ProgressMaker.showProgressDialog(this);
            if (wallPresenter == null)
                wallPresenter = new AlbumWallPresenter(this);
            // Both the remaining list and the removed ids go to the presenter.
            wallPresenter.detelePhoto(this, (ArrayList<ImageItem>) resultList, ids);
        }
    }

    @Override
    public void deletePhotoSuccess(String msg) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, msg, R.string.text_person_82);
        isDelete = true;
        // The grid is refilled from the account cache rather than from the preview result.
        albumAdapter.setNewList(TAgent.getIntance().getAccountCache().getUserInfo().getAlbums());
    }

    @Override
    public void deletePhotoFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, error);
    }
}
