/*
 * Exercises picture uploading end to end: BaseUploadPresenter is driven directly with mixes of
 * local files and http(s) links, and then through the album-add and trend-publish screens. On
 * those screens a picked picture goes from the picker result to the upload server and into the
 * saved record. The presenter's two callbacks record the outcome in the uploaded and failed
 * fields, which the tests poll with waitFor and then check that only one of them was set. Stored
 * files are fetched back over HTTP to check the format and size the server kept.
 */
package com.ixnolix.base.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.ImagePreviewActivity;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.presenter.BaseUploadPresenter;
import com.ixnolix.base.comment.activity.CommentPublishActivity;
import com.ixnolix.base.person.activity.AlbumAddActivity;
import com.ixnolix.base.person.activity.AlbumWallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Pictures through BaseUploadPresenter (compress, then the upload server) and through a screen that picks one.
 */
public class UploadTest extends AppTestBase {

    /**
     * The array handed to uploadSuccess; the first test checks that it is the caller's own array,
     * with local paths replaced by server URLs.
     */
    private String[] uploaded;
    private String failed;

    /**
     * JUnit builds a new test object for each test method, so each test gets its own presenter and
     * both result fields start null.
     */
    private final BaseUploadPresenter presenter = new BaseUploadPresenter() {
        @Override
        protected void uploadFailure(String errorMsg) {
            failed = errorMsg;
        }

        @Override
        protected void uploadSuccess(Context ctx, String[] result) {
            uploaded = result;
        }
    };

    /**
     * Reads the whole body in 8 KiB chunks until read returns -1, failing the test unless the
     * status is 200.
     */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Grants camera and storage permissions at sign-in, so a picker screen opened afterwards finds
     * them already held.
     */
    @Override
    protected void signIn(String uid) {
        super.signIn(uid);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The cell of the list holding a view with the given id, by its order among such cells. */
    private static View cell(RecyclerView list, int id, int index) {
        // Looks only at attached child views, so a cell outside the current layout is not found;
        // index counts down across the cells that contain the id, e.g. index 1 returns the second
        // such cell.
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = list.getChildAt(i).findViewById(id);
            if (found != null && index-- == 0) return found;
        }
        throw new AssertionError("no cell");
    }

    /** Taps add and answers the system picker with the given files. */
    private void add(Activity activity, RecyclerView list, File... files) throws Exception {
        Thread.sleep(600); // taps on add further apart than its 500 ms throttle
        cell(list, R.id.ibtn_add, 0).performClick();
        pick(activity, files);
        settle(600);
    }

    @Test
    public void localPicturesAreCompressedAndUploadedInPlaceAndLinksPassThrough() throws Exception {
        // 2000x1000 is over the 1280 limit and should come back as 1280x640, keeping the 2:1
        // ratio; 40x30 is under it and should keep its size.
        File big = picture("big.png", 2000, 1000);
        File small = picture("small.png", 40, 30);
        String link = "https://elsewhere.example/p.png";
        String[] paths = {big.getPath(), link, small.getPath()};

        presenter.uploadImages(app(), paths);
        waitFor(() -> uploaded != null || failed != null);

        assertNull(failed);
        // Same array instance, with entries replaced in place; the link at index 1 is left as it
        // was.
        assertSame(paths, uploaded);
        assertEquals(link, uploaded[1]);
        assertTrue(uploaded[0], uploaded[0].startsWith(server.url() + "files/"));
        assertTrue(uploaded[2], uploaded[2].startsWith(server.url() + "files/"));
        // The two uploads must be stored under different URLs.
        assertNotEquals(uploaded[0], uploaded[2]);
        // the server holds the compressed copies (JPEG, at most 1280 on the longer side); the pictures stay
        int[][] sizes = {{1280, 640}, null, {40, 30}};
        for (int i : new int[]{0, 2}) {
            byte[] data = fetch(uploaded[i]);
            // 0xFF 0xD8 begins every JPEG stream, so the server holds re-encoded JPEGs even though
            // PNG files were sent.
            assertEquals((byte) 0xFF, data[0]);
            assertEquals((byte) 0xD8, data[1]);
            Bitmap served = BitmapFactory.decodeByteArray(data, 0, data.length);
            assertEquals(sizes[i][0], served.getWidth());
            assertEquals(sizes[i][1], served.getHeight());
        }
        // Compression works on copies; the source files must still be on disk.
        assertTrue(big.exists() && small.exists());
    }

    @Test
    public void onlyLinksAreHandedBackAtOnceWithoutAnUpload() {
        String[] paths = {"http://a.example/1.png", "https://b.example/2.jpg"};
        // Checked right after the call with no waitFor, so an all-link input must be answered
        // synchronously on the calling thread.
        presenter.uploadImages(app(), paths);
        // no request: the answer is there before any network answer could arrive
        assertSame(paths, uploaded);
        assertArrayEquals(new String[]{"http://a.example/1.png", "https://b.example/2.jpg"}, uploaded);
    }

    @Test
    public void anUnreachableUploadServerReachesTheFailureCallback() throws Exception {
        File picture = picture("p.png", 40, 30);
        // Takes the port from a URL ending in ":port/", e.g. one ending in ":8080/" gives 8080, so
        // the server can be started again on the same address.
        int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/$", "$1"));
        server.stop();
        try {
            presenter.uploadImages(app(), picture.getPath());
            waitFor(() -> uploaded != null || failed != null);
        } finally {
            // Restarted in finally, so the server is back on its old port even when the wait
            // fails.
            server.start(port);
        }
        assertNull(uploaded);
        // The refused connection reaches uploadFailure as the app's network-error message, and no
        // success is reported.
        assertEquals("网络连接失败，请检查网络设置", failed);
    }

    @Test
    public void aPicturePickedForTheAlbumEndsOnTheServerAndShowsFromItsUrl() throws Exception {
        String uid = "100002";
        signIn(uid);
        File picture = picture("camera.png", 40, 30);
        // the gallery answers with a content Uri of its own
        Uri uri = Uri.parse("content://media/external/images/media/77");
        // The content resolver serves the picture file for this Uri, so the screen can reach the
        // picture only by opening the Uri, not through a file path.
        Shadows.shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(picture);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });

        Activity activity = Robolectric.buildActivity(AlbumAddActivity.class).setup().get();
        RecyclerView list = (RecyclerView) view(activity, "rv_list");
        // Two rounds pick the same Uri; each tap must open a chooser wrapping ACTION_GET_CONTENT,
        // and the picked Uri is fed back as the result data.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(600); // taps on add further apart than its 500 ms throttle
            cell(list, R.id.btn_add, 0).performClick();
            ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
            assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
            settle(600);
        }
        // the second pick of the same picture is left out
        assertEquals(app().getString(R.string.text_person_75_1), toast());
        assertEquals(2, list.getAdapter().getItemCount());

        // Saving uploads the picture and then finishes the screen; waitFor is needed because
        // finishing follows the network round trip.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_save);
        waitFor(activity::isFinishing);
        assertEquals(app().getString(R.string.text_person_45), toast());

        // The newest photo is the last entry of the user's photos on the server, and the signed-in
        // account cache must hold the same URL at the same index.
        JSONArray photos = server.state().users.get(uid).getJSONObject("basic").getJSONArray("photos");
        String url = photos.getJSONObject(photos.size() - 1).getJSONObject("img").getString("url");
        assertTrue(url, url.startsWith(server.url() + "files/"));
        assertEquals(url, TAgent.getIntance().getAccountCache().getUserInfo().getAlbums().get(photos.size() - 1).path);

        // the album wall shows it, loaded from the stand-in
        AlbumWallActivity.actionStartForOthers(activity, "TA", TAgent.getIntance().getAccountCache().getUserInfo().getAlbums());
        Activity wall = nextActivity();
        RecyclerView album = (RecyclerView) view(wall, "rv_album");
        // Waits until the wall has one child per photo and the last cell's image view has a
        // drawable, meaning the picture was loaded from its server URL.
        waitFor(() -> album.getChildCount() == photos.size()
                && ((ImageView) album.getChildAt(photos.size() - 1).findViewById(R.id.iv_img)).getDrawable() != null);
        assertNotNull(((ImageView) album.getChildAt(photos.size() - 1).findViewById(R.id.iv_img)).getDrawable());
    }

    @Test
    public void picturesOfATrendArePickedSortedOutInPreviewAndPublishedInOrder() throws Exception {
        signIn("100003");
        // Three distinct sizes, 40x30, 30x40 and 50x50, so each served file can be matched back to
        // its source.
        File a = picture("a.png", 40, 30), b = picture("b.png", 30, 40), c = picture("c.png", 50, 50);
        Activity publish = Robolectric.buildActivity(CommentPublishActivity.class).setup().get();
        RecyclerView list = (RecyclerView) view(publish, "rv_list");

        add(publish, list, a, b, c);
        // Three pictures give four items, so the list holds one item besides the pictures; after
        // the delete below it holds three items for two pictures.
        assertEquals(4, list.getAdapter().getItemCount());
        // the same picture again is left out
        add(publish, list, b);
        assertEquals(app().getString(R.string.text_person_75_1), toast());
        assertEquals(4, list.getAdapter().getItemCount());

        // the second picture is deleted in the preview
        cell(list, R.id.iv_image, 1).performClick();
        // Clicking the second image cell starts the preview for a result; the preview is built
        // from that very intent, so it opens on picture 2 of 3.
        ShadowActivity.IntentForResult shown = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shown.intent).setup().get();
        assertEquals("2/3", ((TextView) view(preview, "tv_image_preview_index")).getText().toString());
        tap(preview, "tv_image_preview_delete");
        preview.finish(); // back (a preview started by a screen is not its task's root)
        // Hands the preview's result back to the publish screen, which then drops the deleted
        // picture from its list.
        returnResult(publish, preview);
        assertEquals(3, list.getAdapter().getItemCount());

        Shadows.shadowOf(publish).clickMenuItem(R.id.action_publish);
        waitFor(publish::isFinishing);
        JSONObject trend = server.state().trends.get(server.state().trends.size() - 1);
        assertEquals("100003", trend.getString("uid"));
        JSONArray images = trend.getJSONArray("image");
        // b was deleted, so only a (40x30) and c (50x50) are published, in their original order,
        // as the sizes array expects.
        assertEquals(2, images.size());
        int[][] sizes = {{40, 30}, {50, 50}};
        for (int i = 0; i < 2; i++) {
            byte[] data = fetch(images.getJSONObject(i).getJSONObject("img").getString("url"));
            Bitmap served = BitmapFactory.decodeByteArray(data, 0, data.length);
            assertEquals(sizes[i][0], served.getWidth());
            assertEquals(sizes[i][1], served.getHeight());
        }
    }
}
