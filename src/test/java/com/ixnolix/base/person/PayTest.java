/*
 * Robolectric tests of the paid flows: health certification, the application fee, the deposit, VIP
 * membership with coins, and spending records. Each payment opens AlipayActivity with an order the
 * server records as order1. The test backs out of it so the order stays unpaid and checks that the
 * app still treats the user as unpaid. It then sets the order's paid flag on the server and checks
 * that the next launch, click or refresh unlocks the feature. PersonTestBase supplies the helpers
 * that start the app, open started intents, answer the picture picker and read server user
 * records.
 */
package com.ixnolix.base.person;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.person.activity.AlipayActivity;
import com.ixnolix.base.person.activity.AuthFeeActivity;
import com.ixnolix.base.person.activity.DepositActivity;
import com.ixnolix.base.person.activity.HealthAuthActivity;
import com.ixnolix.base.person.activity.HealthIngActivity;
import com.ixnolix.base.person.activity.SpendingActivity;
import com.ixnolix.base.person.activity.VIPCenterActivity;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;
import com.ixnolix.cnlib.framework.ui.wheelpicker.core.AbstractWheelPicker;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Health certification, the application fee, the deposit, VIP and coins, spending records. */
public class PayTest extends PersonTestBase {

    @Test
    public void firstLoginRouteSkipsCertificationAndTheFeeStopsAtTheUnpaidAnswer() throws Exception {
        // User 100009 has filled in the profile but has neither certification nor the fee, so
        // launch stops at HealthAuthActivity.
        server.state().users.put("100009", JSON.parseObject("{\"basic\":{\"uid\":\"100009\",\"name\":\"新人\",\"money\":0},"
                + "\"status\":{\"info_status\":1,\"health_status\":0,\"auth_fees_status\":0}}"));
        // status is the server's live object, so later reads see the updates the server makes.
        JSONObject status = server.state().users.get("100009").getJSONObject("status");
        signIn("100009");
        Activity health = launch();
        assertTrue(health instanceof HealthAuthActivity);
        // Skipping certification sets health_status to 1 on the server and moves on to the fee
        // page.
        tap(health, "btn_jump");
        Activity fee = waitForNext(health);
        assertTrue(fee instanceof AuthFeeActivity);
        assertEquals(1, status.getIntValue("health_status"));
        WebView page = (WebView) view(fee, "webview");
        // The fee page loads the server's apply page for this uid.
        assertEquals(server.url() + "App/apply_boys?uid=100009", Shadows.shadowOf(page).getLastLoadedUrl());

        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "boy://app/payAuth");
        Activity alipay = waitForNext(fee);
        assertTrue(alipay instanceof AlipayActivity);
        JSONObject order = server.state().orders.get("order1");
        assertEquals("auth", order.getString("kind"));
        // The payment page is loaded as HTML data that contains the order id.
        assertTrue(Shadows.shadowOf((WebView) view(alipay, "webview")).getLastLoadDataWithBaseURL().data.contains("order1"));
        // Backing out leaves the order unpaid; returnResult hands the payment screen's result to
        // the fee screen, which stays open with the local status still unpaid.
        alipay.onBackPressed();
        returnResult(fee, alipay);
        assertFalse(fee.isFinishing());
        assertFalse(TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().isAuth_fees_status());
        // A fresh launch still stops at the fee page, and the server status is still 0.
        assertTrue(launch() instanceof AuthFeeActivity);
        assertEquals(0, status.getIntValue("auth_fees_status"));

        // Once the order is marked paid, the next launch routes to the main screen and the server
        // status becomes 1.
        server.state().orders.get("order1").put("paid", true);
        assertTrue(launch() instanceof MainActivity);
        assertEquals(1, status.getIntValue("auth_fees_status"));
    }

    @Test
    public void certificateSentFromTheAuthDialogIsUnderReview() throws Exception {
        MainActivity main = main("100008");
        tap(main, "tv_tab_comment");
        settle(300);
        // Publishing from the comment tab without certification shows a dialog holding
        // btn_auth_health.
        tap(main, "btn_publish");
        waitFor(() -> isShown(main, "btn_auth_health"));
        tap(main, "btn_auth_health");
        Activity health = open(nextIntent());
        assertTrue(health instanceof HealthAuthActivity);
        // Opened from that dialog, the certification screen has no skip button, unlike the
        // first-login route.
        assertEquals(View.GONE, view(health, "btn_jump").getVisibility());

        // Pressing next without a picture only shows a toast.
        tap(health, "btn_next");
        assertEquals(health.getString(R.string.text_person_23), toast());
        // the camera refused: no picker, a tip
        Shadows.shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        tap(health, "iv_auth");
        // The recorded permission request is answered as denied by calling
        // onRequestPermissionsResult directly.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(health).getLastRequestedPermission();
        health.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        settle(100);
        assertEquals(health.getString(R.string.text_boys_sys_12), toast());
        // Drains every activity started for a result and checks that none of them is the picture
        // chooser.
        for (ShadowActivity.IntentForResult started; (started = Shadows.shadowOf(health).getNextStartedActivityForResult()) != null; ) {
            assertTrue(started.requestCode != RequstCodeConfig.PHOTO_REQEUST_CODE_CHOOSE);
        }
        // With the camera granted, the second tap opens the chooser, and pick answers it with a
        // PNG file.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        tapAgain(health, "iv_auth");
        pick(health);
        tapAgain(health, "btn_next");
        // Sending the picture leads to HealthIngActivity; the server records auth_status 2 and an
        // uploaded file URL under files/.
        Activity ing = waitForNext(health);
        assertTrue(ing instanceof HealthIngActivity);
        assertEquals(health.getString(R.string.text_person_136), toast());
        JSONObject info = basic("100008").getJSONObject("health_info");
        assertEquals(2, info.getJSONObject("health_auth").getIntValue("auth_status"));
        assertTrue(info.getJSONObject("health").getJSONObject("img").getString("url").startsWith(server.url() + "files/"));

        // The under-review screen offers the deposit.
        tap(ing, "btn_deposit");
        assertTrue(open(nextIntent()) instanceof DepositActivity);
    }

    @Test
    public void certifiedUserOnlyViewsTheCertificate() throws Exception {
        // 100001 is already certified, so the screen only shows the certificate, with neither next
        // nor skip.
        signIn("100001");
        MainActivity main = personTab();
        mine(main, R.id.btn_health).performClick();
        Activity health = waitForNext(main);
        assertTrue(health instanceof HealthAuthActivity);
        assertEquals(View.GONE, view(health, "btn_next").getVisibility());
        assertEquals(View.GONE, view(health, "btn_jump").getVisibility());
    }

    @Test
    public void depositStopsAtTheUnpaidAnswerAndAPaidOneOpensTheGate() throws Exception {
        // 100004 has not paid the deposit: the health entry asks for it in a dialog, and its
        // confirm button opens DepositActivity.
        signIn("100004");
        MainActivity main = personTab();
        mine(main, R.id.btn_health).performClick();
        waitFor(() -> dialogTexts().contains(main.getString(R.string.text_person_126)));
        tap(main, "right_btn");
        Activity deposit = open(nextIntent());
        assertTrue(deposit instanceof DepositActivity);
        waitFor(() -> screen(deposit).contains("健康认证保证金"));
        // The amount is shown with two decimals, as ¥200.00.
        assertTrue(screen(deposit).contains("¥200.00"));

        tap(deposit, "btn_pay");
        Activity alipay = waitForNext(deposit);
        assertEquals("deposit", server.state().orders.get("order1").getString("kind"));
        alipay.onBackPressed();
        returnResult(deposit, alipay);
        assertFalse(deposit.isFinishing());
        // is_money stays 0 on the server while the order is unpaid.
        assertEquals(0, server.state().users.get("100004").getJSONObject("status").getIntValue("is_money"));

        server.state().orders.get("order1").put("paid", true);
        Thread.sleep(600);
        mine(main, R.id.btn_health).performClick();
        assertTrue(waitForNext(main) instanceof HealthAuthActivity);
        // After payment, the health entry leads straight to certification, and the server's
        // is_money becomes 1.
        assertEquals(1, server.state().users.get("100004").getJSONObject("status").getIntValue("is_money"));
    }

    @Test
    public void vipCenterFromTheChatGateSellsMembershipOnlyWhenPaid() throws Exception {
        signIn("100002");
        // 100002 opening a chat with 100003 meets the chat gate, whose button opens the VIP
        // center.
        Activity person = profileOf("100003");
        tap(person, "btn_chat");
        waitFor(() -> isShown(person, "btn_go_vip"));
        tap(person, "btn_go_vip");
        VIPCenterActivity vip = open(nextIntent());
        waitFor(() -> screen(vip).contains("一个月会员"));
        assertEquals("30", ((TextView) view(vip, "tv_moneys")).getText().toString());
        assertEquals("15", ((TextView) view(vip, "tv_beans")).getText().toString());
        assertTrue(screen(vip).contains("查看谁喜欢我"));
        // The rights items fill the list's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((RecyclerView) view(vip, "rv_list_2")).getChildAt(0).getLayoutParams().width);

        // Tapping a package creates order1 with target vip30.
        tap(vip, "rl_item_root");
        Activity alipay = waitForNext(vip);
        assertEquals("vip30", server.state().orders.get("order1").getString("target"));
        alipay.onBackPressed();
        returnResult(vip, alipay);
        ((PullToRefreshBase<?>) view(vip, "psv_list")).doRefreshing(true);
        // A pull-to-refresh after backing out reloads the status; with the order unpaid, the
        // cached member_fees_status stays 0.
        settle(1000);
        assertEquals(0, TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().getMember_fees_status());

        server.state().orders.get("order1").put("paid", true);
        ((PullToRefreshBase<?>) view(vip, "psv_list")).doRefreshing(true);
        TextView until = (TextView) view(vip, "tv_vip_tip_2");
        // Waits until the refresh replaces the "0" in tv_vip_tip_2 with the server's
        // member_fees_desc.
        waitFor(() -> !"0".equals(until.getText().toString()));
        assertEquals(server.state().users.get("100002").getJSONObject("status").getString("member_fees_desc"), until.getText().toString());
        assertEquals(1, TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().getMember_fees_status());

        // no rights and no packages, but coins: the tab section stays, the rights section goes
        vip.fetchSuccess(new JSONArray(), new JSONArray(), JSON.parseArray("[{\"id\":\"coin60\",\"title\":\"60金币\"}]"));
        assertEquals(View.VISIBLE, view(vip, "id_content_2").getVisibility());
        assertEquals(View.GONE, view(vip, "id_content_1").getVisibility());
    }

    @Test
    public void spendingListsTipsAndPaidCoins() throws Exception {
        JSONObject tip = new JSONObject();
        // A 5-coin tip from 100002 on the first trend, expected in 100002's spending as "-5金币".
        tip.put("uid", "100002");
        tip.put("amount", 5);
        tip.put("time", System.currentTimeMillis() - 60000);
        server.state().trends.get(0).getJSONArray("tips").add(tip);
        signIn("100002");
        MainActivity main = personTab();
        mine(main, R.id.btn_vip).performClick();
        VIPCenterActivity vip = open(nextIntent());
        waitFor(() -> screen(vip).contains("一个月会员"));
        // The money tab lists coin packages; tapping one creates order1 for coin60.
        tap(vip, "btn_tab_money");
        settle(300);
        assertTrue(screen(vip).contains("60金币"));
        tap(vip, "rl_item_root");
        Activity alipay = waitForNext(vip);
        alipay.onBackPressed();
        assertEquals("coin60", server.state().orders.get("order1").getString("target"));

        // While the order is unpaid, spending shows the tip but no recharge.
        tap(vip, "btn_cost_detail");
        Activity spending = open(nextIntent());
        assertTrue(spending instanceof SpendingActivity);
        waitFor(() -> screen(spending).contains("打赏动态"));
        assertTrue(screen(spending).contains("-5金币"));
        assertFalse(screen(spending).contains("充值60金币"));

        // After payment, a freshly opened spending screen shows the recharge as "+60金币", and the
        // server balance reads 90.
        server.state().orders.get("order1").put("paid", true);
        tapAgain(vip, "btn_cost_detail");
        Activity again = open(nextIntent());
        waitFor(() -> screen(again).contains("充值60金币"));
        assertTrue(screen(again).contains("+60金币"));
        assertEquals(90, basic("100002").getIntValue("money"));
    }

    @Test
    public void tipIsCheckedAgainstTheCoinsNotTheTipsReceived() throws Exception {
        // The balance is set to 3 coins, and the test expects the amount at wheel index 1 to
        // exceed it, so sending is refused with a dialog whose confirm button opens the VIP
        // center.
        basic("100002").put("money", 3);
        MainActivity main = main("100002");
        tap(main, "tv_tab_comment");
        waitFor(() -> isShown(main, "btn_give_bean"));
        tap(main, "btn_give_bean");
        // The balance shown comes from the coin field money ("3金币"), not from the tips received.
        waitFor(() -> "3金币".equals(((TextView) view(main, "tv_balance")).getText().toString()));
        ((AbstractWheelPicker) view(main, "wcp_a")).setItemIndex(1);
        tapAgain(main, "btn_send");
        assertTrue(dialogTexts().contains(main.getString(R.string.text_comment_17)));
        tap(main, "right_btn");
        assertTrue(open(nextIntent()) instanceof VIPCenterActivity);
    }

    /**
     * A lookup that throws IllegalArgumentException counts as not shown, so waitFor can poll
     * before the view exists.
     */
    private boolean isShown(Activity activity, String id) {
        try {
            return view(activity, id).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
