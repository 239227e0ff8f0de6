/*
 * Checks chat and push behaviour after a token login: opening chats, blocking closing only the
 * matching open chat, the refusal to chat with oneself, the customer-service robot chat, the chat
 * account following login, a nickname change and sign-out, and the push switch and push-driven
 * screens. Every test starts with signIn, which seeds a server token and waits for
 * LoginPresenter's success callback. Pushes go through JPushInterface.deliverMessage addressed to
 * ME; it returns 0 while push is stopped or when the stored alias differs, so a zero count shows a
 * dropped message. EMClient.deliverMessage injects a message from the other side of a chat.
 */
package com.ixnolix.ease;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.base.app.framework.activity.EmptyActivity;
import com.ixnolix.base.jpush.config.JpushConfig;
import com.ixnolix.base.login.activity.LauncherActivity;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.login.api.presenter.LoginPresenter;
import com.ixnolix.base.login.api.views.ILoginView;
import com.ixnolix.base.message.helper.ChatHelper;
import com.ixnolix.base.person.activity.InfosEditActivity;
import com.ixnolix.base.person.activity.SettingActivity;
import com.ixnolix.cnlib.common.utils.safe.MD5;
import com.ixnolix.ease.chat.EaseMobAgent;
import com.ixnolix.ease.chat.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChatPushTest extends AppTestBase {

    /**
     * The MD5 of 100001, used as the chat user name and as the push alias.
     */
    private static final String ME = MD5.getStringMD5("100001");

    /** Seed user 100001 (a member, fee paid by the test) logs in with a stored token through LoginPresenter. */
    private void signIn() throws Exception {
        // The server maps tok-chat to 100001, and the same token is saved locally before
        // loginByToken uses it.
        server.state().users.get("100001").getJSONObject("status").put("auth_fees_status", 1);
        server.state().tokens.put("tok-chat", "100001");
        SysPreferences.saveUserToken("tok-chat");
        // A one-element array lets the anonymous view set the flag from its callback, since a
        // captured local must be effectively final; waitFor polls it.
        final boolean[] done = {false};
        new LoginPresenter(new ILoginView() {
            public void loginSuccess() { done[0] = true; }
            public void loginFailure(String error) { throw new AssertionError(error); }
            public void onSmsSendSuccess(String msg) { }
            public void onSmsSendFailure(String error) { }
        }).loginByToken(app(), "tok-chat");
        waitFor(() -> done[0]);
    }

    /**
     * Blocks the profile's user through the more menu item and the confirming right button, waits
     * for the 已拉黑 toast, then resets toasts so later checks see only newer ones.
     */
    private void block(Activity profile) throws Exception {
        tapAgain(profile, "btn_more");
        tap(profile, "cnlib_tv_item");
        tap(profile, "right_btn");
        waitForToast("已拉黑");
        ShadowToast.reset();
    }

    /**
     * True when at least one receiver was sent a push whose extras carry the given type.
     */
    private static boolean pushArrives(String type) {
        return JPushInterface.deliverMessage(TAgent.getIntance().getContext(), ME, "", "新消息",
                "{\"type\":\"" + type + "\"}") > 0;
    }

    @Test
    public void chatFromAProfileShowsTheNameAndTheSentMessage() throws Exception {
        signIn();
        Activity profile = profileOf("100002");
        // The chat opened from a profile shows that user's name; sending clears the input and adds
        // the text to the chat list.
        tap(profile, "btn_chat");
        Activity chat = waitForNext(profile);

        assertTrue(chat instanceof ChatActivity);
        assertTrue(screen(chat).contains("小林"));
        type(chat, "et_chat_content", "周末一起看电影吗");
        tap(chat, "btn_chat_send");
        settle(100);
        assertTrue(texts(view(chat, "rv_chat_list")).contains("周末一起看电影吗"));
        assertEquals("", ((TextView) view(chat, "et_chat_content")).getText().toString());
    }

    @Test
    public void blockingClosesTheOpenChatWithThatUserOnly() throws Exception {
        signIn();
        Activity profile = profileOf("100002");
        // A chat with 100003 is opened first, then 100002 is blocked: that unrelated chat must
        // stay open.
        ChatHelper.toChat(profile, MD5.getStringMD5("100003"), "100003", "", "阿泽");
        Activity other = waitForNext(profile);
        block(profile);
        assertFalse(other.isFinishing());

        // The second round opens a chat with 100002 itself and blocks again; now that chat
        // finishes and the server records "100001>100002".
        ChatHelper.toChat(profile, MD5.getStringMD5("100002"), "100002", "", "小林");
        Activity chat = waitForNext(profile);
        block(profile);
        assertTrue(chat.isFinishing());
        assertTrue(server.state().blacks.contains("100001>100002"));
    }

    @Test
    public void chattingWithOneselfIsRefused() throws Exception {
        signIn();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // Both toChat overloads refuse a target equal to ME with the Cant_chat_with_yourself
        // toast, and no activity is started.
        ChatHelper.toChat(launcher, ME, "100001", "", "阿杰");
        waitForToast(app().getString(R.string.Cant_chat_with_yourself));
        // Clearing toasts makes the next toast() read the one from the second call.
        ShadowToast.reset();
        ChatHelper.toChat(launcher, ME, true);
        assertEquals(app().getString(R.string.Cant_chat_with_yourself), toast());
        settle(200);
        assertNull(nextActivity());
    }

    @Test
    public void customerServiceChatShowsTheRobotNameAndAvatar() throws Exception {
        signIn();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The robot account 100000 is addressed by its MD5 like any user; its chat title shows
        // text_message_11 though an empty name is passed.
        String robot = MD5.getStringMD5("100000");
        ChatHelper.toChat(launcher, robot, "100000", "", "");
        Activity chat = waitForNext(launcher);

        assertTrue(screen(chat).contains(app().getString(R.string.text_message_11)));
        EMClient.getInstance().deliverMessage(robot, "您好，请问有什么可以帮您");
        settle(200);
        RecyclerView list = (RecyclerView) view(chat, "rv_chat_list");
        assertTrue(texts(list).contains("您好，请问有什么可以帮您"));
        ImageView avatar = (ImageView) list.getChildAt(0).findViewById(R.id.iv_chat_avatar_left);
        // Pins the resource id of ic_robot, so the next assertion, comparing the left avatar's
        // source id with the same literal, shows the avatar was built from ic_robot.
        assertEquals(0x7f030026, R.mipmap.ic_robot);
        assertEquals(0x7f030026, Shadows.shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chatAccountFollowsLoginNameChangeAndSignOut() throws Exception {
        signIn();
        // After login the chat client's current user is ME and the chat model holds the nickname
        // for ME.
        assertEquals(ME, EMClient.getInstance().getCurrentUser());
        assertEquals("阿杰", EaseMobAgent.getInstance().getModel().getUser(ME).getNickname());
        // A like push reaches a receiver, and the next activity started is EmptyActivity.
        assertTrue(pushArrives(JpushConfig.TYPE_LIKE));
        settle(100);
        assertTrue(nextActivity() instanceof EmptyActivity);

        Activity edit = Robolectric.buildActivity(InfosEditActivity.class).setup().get();
        type(edit, "et_nickname", "阿杰哥");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        // The saved nickname must reach the chat push nickname; the check is polled because the
        // save may finish later.
        waitFor(() -> "阿杰哥".equals(EMClient.getInstance().pushManager().getPushNickname()));

        TAgent.getIntance().signOut(edit);
        // After sign-out the chat client has no current user and a like push reaches no receiver.
        assertNull(EMClient.getInstance().getCurrentUser());
        assertFalse(pushArrives(JpushConfig.TYPE_LIKE));
    }

    @Test
    public void pushSwitchInSettingsIsAppliedAndKept() throws Exception {
        signIn();
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The push switch starts on for a fresh sign-in.
        assertTrue(((SwitchCompat) view(setting, "sc_message_push")).isChecked());

        // Turning it off must clear the chat notification flag, stop JPush and, polled, disable
        // offline chat push; a trend push is then dropped.
        tapAgain(setting, "btn_edit_message_push");
        assertFalse(EaseMobAgent.getInstance().getModel().getSettingMsgNotification());
        assertTrue(JPushInterface.isPushStopped(app()));
        waitFor(() -> EMClient.getInstance().pushManager().isOfflinePushDisabled());
        assertFalse(pushArrives(JpushConfig.TYPE_TREND));

        // A newly built settings screen reads the kept setting: the switch shows off and push
        // stays stopped.
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SwitchCompat) view(again, "sc_message_push")).isChecked());
        assertTrue(JPushInterface.isPushStopped(app()));
    }

    @Test
    public void trendPushShowsItsTextOnTheMainScreen() throws Exception {
        signIn();
        // With the main screen running, a trend push is expected to pass through an EmptyActivity
        // that finishes at once and leave a dialog with the push text.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(300);

        JPushInterface.deliverMessage(app(), ME, "", "小林发布了新动态", "{\"type\":\"jpush_trend\"}");
        settle(100);
        Activity empty = nextActivity();
        assertTrue(empty instanceof EmptyActivity);
        assertTrue(empty.isFinishing());
        assertTrue(dialogTexts().contains("小林发布了新动态"));

        // A push of an unknown type starts no activity.
        JPushInterface.deliverMessage(app(), ME, "", "未知消息", "{\"type\":\"jpush_other\"}");
        settle(100);
        assertNull(nextActivity());
    }
}
