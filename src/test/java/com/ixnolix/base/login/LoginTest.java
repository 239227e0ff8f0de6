/*
 * Tests sign-in and startup routing: reaching the login screen from WelcomeActivity, SMS-code and
 * one-tap social login, input checks, reuse of a stored token at start, and the screens intoApp
 * picks from a user's status flags. The helpers chain: launcher fixes ANDROID_ID and waits for
 * WelcomeActivity to open LauncherActivity, loginScreen taps into LoginActiviy, requestCode reads
 * the code the server recorded for a phone, and signedInUid maps the saved token back to a server
 * uid. Tests assert on both the UI and the server's recorded users, tokens and smsCodes.
 */
package com.ixnolix.base.login;

import android.app.Activity;
import android.provider.Settings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.APIServiceGenerator;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.base.app.framework.activity.WebActivity;
import com.ixnolix.base.home.activity.IamVisitorActivity;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.login.activity.LauncherActivity;
import com.ixnolix.base.login.activity.LoginActiviy;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.login.activity.WelcomeActivity;
import com.ixnolix.base.login.dialog.LoginDialog;
import com.ixnolix.base.person.activity.AuthFeeActivity;
import com.ixnolix.base.person.activity.HealthAuthActivity;
import com.ixnolix.base.person.activity.InfosFillInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    /**
     * Eleven digits, so the phone check passes; the seven-digit 1391234 used below fails it.
     */
    private static final String PHONE = "13912345678";

    /** The app's start as a new user: WelcomeActivity loads the configs and opens LauncherActivity. */
    private Activity launcher() throws Exception {
        // Written before WelcomeActivity starts, so anything it reads from ANDROID_ID sees a fixed
        // value.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Activity next = waitForNext(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertTrue(next instanceof LauncherActivity);
        return next;
    }

    private Activity loginScreen() throws Exception {
        Activity launcher = launcher();
        tap(launcher, "btn_login");
        Activity login = nextActivity();
        assertTrue(login instanceof LoginActiviy);
        return login;
    }

    /** Asks for a code as the user does and returns the code the stand-in's SMS gateway sent. */
    private String requestCode(Activity activity, String phone) throws Exception {
        type(activity, "et_phone", phone);
        tapAgain(activity, "btn_sms_code");
        // The sent toast ends the wait; the code is then read from smsCodes, keyed by phone
        // number.
        waitForToast(app().getString(R.string.text_login_code_sent));
        return server.state().smsCodes.get(phone);
    }

    private String signedInUid() {
        return server.state().tokens.get(SysPreferences.getUserToken());
    }

    @Test
    public void newUserLogsInBySmsCodeAndIsSentToFillInTheProfile() throws Exception {
        Activity login = loginScreen();
        String code = requestCode(login, PHONE);
        // The code button is disabled once a code has been sent.
        assertFalse(view(login, "btn_sms_code").isEnabled());

        type(login, "et_code", code);
        tap(login, "btn_login_code");
        Activity next = waitForNext(login);

        assertTrue(next instanceof InfosFillInActivity);
        // The login screen finishes, and the new server user carries the phone and matches the
        // cached account.
        assertTrue(login.isFinishing());
        String uid = signedInUid();
        assertEquals(PHONE, server.state().users.get(uid).getJSONObject("basic").getString("phone"));
        assertEquals(uid, TAgent.getIntance().getAccountCache().getAccount());
    }

    @Test
    public void wrongPhoneWrongCodeAndWrongSignAreTold() throws Exception {
        Activity login = loginScreen();
        // With no phone typed, the code button shows the phone error, and so does the login button
        // for a seven-digit number.
        tapAgain(login, "btn_sms_code");
        assertEquals(app().getString(R.string.text_login_phone_error), toast());

        type(login, "et_phone", "1391234");
        tapAgain(login, "btn_login_code");
        assertEquals(app().getString(R.string.text_login_phone_error), toast());

        type(login, "et_phone", PHONE);
        tapAgain(login, "btn_login_code");
        assertEquals(app().getString(R.string.text_login_code_empty), toast());

        // A sign made with other keys than the configs gave is refused, and the button comes back.
        SysPreferences.saveAppSignKey("not-the-server-key");
        tapAgain(login, "btn_sms_code");
        waitForToast("签名错误");
        assertTrue(view(login, "btn_sms_code").isEnabled());
        assertTrue(server.state().smsCodes.isEmpty());

        // Restoring the configs' key lets the next code request succeed.
        SysPreferences.saveAppSignKey(server.state().config.getString("sign_key"));
        String code = requestCode(login, PHONE);
        // The typed code always differs from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(login, "et_code", code.equals("000000") ? "111111" : "000000");
        tapAgain(login, "btn_login_code");
        waitForToast("验证码错误");
        // The pause leaves time for any late routing before the test checks that nothing started
        // and the user stayed signed out.
        settle(300);
        assertFalse(TAgent.getIntance().getAccountCache().isLogined());
        assertNull(nextActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wechatLoginMakesANewUserFromTheWechatAccount() throws Exception {
        Activity login = loginScreen();
        tap(login, "btn_login_wechat");
        Activity next = waitForNext(login);

        assertTrue(next instanceof InfosFillInActivity);
        JSONObject user = server.state().users.get(signedInUid());
        // The created user has a non-empty union_id and a generated name with a fixed prefix.
        assertTrue(user.getString("union_id").length() > 0);
        assertTrue(user.getJSONObject("basic").getString("name").startsWith("微信用户"));
    }

    @Test
    public void theUserAgreementOpensInWebActivity() throws Exception {
        Activity login = loginScreen();
        tap(login, "tv_agreement");
        Activity web = nextActivity();

        assertTrue(web instanceof WebActivity);
        // The WebView's last loaded URL must equal the agreement URL, which is built on the test
        // server's base URL.
        String url = Shadows.shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(APIServiceGenerator.api_H5_User_Agreement(), url);
        assertTrue(url.startsWith(server.url() + "App/policy_boys?"));
    }

    @Test
    public void visitorAskedToLogInOnAProfileLogsInThroughTheDialog() throws Exception {
        Activity launcher = launcher();
        tap(launcher, "btn_visitor");
        Activity visitor = nextActivity();
        assertTrue(visitor instanceof IamVisitorActivity);
        // Waits until the first visitor row is bound before tapping it.
        waitFor(() -> visitor.findViewById(R.id.ll_item_root) != null);
        visitor.findViewById(R.id.ll_item_root).performClick();
        Activity profile = nextActivity();
        assertTrue(profile instanceof TaPersonActivity);
        settle(500);

        // For a visitor, chat opens LoginDialog instead; its fields are reached through the
        // profile activity by requestCode and type.
        tapAgain(profile, "btn_chat");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String code = requestCode(profile, "13800138001");
        type(profile, "et_code", code);
        tap(profile, "btn_login_code");
        Activity next = waitForNext(profile);

        // Seed user 100001 filled in the profile and is certified, but has not paid the fee.
        assertFalse(dialog.isShowing());
        assertTrue(next instanceof AuthFeeActivity);
        // The fee screen's URL ends with the uid as a query parameter.
        assertTrue(next.getIntent().getStringExtra("extras_key_http_url").endsWith("apply_boys?uid=100001"));
    }

    @Test
    public void storedTokenLogsInAtStartAndAPaidUserLandsOnMain() throws Exception {
        // With auth_fees_status at 1, user 100001 has completed every step, so startup with the
        // stored token lands on MainActivity.
        server.state().users.get("100001").getJSONObject("status").put("auth_fees_status", 1);
        signIn("100001");

        Activity next = waitForNext(Robolectric.buildActivity(WelcomeActivity.class).setup().get());

        assertTrue(next instanceof MainActivity);
        assertEquals("100001", TAgent.getIntance().getAccountCache().getAccount());
    }

    @Test
    public void refusedTokenSignsOutToLauncherWithTheReason() throws Exception {
        // The server does not know this token, so the start-up check is refused, the account is
        // cleared and the reason is shown as a toast.
        signIn("100001", "tok-forgotten-by-server");

        Activity next = waitForNext(Robolectric.buildActivity(WelcomeActivity.class).setup().get());

        assertTrue(next instanceof LauncherActivity);
        assertEquals("登录已失效，请重新登录", toast());
        assertFalse(TAgent.getIntance().getAccountCache().isLogined());
    }

    /** Sets the seed user's status flags in the server, signs in with that user JSON and lets intoApp route. */
    private Activity route(Activity from, int info, int health, int fees) {
        JSONObject status = server.state().users.get("100002").getJSONObject("status");
        status.put("info_status", info);
        status.put("health_status", health);
        status.put("auth_fees_status", fees);
        signIn("100002");
        // Each call below sets exactly one flag to 0, so each target screen is tied to a single
        // flag.
        TAgent.getIntance().intoApp(from);
        return nextActivity();
    }

    @Test
    public void intoAppRoutesOnEachStatusFlag() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertTrue(route(launcher, 0, 1, 1) instanceof InfosFillInActivity);

        Activity health = route(launcher, 1, 0, 1);
        assertTrue(health instanceof HealthAuthActivity);
        // -1 as the default makes a missing type extra fail the comparison.
        assertEquals(HealthAuthActivity.VALUE_TYPE_2,
                health.getIntent().getIntExtra(HealthAuthActivity.EXTRAS_KEY_NAME_TYPE, -1));

        Activity fee = route(launcher, 1, 1, 0);
        assertTrue(fee instanceof AuthFeeActivity);
        assertTrue(fee.getIntent().getStringExtra("extras_key_http_url").endsWith("?uid=100002"));

        assertTrue(route(launcher, 1, 1, 1) instanceof MainActivity);
        // Routing to MainActivity leaves both the launcher and the earlier fee screen finishing.
        assertTrue(launcher.isFinishing());
        assertTrue(fee.isFinishing());
    }
}
