/*
 * Full-screen pager over image paths passed in through newIntent, with an optional delete button
 * that removes the current page. shown maps pager positions to indexes in paths, and deleted
 * collects removed indexes in the order they were deleted. The adapter reads shown, and
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged after a change rebuilds all
 * pages. finish sets RESULT_OK with deletedArray whether the user tapped a picture, deleted the
 * last one or pressed back. onSaveInstanceState keeps deleted across recreation.
 */
package com.ixnolix.base.app.agent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolix.base.R;
import com.ixnolix.base.app.maker.ImageLoader;

import java.util.ArrayList;

/**
 * Shows pictures one per page, for ImagePickerAgent. In delete mode a delete button removes the
 * current one. It always finishes with RESULT_OK and the indexes (in the list it was given) of the
 * pictures deleted.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    private static final String EXTRA_PATHS = "extra_paths";
    private static final String EXTRA_CURRENT = "extra_current";
    private static final String EXTRA_DELETE = "extra_delete";
    private static final String EXTRA_CONFIRM = "extra_confirm";
    /**
     * Key for both the result extra and the saved-state array; ImagePickerAgent reads the result
     * under it.
     */
    public static final String EXTRA_DELETED = "extra_deleted";

    private String[] paths = null;
    // Index in paths of each page shown.
    private ArrayList<Integer> shown = new ArrayList<>();
    /**
     * Original indexes into paths, kept in the order deleted and not sorted; the receiver sorts
     * them.
     */
    private ArrayList<Integer> deleted = new ArrayList<>();

    private ViewPager mPreviewVp = null;
    private TextView mIndexTv = null;
    private PagerAdapter adapter = null;

    /**
     * current is the page to open on, delete shows the delete button, and confirm asks before each
     * delete.
     */
    public static Intent newIntent(Context context, String[] paths, int current, boolean delete, boolean confirm) {
        return new Intent(context, ImagePreviewActivity.class)
                .putExtra(EXTRA_PATHS, paths)
                .putExtra(EXTRA_CURRENT, current)
                .putExtra(EXTRA_DELETE, delete)
                .putExtra(EXTRA_CONFIRM, confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        paths = getIntent().getStringArrayExtra(EXTRA_PATHS);
        // Every path starts as a page, so shown begins as 0..n-1 and pager position equals path
        // index until something is deleted.
        for (int i = 0; i < paths.length; i++) {
            shown.add(i);
        }
        int current = getIntent().getIntExtra(EXTRA_CURRENT, 0);
        // On recreation, the saved indexes are removed from shown by value (Integer.valueOf, not
        // by position), and the pager restarts at the first page instead of the requested one.
        if (savedInstanceState != null) {
            for (int i : savedInstanceState.getIntArray(EXTRA_DELETED)) {
                deleted.add(i);
                shown.remove(Integer.valueOf(i));
            }
            current = 0;
        }

        mIndexTv = (TextView) findViewById(R.id.tv_image_preview_index);
        mPreviewVp = (ViewPager) findViewById(R.id.vp_image_preview);
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ImagePreviewActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Tapping a picture closes the preview, and the result still carries any
                // deletions.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // CommentInfo keeps an entry for a photo without an image; its page stays empty.
                String path = paths[shown.get(position)];
                if (path != null)
                    ImageLoader.displayImage(ImagePreviewActivity.this, path, iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so pages
            // after a deleted one show their shifted paths.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        mPreviewVp.setAdapter(adapter);
        mPreviewVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        // Position 0 is already the pager's default, and negative or out-of-range values are
        // ignored.
        if (current > 0 && current < shown.size()) {
            mPreviewVp.setCurrentItem(current, false);
        }
        // Covers a start at position 0, where no page selection event fires to fill in the index
        // text.
        showIndex();

        if (getIntent().getBooleanExtra(EXTRA_DELETE, false)) {
            View deleteTv = findViewById(R.id.tv_image_preview_delete);
            deleteTv.setVisibility(View.VISIBLE);
            deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra is read on each click; cancelling the dialog leaves the picture in
                    // place.
                    if (getIntent().getBooleanExtra(EXTRA_CONFIRM, false)) {
                        new AlertDialog.Builder(ImagePreviewActivity.this)
                                .setMessage(R.string.picker_delete_confirm)
                                .setNegativeButton(R.string.picker_cancel, null)
                                .setPositiveButton(R.string.picker_delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteCurrent();
                                    }
                                })
                                .show();
                    } else {
                        deleteCurrent();
                    }
                }
            });
        }
    }

    /**
     * Removes by position, because getCurrentItem is an int, and records the original index it
     * held. With paths A,B,C and B already gone, shown is [0,2]; deleting the second page removes
     * 2, and deleted becomes [1,2].
     */
    private void deleteCurrent() {
        deleted.add(shown.remove(mPreviewVp.getCurrentItem()));
        // Deleting the last remaining page finishes at once instead of leaving an empty pager.
        if (shown.isEmpty()) {
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        showIndex();
    }

    /**
     * Passes the 1-based position and the remaining count to picker_index; after one deletion from
     * four pictures on the second page, it gets 2 and 3.
     */
    private void showIndex() {
        mIndexTv.setText(getString(R.string.picker_index, mPreviewVp.getCurrentItem() + 1, shown.size()));
    }

    private int[] deletedArray() {
        int[] result = new int[deleted.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = deleted.get(i);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray(EXTRA_DELETED, deletedArray());
    }

    /**
     * Back, a tap on a picture and deleting the last page all go through here, so the result
     * always carries the deletions made so far.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DELETED, deletedArray()));
        super.finish();
    }
}
