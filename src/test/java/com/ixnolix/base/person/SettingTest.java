/*
 * Drives the person-area screens end to end under Robolectric against a test server whose state
 * each test seeds and then inspects: the likes and visitors lists, the settings screen (push
 * switch, cache clearing, update check, about page, sign-out), the blacklist, the report and
 * feedback forms, and the copy link of an in-app web page. Inherited helpers tap a view, then open
 * the activity from the intent that tap fired, so the steps must run in the order written.
 * Assertions check both what the screen shows and what reached the server state.
 */
package com.ixnolix.base.person;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.framework.activity.JsWebActivity;
import com.ixnolix.base.app.framework.activity.WebActivity;
import com.ixnolix.base.login.activity.LauncherActivity;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.person.activity.BlacksActivity;
import com.ixnolix.base.person.activity.GrievancesActivity;
import com.ixnolix.base.person.activity.LikeActivity;
import com.ixnolix.base.person.activity.SettingActivity;
import com.ixnolix.base.person.activity.VisitorsActivity;
import com.ixnolix.base.person.fragment.LikeMeFragment;
import com.ixnolix.ease.chat.EaseMobAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Likes, visitors, settings, the blacklist, reports and feedback, the copy link. */
public class SettingTest extends PersonTestBase {

    @Test
    public void likesShowWhoLikedMeAndWhomILiked() throws Exception {
        // The index is appended to the string "2000", not added, so the ids run 20001 through
        // 200010; all ten are still distinct.
        for (int i = 1; i <= 10; i++) {
            newUser("100004", "2000" + i);
            // Likes are stored as "liker>liked" strings.
            server.state().likes.add("2000" + i + ">100001");
        }
        server.state().likes.add("100002>100001");
        server.state().likes.add("100001>100003");
        MainActivity main = main("100001");
        tap(main, "fl_likes");
        Activity likes = open(nextIntent());
        assertTrue(likes instanceof LikeActivity);
        waitFor(() -> screen(likes).contains("小林"));
        // The name checked at the end belongs to the second tab and must not show until that tab
        // is selected.
        assertFalse(screen(likes).contains("大伟"));
        LikeMeFragment likeMe = fragment((LikeActivity) likes, LikeMeFragment.class);
        // Calls the load-more callback directly with a null argument; ten seeded likers plus
        // 100002 give the eleven rows waited for next.
        likeMe.onLoadMore(null);
        RecyclerView rows = list(likeMe);
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
        failedRefreshThenLoadMore(likeMe, "100001");
        ((ViewPager) view(likes, "container")).setCurrentItem(1);
        waitFor(() -> screen(likes).contains("大伟"));
    }

    @Test
    public void visitorsAreListed() throws Exception {
        // One visit record with uid, to_uid and a current timestamp is enough for the visitor's
        // name to be listed.
        JSONObject visit = new JSONObject();
        visit.put("uid", "100005");
        visit.put("to_uid", "100001");
        visit.put("time", System.currentTimeMillis());
        server.state().visits.add(visit);
        MainActivity main = main("100001");
        tap(main, "fl_visitors");
        Activity visitors = open(nextIntent());
        assertTrue(visitors instanceof VisitorsActivity);
        waitFor(() -> screen(visitors).contains("浩然"));
    }

    @Test
    public void settingsFromTheAppStart() throws Exception {
        // A server version of 9.9.9 makes the update check offer a new version, asserted through
        // the dialog's formatted person_update_new text.
        server.state().config.put("version", "9.9.9");
        // Marks the fee as paid for 100001 before sign-in; the launch is then expected to land on
        // MainActivity.
        server.state().users.get("100001").getJSONObject("status").put("auth_fees_status", 1);
        signIn("100001");
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        tap(main, "tv_tab_person");
        settle(300);
        tap(main, "btn_setting");
        // The 4096-byte file is written after the settings button is tapped but before the
        // settings activity is built, so the size label shown when it opens must not start with 0.
        File junk = new File(app().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        Activity setting = open(nextIntent());
        assertTrue(setting instanceof SettingActivity);
        TextView size = (TextView) view(setting, "tv_cache_size");
        assertFalse(size.getText().toString().startsWith("0"));

        // Turning the push switch off must reach both the chat model's notification flag and the
        // JPush stopped flag.
        tapAgain(setting, "btn_edit_message_push");
        settle(100);
        assertFalse(EaseMobAgent.getInstance().getModel().getSettingMsgNotification());
        assertTrue(JPushInterface.isPushStopped(app()));

        // Clearing must confirm with a toast, delete the junk file and reset the label to a value
        // starting with 0.
        tap(setting, "btn_clear_cache");
        waitForToast(setting.getString(R.string.text_person_105));
        assertFalse(junk.exists());
        assertTrue(size.getText().toString().startsWith("0"));

        tap(setting, "btn_check_for_update");
        assertTrue(dialogTexts().contains(setting.getString(R.string.person_update_new, "9.9.9")));
        tap(setting, "right_btn");

        tap(setting, "btn_about_us");
        Intent about = nextIntent();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        // The about page is a WebActivity whose URL, passed in extras_key_http_url, is the
        // server's App/about_boys path followed by a query string.
        assertTrue(about.getStringExtra("extras_key_http_url").startsWith(server.url() + "App/about_boys?"));

        tap(setting, "btn_sign_out");
        tap(setting, "right_btn");
        // Sign-out is detected on the server side by token t100001 no longer being held.
        waitFor(() -> !server.state().tokens.containsKey("t100001"));
        settle(300);
        // After sign-out the next activity is LauncherActivity and the local account cache reports
        // no login.
        assertEquals(LauncherActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertFalse(TAgent.getIntance().getAccountCache().isLogined());
    }

    @Test
    public void blacklistRowLeavesOnUndo() throws Exception {
        // Blacklist entries are "blocker>blocked"; 100001 blocks both 100002 and 100003.
        server.state().blacks.add("100001>100002");
        server.state().blacks.add("100001>100003");
        signIn("100001");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting, "btn_black_list");
        Activity blacks = open(nextIntent());
        assertTrue(blacks instanceof BlacksActivity);
        waitFor(() -> screen(blacks).contains("小林") && screen(blacks).contains("大伟"));
        // The undo is expected to remove the row for 100003: the other name stays on screen and
        // only "100001>100002" remains on the server.
        tap(blacks, "btn_undo");
        waitFor(() -> !screen(blacks).contains("大伟"));
        assertTrue(screen(blacks).contains("小林"));
        assertEquals("[100001>100002]", server.state().blacks.toString());
    }

    /**
     * Submit is refused first with no reason picked, then with a reason but no photo, each with
     * its own toast; only the third submit finishes the form.
     */
    @Test
    public void reportCarriesThePickedReasonAndNeedsAPhoto() throws Exception {
        signIn("100001");
        Activity person = profileOf("100002");
        tap(person, "btn_more");
        chooseInMenu(person.getString(R.string.text_home_21));
        settle(100);
        Activity form = open(nextIntent());
        assertTrue(form instanceof GrievancesActivity);

        Shadows.shadowOf(form).clickMenuItem(R.id.action_submit);
        assertEquals(form.getString(R.string.text_person_71), toast());
        tap(form, "tv_type");
        // Picks index 2 on the reason wheel; the chosen text is copied into tv_type.
        wheel(2);
        assertEquals("诈骗", ((TextView) view(form, "tv_type")).getText().toString());
        Shadows.shadowOf(form).clickMenuItem(R.id.action_submit);
        assertEquals(form.getString(R.string.text_person_73), toast());
        tap(form, "ibtn_add");
        pick(form);
        Shadows.shadowOf(form).clickMenuItem(R.id.action_submit);
        waitFor(form::isFinishing);

        // The first stored report carries the target uid, the picked reason as inform_type, and a
        // pic array holding the one picked photo.
        JSONObject sent = server.state().reports.get(0);
        assertEquals("100002", sent.getString("to_uid"));
        assertEquals("诈骗", sent.getString("inform_type"));
        assertEquals(1, sent.getJSONArray("pic").size());
    }

    @Test
    public void feedbackNeedsTextAndCarriesThePhone() throws Exception {
        signIn("100001");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting, "btn_feed_back");
        Activity form = open(nextIntent());
        // The contact field is prefilled with the phone in 3-4-4 groups, while the stored contact
        // has the bare digits: "138 0013 8001" is sent as "13800138001".
        assertEquals("138 0013 8001", ((TextView) view(form, "et_mobile")).getText().toString());
        Shadows.shadowOf(form).clickMenuItem(R.id.action_submit);
        // An empty message is refused with text_person_72 before anything is sent; feedback then
        // lands in the same reports list as reports.
        assertEquals(form.getString(R.string.text_person_72), toast());
        type(form, "et_content", "希望能加个夜间模式");
        Shadows.shadowOf(form).clickMenuItem(R.id.action_submit);
        waitFor(form::isFinishing);
        JSONObject sent = server.state().reports.get(0);
        assertEquals("希望能加个夜间模式", sent.getString("content"));
        assertEquals("13800138001", sent.getString("contact"));
    }

    @Test
    public void copyLinkOfAWebPageCopiesItsText() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // A string that is not a URL starts no activity; a server URL opens the web page.
        JsWebActivity.actionStart(host, "not a page");
        assertEquals(null, Shadows.shadowOf(app()).getNextStartedActivity());
        JsWebActivity.actionStart(host, server.url() + "App/about_boys");
        Activity web = open(nextIntent());
        WebView webView = (WebView) view(web, "webview");
        // An App/doCopy URL is intercepted by the page's WebViewClient: its percent-encoded
        // content parameter is decoded onto the clipboard and a toast confirms the copy.
        Shadows.shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, server.url() + "App/doCopy?content=%E5%BE%AE%E4%BF%A1%EF%BC%9Aabc123");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("微信：abc123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());
        // A lone "%" that is not a valid escape is expected to be copied as written.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url() + "App/doCopy?content=100%");
        assertEquals("100%", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Any other URL is not treated as a copy and is expected to end up loaded in the WebView.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url() + "App/policy_boys");
        assertEquals(server.url() + "App/policy_boys", Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
