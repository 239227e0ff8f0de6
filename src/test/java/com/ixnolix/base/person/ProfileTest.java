package com.ixnolix.base.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.person.activity.AlbumAddActivity;
import com.ixnolix.base.person.activity.AlbumWallActivity;
import com.ixnolix.base.person.activity.FeatureActivity;
import com.ixnolix.base.person.activity.HealthAuthActivity;
import com.ixnolix.base.person.activity.InfosEditActivity;
import com.ixnolix.base.person.activity.InfosFillInActivity;
import com.ixnolix.base.person.activity.SignatureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Step 7: the own profile, filling it in, editing it, the signature, the features and the album. */
public class ProfileTest extends PersonTestBase {

    @Test
    public void ownProfileIsRefreshedOnEveryResume() throws Exception {
        signIn("100001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        view(main, "tv_tab_person").performClick();
        waitFor(() -> screen(main).contains("阿杰"));
        List<String> shown = screen(main);
        assertTrue(shown.contains("深圳"));
        assertTrue(shown.contains("喜欢跑步和爬山，周末常去海边。"));
        assertTrue(shown.contains("阳光") && shown.contains("运动"));
        assertEquals(View.VISIBLE, mine(main, R.id.icon_vip).getVisibility());
        assertEquals(View.VISIBLE, mine(main, R.id.icon_health_auth).getVisibility());

        basic("100001").put("name", "阿杰哥");
        basic("100001").put("about_me", "换了个签名");
        controller.pause().resume();
        waitFor(() -> screen(main).contains("阿杰哥"));
        assertTrue(screen(main).contains("换了个签名"));
    }

    @Test
    public void firstLoginFillsInTheProfileAndRoutesOn() throws Exception {
        JSONObject user = JSON.parseObject("{\"basic\":{\"uid\":\"100009\",\"phone\":\"13900000009\",\"money\":0},"
                + "\"status\":{\"info_status\":0,\"health_status\":0,\"auth_fees_status\":0}}");
        server.state().users.put("100009", user);
        signIn("100009");
        Activity fill = launch();
        assertTrue(fill instanceof InfosFillInActivity);

        view(fill, "btn_next").performClick();
        assertEquals(fill.getString(R.string.text_person_13), toast());
        view(fill, "iv_head").performClick();
        pick(fill);
        Thread.sleep(600);
        view(fill, "btn_next").performClick();
        assertEquals(fill.getString(R.string.text_person_14), toast());
        ((EditText) view(fill, "et_nickname")).setText("新来的");
        Thread.sleep(600);
        view(fill, "btn_next").performClick();
        assertEquals(fill.getString(R.string.text_person_15), toast());
        view(fill, "tv_birthday").performClick();
        wheel(0);
        view(fill, "tv_city").performClick();
        wheel(0);
        Thread.sleep(600);
        view(fill, "btn_next").performClick();
        assertEquals(fill.getString(R.string.text_person_17), toast());
        view(fill, "tv_role").performClick();
        wheel(2);
        Thread.sleep(600);
        view(fill, "btn_next").performClick();

        Activity health = waitForNext(fill);
        assertTrue(health instanceof HealthAuthActivity);
        assertEquals(View.VISIBLE, view(health, "btn_jump").getVisibility());
        JSONObject basic = basic("100009");
        assertEquals("新来的", basic.getString("name"));
        assertEquals("北京", basic.getString("abode"));
        assertEquals("0.5", basic.getString("index"));
        assertTrue(basic.getString("birthday").matches("\\d{4}-1-1"));
        assertTrue(basic.getJSONObject("avatar").getJSONObject("img").getString("url").startsWith(server.url() + "files/"));
        assertEquals(1, user.getJSONObject("status").getIntValue("info_status"));
    }

    @Test
    public void editingAsksBeforeLeavingAndSavesTheBasicFields() throws Exception {
        signIn("100001");
        MainActivity main = personTab();
        view(main, "btn_edit_info").performClick();
        Intent started = nextIntent();
        InfosEditActivity edit = open(started);

        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals(edit.getString(R.string.text_person_44), toast());
        ((EditText) view(edit, "et_nickname")).setText("");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals(edit.getString(R.string.text_person_14), toast());
        ((EditText) view(edit, "et_nickname")).setText("阿杰");

        view(edit, "tv_weight").performClick();
        wheel(0);
        String weight = ((TextView) view(edit, "tv_weight")).getText().toString();
        assertTrue(weight.endsWith("kg") && !weight.equals("70kg"));
        edit.onBackPressed();
        assertTrue(dialogTexts().contains(edit.getString(R.string.text_person_12)));
        assertFalse(edit.isFinishing());
        view(edit, "right_btn").performClick();
        waitFor(edit::isFinishing);

        assertEquals(Integer.parseInt(weight.replace("kg", "")), basic("100001").getIntValue("weight"));
        assertEquals("阿杰", basic("100001").getString("name"));
        returnResult(main, started, edit);
        assertTrue(screen(main).contains("ID:100001\n健壮/178cm/" + weight));
    }

    @Test
    public void signatureAndAtMostThreeFeaturesAreSaved() throws Exception {
        signIn("100001");
        MainActivity main = personTab();
        view(main, "btn_signatrue").performClick();
        Intent started = nextIntent();
        SignatureActivity signature = open(started);
        ((EditText) view(signature, "et_signature")).setText("");
        Shadows.shadowOf(signature).clickMenuItem(R.id.action_save);
        assertEquals(signature.getString(R.string.text_person_84), toast());
        ((EditText) view(signature, "et_signature")).setText("想找人一起徒步");
        Shadows.shadowOf(signature).clickMenuItem(R.id.action_save);
        waitFor(signature::isFinishing);
        assertEquals("想找人一起徒步", basic("100001").getString("about_me"));
        returnResult(main, started, signature);
        assertTrue(screen(main).contains("想找人一起徒步"));

        view(main, "btn_feature").performClick();
        started = nextIntent();
        FeatureActivity feature = open(started);
        List<CheckBox> boxes = new ArrayList<>();
        collect(view(feature, "rv_list"), CheckBox.class, boxes);
        for (CheckBox box : boxes) {
            if (!box.isChecked()) box.performClick();
        }
        int checked = 0;
        for (CheckBox box : boxes) checked += box.isChecked() ? 1 : 0;
        assertEquals(3, checked);
        Shadows.shadowOf(feature).clickMenuItem(R.id.action_save);
        waitFor(feature::isFinishing);
        String saved = basic("100001").getString("feature");
        assertEquals(3, saved.split(",").length);
        assertTrue(saved.contains("阳光") && saved.contains("运动"));
        returnResult(main, started, feature);
        assertTrue(screen(main).contains(saved.split(",")[2]));
    }

    @Test
    public void albumPhotosAreAddedWithCaptionsAndDeletedFromTheWall() throws Exception {
        JSONArray photos = new JSONArray();
        for (int i = 1; i <= 6; i++) {
            photos.add(JSON.parseObject("{\"img\":{\"url\":\"" + server.url() + "files/p" + i + ".png\",\"param\":" + i + "},\"text\":\"\"}"));
        }
        basic("100001").put("photos", photos);
        signIn("100001");
        MainActivity main = personTab();

        view(main, "ibtn_add").performClick();
        Intent started = nextIntent();
        AlbumAddActivity add = open(started);
        Shadows.shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.text_person_81), toast());
        view(add, "btn_add").performClick();
        pick(add);
        settle(600);
        ((EditText) view(add, "et_content")).setText("海边日落");
        Shadows.shadowOf(add).clickMenuItem(R.id.action_save);
        waitFor(add::isFinishing);
        JSONObject added = basic("100001").getJSONArray("photos").getJSONObject(6);
        assertEquals("海边日落", added.getString("text"));
        assertTrue(added.getJSONObject("img").getString("url").startsWith(server.url() + "files/"));
        returnResult(main, started, add);
        assertEquals(7, TAgent.getIntance().getAccountCache().getUserInfo().getAlbums().size());

        RecyclerView album = (RecyclerView) mine(main, R.id.rv_album);
        View last = album.getChildAt(album.getChildCount() - 1);
        assertEquals("7", ((TextView) last.findViewById(R.id.tv_more)).getText().toString());
        last.findViewById(R.id.iv_img).performClick();
        started = nextIntent();
        AlbumWallActivity wall = open(started);
        List<ImageView> cells = new ArrayList<>();
        collect(view(wall, "rv_album"), ImageView.class, cells);
        cells.get(1).performClick();
        Intent previewIntent = nextIntent();
        Activity preview = open(previewIntent);
        view(preview, "tv_image_preview_delete").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        preview.finish();
        returnResult(wall, previewIntent, preview);
        waitFor(() -> basic("100001").getJSONArray("photos").size() == 6);
        for (Object photo : basic("100001").getJSONArray("photos")) {
            assertTrue(((JSONObject) photo).getJSONObject("img").getIntValue("param") != 2);
        }
        waitFor(() -> TAgent.getIntance().getAccountCache().getUserInfo().getAlbums().size() == 6);
        wall.onBackPressed();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wall).getResultCode());
    }
}
