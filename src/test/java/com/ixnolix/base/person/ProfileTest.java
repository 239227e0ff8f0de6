/*
 * Robolectric tests of the user's own profile: the "me" tab refreshed on resume, the first-login
 * fill-in form and the order of its checks, the edit screen's prompt before leaving, and its save.
 * They also cover the signature and feature pickers, adding and deleting album photos, and
 * locating to a city when the geocoder gives no province. Each test seeds or reads the server's
 * user record through basic(uid), drives the screens with PersonTestBase helpers such as open,
 * pick and type, then checks the server record and the "me" tab after returnResult hands back the
 * result. CityOnlyGeocoder is a Robolectric shadow that one test installs with @Config.
 */
package com.ixnolix.base.person;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.person.activity.AlbumAddActivity;
import com.ixnolix.base.person.adapter.AlbumAddAdapter;
import com.ixnolix.base.person.activity.AlbumWallActivity;
import com.ixnolix.base.person.activity.FeatureActivity;
import com.ixnolix.base.person.activity.HealthAuthActivity;
import com.ixnolix.base.person.activity.InfosEditActivity;
import com.ixnolix.base.person.activity.InfosFillInActivity;
import com.ixnolix.base.person.activity.SignatureActivity;
import com.ixnolix.cnlib.common.utils.service.LocationService;
import com.ixnolix.cnlib.common.utils.sys.LocationAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The own profile, filling it in, editing it, the signature, the features and the album. */
public class ProfileTest extends PersonTestBase {

    @Test
    public void ownProfileIsRefreshedOnEveryResume() throws Exception {
        signIn("100001");
        // The controller is kept so the test can pause and resume the same activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main, "tv_tab_person");
        waitFor(() -> screen(main).contains("阿杰"));
        assertTrue(screen(main).containsAll(Arrays.asList("深圳", "喜欢跑步和爬山，周末常去海边。", "阳光", "运动")));
        // 100001 is both a member and health-certified, so both icons show.
        assertEquals(View.VISIBLE, mine(main, R.id.icon_vip).getVisibility());
        assertEquals(View.VISIBLE, mine(main, R.id.icon_health_auth).getVisibility());

        basic("100001").put("name", "阿杰哥");
        basic("100001").put("about_me", "换了个签名");
        // Pausing and resuming makes the tab fetch the profile again, so the server's new name and
        // signature appear without reopening it.
        controller.pause().resume();
        waitFor(() -> screen(main).contains("阿杰哥"));
        assertTrue(screen(main).contains("换了个签名"));
    }

    @Test
    public void firstLoginFillsInTheProfileAndRoutesOn() throws Exception {
        // info_status 0 means the profile is not filled in, so launch stops at
        // InfosFillInActivity.
        JSONObject user = JSON.parseObject("{\"basic\":{\"uid\":\"100009\",\"phone\":\"13900000009\",\"money\":0},"
                + "\"status\":{\"info_status\":0,\"health_status\":0,\"auth_fees_status\":0}}");
        server.state().users.put("100009", user);
        signIn("100009");
        Activity fill = launch();
        assertTrue(fill instanceof InfosFillInActivity);

        // Each press of next reports the first missing field, in the order head picture, nickname,
        // birthday with city, then role; each toast is checked before that field is filled.
        tap(fill, "btn_next");
        assertEquals(fill.getString(R.string.text_person_13), toast());
        tap(fill, "iv_head");
        pick(fill);
        tapAgain(fill, "btn_next");
        assertEquals(fill.getString(R.string.text_person_14), toast());
        type(fill, "et_nickname", "新来的");
        tapAgain(fill, "btn_next");
        assertEquals(fill.getString(R.string.text_person_15), toast());
        tap(fill, "tv_birthday");
        wheel(0);
        tap(fill, "tv_city");
        wheel(0);
        tapAgain(fill, "btn_next");
        assertEquals(fill.getString(R.string.text_person_17), toast());
        tap(fill, "tv_role");
        // The role at wheel position 2 is what the server later stores as index "0.5".
        wheel(2);
        tapAgain(fill, "btn_next");

        // Saving moves on to certification with the skip button shown, the first-login route.
        Activity health = waitForNext(fill);
        assertTrue(health instanceof HealthAuthActivity);
        assertEquals(View.VISIBLE, view(health, "btn_jump").getVisibility());
        JSONObject basic = basic("100009");
        assertEquals("新来的", basic.getString("name"));
        assertEquals("0.5", basic.getString("index"));
        assertTrue(basic.getJSONObject("avatar").getJSONObject("img").getString("url").startsWith(server.url() + "files/"));
        // The server marks the profile as filled in, with info_status 1.
        assertEquals(1, user.getJSONObject("status").getIntValue("info_status"));
    }

    @Test
    public void editingAsksBeforeLeavingAndSavesTheBasicFields() throws Exception {
        signIn("100001");
        MainActivity main = personTab();
        tap(main, "btn_edit_info");
        InfosEditActivity edit = open(nextIntent());

        // Saving with nothing changed gives one toast, and an empty nickname gives another.
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals(edit.getString(R.string.text_person_44), toast());
        type(edit, "et_nickname", "");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals(edit.getString(R.string.text_person_14), toast());
        type(edit, "et_nickname", "阿杰");

        tap(edit, "tv_weight");
        wheel(0);
        String weight = ((TextView) view(edit, "tv_weight")).getText().toString();
        // The weight picked at wheel position 0 must differ from the stored 70kg, so there is an
        // unsaved change.
        assertTrue(weight.endsWith("kg") && !weight.equals("70kg"));
        // Back with an unsaved change asks first; right_btn saves, and the screen then finishes.
        edit.onBackPressed();
        assertTrue(dialogTexts().contains(edit.getString(R.string.text_person_12)));
        assertFalse(edit.isFinishing());
        tap(edit, "right_btn");
        waitFor(edit::isFinishing);

        // The number is taken from the label, so "65kg" would be compared as 65.
        assertEquals(Integer.parseInt(weight.replace("kg", "")), basic("100001").getIntValue("weight"));
        assertEquals("阿杰", basic("100001").getString("name"));
        returnResult(main, edit);
        // The tab's summary line reads "ID:" plus the uid, then body type, height and the new
        // weight joined by slashes.
        assertTrue(screen(main).contains("ID:100001\n健壮/178cm/" + weight));
    }

    @Test
    public void signatureAndAtMostThreeFeaturesAreSaved() throws Exception {
        signIn("100001");
        MainActivity main = personTab();
        tap(main, "btn_signatrue");
        SignatureActivity signature = open(nextIntent());
        // An empty signature is refused with a toast.
        type(signature, "et_signature", "");
        Shadows.shadowOf(signature).clickMenuItem(R.id.action_save);
        assertEquals(signature.getString(R.string.text_person_84), toast());
        type(signature, "et_signature", "想找人一起徒步");
        Shadows.shadowOf(signature).clickMenuItem(R.id.action_save);
        waitFor(signature::isFinishing);
        assertEquals("想找人一起徒步", basic("100001").getString("about_me"));
        returnResult(main, signature);
        assertTrue(screen(main).contains("想找人一起徒步"));

        tap(main, "btn_feature");
        FeatureActivity feature = open(nextIntent());
        // Every unchecked box is clicked, yet exactly three features are saved, still including
        // the two chosen before.
        for (CheckBox box : views(view(feature, "rv_list"), CheckBox.class)) {
            if (!box.isChecked()) box.performClick();
        }
        Shadows.shadowOf(feature).clickMenuItem(R.id.action_save);
        waitFor(feature::isFinishing);
        String saved = basic("100001").getString("feature");
        assertEquals(3, saved.split(",").length);
        assertTrue(saved.contains("阳光") && saved.contains("运动"));
        returnResult(main, feature);
        // The third saved feature appears on the tab once the result is returned.
        assertTrue(screen(main).contains(saved.split(",")[2]));
    }

    @Test
    public void albumPhotosAreAddedWithCaptionsAndDeletedFromTheWall() throws Exception {
        JSONArray photos = new JSONArray();
        // Six existing photos with param 1 to 6 and empty captions.
        for (int i = 1; i <= 6; i++) {
            photos.add(JSON.parseObject("{\"img\":{\"url\":\"" + server.url() + "files/p" + i + ".png\",\"param\":" + i + "},\"text\":\"\"}"));
        }
        basic("100001").put("photos", photos);
        signIn("100001");
        MainActivity main = personTab();

        tap(main, "ibtn_add");
        AlbumAddActivity add = open(nextIntent());
        Shadows.shadowOf(add).clickMenuItem(R.id.action_save);
        // Saving with no photo picked gives a toast.
        assertEquals(add.getString(R.string.text_person_81), toast());
        tap(add, "btn_add");
        pick(add);
        settle(600);
        // The caption goes into the row of the first picked photo.
        type(add, "et_content", "海边日落");
        // more photos scroll the first row away and its view shows another photo; its caption stays
        for (int i = 0; i < 8; i++) {
            tapAgain(add, "btn_add");
            pick(add);
            settle(600);
        }
        RecyclerView rows = (RecyclerView) view(add, "rv_list");
        // The caption is held in the adapter's data, not only in the row's view, so recycling the
        // view keeps it.
        assertEquals("海边日落", ((AlbumAddAdapter) rows.getAdapter()).getDatas().get(0).content);
        ((AlbumAddAdapter) rows.getAdapter()).setNewList(new ArrayList<>(((AlbumAddAdapter) rows.getAdapter()).getDatas().subList(0, 1)));
        // Only the first picked photo is kept, so the server gets one new photo at index 6, after
        // the six seeded.
        Shadows.shadowOf(add).clickMenuItem(R.id.action_save);
        waitFor(add::isFinishing);
        JSONObject added = basic("100001").getJSONArray("photos").getJSONObject(6);
        assertEquals("海边日落", added.getString("text"));
        returnResult(main, add);
        // The cached album holds 6 + 1 = 7 photos.
        assertEquals(7, TAgent.getIntance().getAccountCache().getUserInfo().getAlbums().size());

        RecyclerView album = (RecyclerView) mine(main, R.id.rv_album);
        // Album cells are 110dp tall, e.g. 220 px at density 2.
        assertEquals(Math.round(110 * app().getResources().getDisplayMetrics().density), album.getChildAt(0).getHeight());
        // The last visible cell shows the total 7 in tv_more, and clicking its image opens the
        // wall.
        View last = album.getChildAt(album.getChildCount() - 1);
        assertEquals("7", ((TextView) last.findViewById(R.id.tv_more)).getText().toString());
        last.findViewById(R.id.iv_img).performClick();
        AlbumWallActivity wall = open(nextIntent());
        RecyclerView.Adapter<?> wallPhotos = ((RecyclerView) view(wall, "rv_album")).getAdapter();
        int shown = wallPhotos.getItemCount();
        // Opens the second image and deletes it from the preview; the loop below checks that the
        // photo with param 2 is gone, leaving 6.
        views(view(wall, "rv_album"), ImageView.class).get(1).performClick();
        Activity preview = open(nextIntent());
        tap(preview, "tv_image_preview_delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // The preview is finished by hand and its result handed to the wall, which then shows one
        // photo fewer.
        preview.finish();
        returnResult(wall, preview);
        waitFor(() -> wallPhotos.getItemCount() == shown - 1);
        assertEquals(6, basic("100001").getJSONArray("photos").size());
        for (Object photo : basic("100001").getJSONArray("photos")) {
            assertTrue(((JSONObject) photo).getJSONObject("img").getIntValue("param") != 2);
        }
        wall.onBackPressed();
        // Leaving the wall reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wall).getResultCode());
    }

    /** A geocoder that finds the city of a place but not its province. */
    @Implements(Geocoder.class)
    public static class CityOnlyGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only the locality is set, so the address carries a city and no province.
            Address address = new Address(Locale.CHINA);
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CityOnlyGeocoder.class)
    public void aPlaceWithACityButNoProvinceIsLocatedToTheCity() throws Exception {
        signIn("100001");
        // A GPS fix set as the last known location; the shadow ignores the coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        ShadowLocationManager gps = Shadows.shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Creating the service starts the lookup, and the test expects "深圳市" to be stored as the
        // city "深圳".
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        try {
            waitFor(() -> "深圳".equals(LocationAgent.getIntance().getLoc_city()));
        } finally {
            // LocationAgent is a singleton, so the service is destroyed and its fields reset even
            // when the wait fails, keeping later tests unaffected.
            service.destroy();
            LocationAgent.getIntance().setLatitude(0);
            LocationAgent.getIntance().setLongitude(0);
            LocationAgent.getIntance().setLoc_city(null);
            LocationAgent.getIntance().setLoc_province(null);
        }
    }
}
