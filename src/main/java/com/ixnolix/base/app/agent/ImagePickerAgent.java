/*
 * Starts the system picture picker, or ImagePreviewActivity, for a host activity or fragment, and
 * turns the results into ImageItem lists for a callback. pick builds the picker Intent and always
 * uses the fixed PHOTO_REQEUST_CODE_CHOOSE code. The preview methods remember the caller's request
 * code and list instead. The host must forward its onActivityResult here. There, picked content is
 * copied into local files and reported as success or failure, or the previewed list is rebuilt
 * without the deleted indexes and reported. Only one preview is tracked at a time, because
 * starting a new preview replaces the remembered list.
 */
package com.ixnolix.base.app.agent;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks pictures through the system's picker and shows them in ImagePreviewActivity. Results come
 * back through onActivityResult, which the host forwards, and reach the OnHanlderResultCallback.
 */
public class ImagePickerAgent {

    private Activity activity = null;
    private OnHanlderResultCallback callback = null;
    private boolean imagePicker = false;
    @StringRes
    private int title = 0;
    /**
     * Upper bound on the pictures reported for the current pick; onPicked drops any URIs beyond
     * it.
     */
    private int max = 1;

    // The list of the preview in progress; its items are handed back, minus the deleted ones.
    private int previewRequestCode = 0;
    private ArrayList<ImageItem> previewList = null;

    public ImagePickerAgent(Activity activity) {
        this.activity = activity;
    }

    /**
     * true opens the gallery directly (used for avatars), false the system's document picker.
     */
    public ImagePickerAgent setImagePicker(boolean imagePicker) {
        this.imagePicker = imagePicker;
        return this;
    }

    /**
     * The prompt shown over the choice of picking apps.
     */
    public ImagePickerAgent setTitle(@StringRes int title) {
        this.title = title;
        return this;
    }

    public ImagePickerAgent setCallback(OnHanlderResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public void showSingleDialog() {
        pick(1);
    }

    public void showMultiDialog(int max) {
        pick(max);
    }

    /**
     * ACTION_PICK on the media store goes straight to a gallery, while ACTION_GET_CONTENT with an
     * openable image type lets any document provider answer.
     */
    private void pick(int max) {
        this.max = max;
        Intent intent;
        if (imagePicker) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        // Multiple selection is only requested when max exceeds one; the picker may still return
        // more than max, which onPicked trims.
        if (max > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // 0 means no title was set, so the intent is sent unwrapped and no chooser prompt is
        // added.
        if (title != 0) {
            intent = Intent.createChooser(intent, activity.getString(title));
        }
        // The result always returns to the activity's onActivityResult, even when a fragment
        // triggered the pick.
        activity.startActivityForResult(intent, RequstCodeConfig.PHOTO_REQEUST_CODE_CHOOSE);
    }

    public void previewOnly(int requestCode, int current, ArrayList<ImageItem> list) {
        activity.startActivityForResult(previewIntent(requestCode, current, list, false, false), requestCode);
    }

    public void previewOnly(Fragment fragment, int requestCode, int current, ArrayList<ImageItem> list) {
        fragment.startActivityForResult(previewIntent(requestCode, current, list, false, false), requestCode);
    }

    public void previewForDelete(int requestCode, int current, ArrayList<ImageItem> list) {
        previewForDelete(requestCode, current, list, false);
    }

    /**
     * @param confirm ask before each delete
     */
    public void previewForDelete(int requestCode, int current, ArrayList<ImageItem> list, boolean confirm) {
        activity.startActivityForResult(previewIntent(requestCode, current, list, true, confirm), requestCode);
    }

    public void previewForDelete(Fragment fragment, int requestCode, int current, ArrayList<ImageItem> list,
                                 boolean confirm) {
        fragment.startActivityForResult(previewIntent(requestCode, current, list, true, confirm), requestCode);
    }

    /**
     * Records the request code and list before starting, so that onActivityResult can match the
     * result and map deleted indexes back onto this exact list; an empty list gives an empty paths
     * array.
     */
    private Intent previewIntent(int requestCode, int current, ArrayList<ImageItem> list, boolean delete,
                                 boolean confirm) {
        previewRequestCode = requestCode;
        previewList = list;
        String[] paths = new String[list.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = list.get(i).path;
        }
        return ImagePreviewActivity.newIntent(activity, paths, current, delete, confirm);
    }

    /**
     * Picker results are ignored unless they come back with RESULT_OK and data. A preview result
     * is reported even when cancelled or returned without data, and then the list is unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequstCodeConfig.PHOTO_REQEUST_CODE_CHOOSE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                onPicked(requestCode, data);
            }
        } else if (previewList != null && requestCode == previewRequestCode) {
            // Copies the list before clearing previewList, so the caller's list is not modified
            // here and a second result with the same code is ignored.
            ArrayList<ImageItem> result = new ArrayList<>(previewList);
            previewList = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                int[] deleted = data.getIntArrayExtra(ImagePreviewActivity.EXTRA_DELETED);
                if (deleted != null) {
                    // deleted[i] is an int, so remove(int) removes by position. Going from highest
                    // to lowest keeps earlier removals from shifting later ones: deleted [0,2] on
                    // A,B,C removes index 2 (C), then index 0 (A), leaving [B].
                    Arrays.sort(deleted);
                    for (int i = deleted.length - 1; i >= 0; i--) {
                        result.remove(deleted[i]);
                    }
                }
            }
            if (callback != null) {
                callback.onPreviewResult(requestCode, result);
            }
        }
    }

    /**
     * A multi-select result arrives as ClipData, and a single pick sets only getData. If neither
     * is present, the list is empty and the success callback still runs, with no items.
     */
    private void onPicked(int requestCode, Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Trims to max in picker order: with max 3 and 5 URIs, the first 3 are kept.
        if (uris.size() > max) {
            uris = uris.subList(0, max);
        }

        ArrayList<ImageItem> result = new ArrayList<>();
        // One unreadable URI aborts the whole pick: the failure callback gets a localized message
        // and no partial list is reported.
        try {
            for (Uri uri : uris) {
                ImageItem item = new ImageItem();
                item.path = toPath(uri);
                result.add(item);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, activity.getString(R.string.picker_read_failure));
            }
            return;
        }
        if (callback != null) {
            callback.onHanlderSuccess(requestCode, result);
        }
    }

    /**
     * A file Uri gives its path. Other content is copied into the cache dir, to a file named after
     * the Uri, so picking the same picture twice gives the same path.
     */
    private String toPath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(activity.getCacheDir(), "picked");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The name comes from the hex hashCode of the Uri string, so a repeat pick of the same Uri
        // overwrites the earlier copy.
        File file = new File(dir, "pick_" + Integer.toHexString(uri.toString().hashCode()) + ".jpg");
        // openInputStream throws FileNotFoundException, an IOException, for content that cannot be
        // opened; it propagates to onPicked like the null case.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * onHanlderSuccess and onHanlderFailure answer a pick, with PHOTO_REQEUST_CODE_CHOOSE as
     * requestCode; onPreviewResult answers a preview, with the request code its caller chose.
     */
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<ImageItem> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);

        void onPreviewResult(int requestCode, List<ImageItem> resultList);
    }
}
