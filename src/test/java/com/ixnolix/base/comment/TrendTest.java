package com.ixnolix.base.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.framework.adapter.BaseRecordAdapter;
import com.ixnolix.base.comment.activity.CommentDetailActivity;
import com.ixnolix.base.comment.activity.CommentMeActivity;
import com.ixnolix.base.comment.activity.CommentPublishActivity;
import com.ixnolix.base.comment.activity.CommentTaActivity;
import com.ixnolix.base.comment.fragment.CommentListFragment;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.person.fragment.PersonListFragment;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshRecyclerView;
import com.ixnolix.cnlib.framework.ui.wheelpicker.view.WheelCurvedPicker;
import com.ixnolix.ease.chat.ui.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The trend feed, publishing with photos, the detail and its tippers, tipping, my trends with delete, one
 * user's trends, and blocking or chatting from a row, against the backend stand-in's seeded trends.
 */
public class TrendTest extends AppTestBase {

    @Before
    public void signOut() {
        TAgent.getIntance().getAccountCache().clear();
    }

    @Test
    public void feedListsTrendsNewestFirstWithPhotosAndPages() throws Exception {
        for (int i = 0; i < 10; i++) {
            JSONObject trend = JSON.parseObject(server.state().trends.get(0).toJSONString());
            trend.put("trend_id", 100 + i);
            trend.put("time", 1700000000000L - i);
            server.state().trends.add(0, trend);
        }
        login("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = feed(main);
        waitFor(() -> rows(feed).size() == 10);
        assertEquals(Arrays.asList(3, 2, 1, 100, 101), ids(feed).subList(0, 5));

        View withPhotos = row(feed, 1);
        assertEquals(2, ((ViewPager) withPhotos.findViewById(R.id.p_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, withPhotos.findViewById(R.id.p_dots).getVisibility());
        assertTrue(texts(withPhotos).contains("15金币"));
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.p_list).getVisibility());

        fragment(main, CommentListFragment.class).onLoadMore(null);
        waitFor(() -> rows(feed).size() == 13);
        assertEquals(Arrays.asList(107, 108, 109), ids(feed).subList(10, 13));
    }

    @Test
    public void publishTellsOfEmptyTextThenSendsPhotosAndTheTrendHeadsTheFeed() throws Exception {
        login("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = feed(main);
        waitFor(() -> rows(feed).size() == 3);

        view(main, "btn_publish").performClick();
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent started = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CommentPublishActivity.class.getName(), started.getComponent().getClassName());
        CommentPublishActivity publish = Robolectric.buildActivity(CommentPublishActivity.class, started).setup().get();

        Shadows.shadowOf(publish).clickMenuItem(R.id.action_publish);
        assertEquals(app().getString(R.string.text_comment_11), ShadowToast.getTextOfLatestToast());

        ((RecyclerView) view(publish, "rv_list")).getChildAt(0).findViewById(R.id.ibtn_add).performClick();
        Intent chooser = Shadows.shadowOf(publish).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(png("a")));
        clip.addItem(new ClipData.Item(Uri.fromFile(png("b"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        Shadows.shadowOf(publish).receiveResult(chooser, Activity.RESULT_OK, picked);
        ((EditText) view(publish, "et_content")).setText("新的一天 ");
        Shadows.shadowOf(publish).clickMenuItem(R.id.action_publish);
        waitFor(publish::isFinishing);

        JSONObject trend = server.state().trends.get(server.state().trends.size() - 1);
        assertEquals("100001", trend.getString("uid"));
        assertEquals("新的一天", trend.getString("content"));
        JSONArray images = trend.getJSONArray("image");
        assertEquals(2, images.size());
        assertTrue(images.getJSONObject(0).getJSONObject("img").getString("url").startsWith(server.url()));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(publish).getResultCode());

        Shadows.shadowOf(main).receiveResult(started, Activity.RESULT_OK, Shadows.shadowOf(publish).getResultIntent());
        waitFor(() -> rows(feed).size() == 4);
        assertEquals(trend.getIntValue("trend_id"), ids(feed).get(0).intValue());
    }

    @Test
    public void detailShowsTheTrendAndWhoTippedHowMuch() throws Exception {
        login("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = feed(main);
        waitFor(() -> rows(feed).size() == 3);

        row(feed, 1).findViewById(R.id.ll_item_root).performClick();
        final CommentDetailActivity detail = (CommentDetailActivity) nextActivity();
        final RecyclerView tippers = (RecyclerView) view(detail, "rv_list");
        waitFor(() -> rows(tippers).size() == 2);
        assertEquals("今天学了一道新菜，有人想尝尝吗？", ((TextView) view(detail, "tv_content")).getText().toString());
        assertEquals(2, ((RecyclerView) view(detail, "rv_photos")).getAdapter().getItemCount());
        assertEquals("15金币", ((TextView) view(detail, "tv_beans")).getText().toString());
        // Newest tip first.
        assertEquals("浩然", rows(tippers).get(0).getBaseInfo().getName());
        assertEquals(10, rows(tippers).get(0).getCommentInfo().getAmount());
        assertEquals("阿杰", rows(tippers).get(1).getBaseInfo().getName());
        assertEquals(5, rows(tippers).get(1).getCommentInfo().getAmount());
    }

    @Test
    public void aTipAboveTheBalanceIsRefusedAndASentTipMovesTheCoins() throws Exception {
        // 100001 has 120 coins; trend 1 is 100003's.
        login("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = feed(main);
        waitFor(() -> rows(feed).size() == 3);
        row(feed, 2).findViewById(R.id.ll_item_root).performClick();
        final CommentDetailActivity detail = (CommentDetailActivity) nextActivity();

        view(detail, "btn_give_bean").performClick();
        final Dialog send = shown(R.id.btn_send);
        waitFor(() -> texts(send.findViewById(R.id.tv_balance)).contains("120金币"));
        WheelCurvedPicker wheel = (WheelCurvedPicker) send.findViewById(R.id.wcp_a);
        wheel.setItemIndex(Arrays.asList(wheel.getDisplayedValues()).indexOf("200"));
        send.findViewById(R.id.btn_send).performClick();
        assertTrue(texts(shown(R.id.right_btn).getWindow().getDecorView()).contains(app().getString(R.string.text_comment_17)));
        shown(R.id.right_btn).findViewById(R.id.left_btn).performClick();
        assertTrue(send.isShowing());

        wheel.setItemIndex(Arrays.asList(wheel.getDisplayedValues()).indexOf("20"));
        Thread.sleep(600);
        send.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "打赏成功，共20金币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, server.state().trends.get(0).getIntValue("amount"));
        assertEquals(100, server.state().users.get("100001").getJSONObject("basic").getIntValue("money"));
        assertEquals(520, server.state().users.get("100003").getJSONObject("basic").getIntValue("money"));
        // The app's balance falls by the tip too.
        assertEquals(100, TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().getMoney());
        final RecyclerView tippers = (RecyclerView) view(detail, "rv_list");
        waitFor(() -> rows(tippers).size() == 1);
        assertEquals("100001", rows(tippers).get(0).getBaseInfo().getUid());
        assertEquals("20金币", ((TextView) view(detail, "tv_beans")).getText().toString());
    }

    @Test
    public void myTrendsDeleteAfterAskingAndTheTrendLeavesFeedListAndDetail() throws Exception {
        // 100002 wrote trend 2.
        login("100002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = feed(main);
        waitFor(() -> rows(feed).size() == 3);
        TaUserInfo row = rows(feed).get(1);

        Thread.sleep(600);
        view(main, "tv_tab_person").performClick();
        settle(1000);
        fragment(main, PersonListFragment.class).getView().findViewById(R.id.btn_comment).performClick();
        final Activity mine = nextActivity();
        assertTrue(mine instanceof CommentMeActivity);
        final RecyclerView list = ((PullToRefreshRecyclerView) mine.findViewById(R.id.psv_list)).getRefreshableView();
        waitFor(() -> rows(list).size() == 1);

        row(list, 0).findViewById(R.id.btn_more).performClick();
        clickText(shown(R.id.cnlib_ll_items), app().getString(R.string.text_boys_sys_18));
        waitFor(() -> server.state().trends.size() == 2);
        waitFor(() -> rows(list).isEmpty());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(Arrays.asList(3, 1), ids(feed));

        CommentDetailActivity.actionStart(main, row, row.getCommentInfo());
        nextActivity();
        Dialog gone = waitForDialog(R.id.right_btn);
        assertTrue(texts(gone.getWindow().getDecorView()).contains("该动态已被删除"));
    }

    @Test
    public void oneUsersTrendsFromTheProfile() throws Exception {
        login("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = feed(main);
        waitFor(() -> rows(feed).size() == 3);
        row(feed, 0).findViewById(R.id.iv_head).performClick();
        TaPersonActivity profile = (TaPersonActivity) nextActivity();
        settle(1000);

        view(profile, "btn_comment").performClick();
        final Activity trends = nextActivity();
        assertTrue(trends instanceof CommentTaActivity);
        final RecyclerView list = ((PullToRefreshRecyclerView) trends.findViewById(R.id.psv_list)).getRefreshableView();
        waitFor(() -> rows(list).size() == 1);
        assertEquals("100005", rows(list).get(0).getBaseInfo().getUid());
        assertEquals(Arrays.asList(3), ids(list));
    }

    @Test
    public void aRowBlocksItsAuthorOrOpensAChatWithHim() throws Exception {
        login("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = feed(main);
        waitFor(() -> rows(feed).size() == 3);

        row(feed, 0).findViewById(R.id.btn_chat).performClick();
        Activity chat = waitForNext(main);
        assertTrue(chat instanceof ChatActivity);
        assertEquals(rows(feed).get(0).getBaseInfo().getUid_md5(), chat.getIntent().getStringExtra(ChatActivity.EXTRA_USER_ID));

        row(feed, 1).findViewById(R.id.btn_more).performClick();
        clickText(shown(R.id.cnlib_ll_items), app().getString(R.string.text_home_20));
        shown(R.id.right_btn).findViewById(R.id.right_btn).performClick();
        waitFor(() -> server.state().blacks.contains("100001>100002"));
        waitFor(() -> ids(feed).equals(Arrays.asList(3, 1)));
    }

    // ---------------------------------------------------------------------------------------------

    private void login(String uid) {
        String token = "t-" + uid;
        server.state().tokens.put(token, uid);
        JSONObject user = JSON.parseObject(server.state().users.get(uid).toJSONString());
        user.put("token", token);
        TAgent.getIntance().getAccountCache().saveUserInfos(user, true);
    }

    /** The trends tab of the main screen, opened. */
    private RecyclerView feed(MainActivity main) throws Exception {
        view(main, "tv_tab_comment").performClick();
        settle(300);
        final Fragment fragment = fragment(main, CommentListFragment.class);
        waitFor(() -> fragment.getView() != null);
        return ((PullToRefreshRecyclerView) fragment.getView().findViewById(R.id.psv_list)).getRefreshableView();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> clz) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (clz.isInstance(f)) return clz.cast(f);
        }
        throw new AssertionError("no " + clz.getSimpleName());
    }

    private static List<TaUserInfo> rows(RecyclerView list) {
        List<TaUserInfo> rows = ((BaseRecordAdapter) list.getAdapter()).getDatas();
        return rows == null ? new ArrayList<TaUserInfo>() : rows;
    }

    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (TaUserInfo row : rows(list)) ids.add(row.getCommentInfo().getId());
        return ids;
    }

    /** The row at the position, scrolled into view. */
    private View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        settle(300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private File png(String name) throws Exception {
        File file = new File(app().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The showing dialog that holds the view, the latest first; null if none. */
    private static Dialog shown(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    private Dialog waitForDialog(int id) throws Exception {
        waitFor(() -> shown(id) != null);
        return shown(id);
    }

    private static void clickText(Dialog dialog, String text) {
        assertTrue(clickText(dialog.getWindow().getDecorView(), text));
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
