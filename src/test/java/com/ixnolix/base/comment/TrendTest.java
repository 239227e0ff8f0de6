/*
 * Drives the trend screens from the main screen's trends tab and checks each against the server's
 * seeded state. It covers feed order and paging, publishing with photos, the detail with its
 * tippers, tipping against the balance, deleting one's own trend, one user's trend list, and
 * blocking or chatting from a row. The helpers at the end open the tab and wait for a given row
 * count, open a detail from a row, and read trend ids from a list. Tests read both the list rows,
 * as TaUserInfo, and the server's trends and users, to check that each action changed both sides.
 */
package com.ixnolix.base.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.comment.activity.CommentDetailActivity;
import com.ixnolix.base.comment.activity.CommentMeActivity;
import com.ixnolix.base.comment.activity.CommentPublishActivity;
import com.ixnolix.base.comment.activity.CommentTaActivity;
import com.ixnolix.base.comment.fragment.CommentListFragment;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.person.fragment.PersonListFragment;
import com.ixnolix.cnlib.framework.ui.wheelpicker.view.WheelCurvedPicker;
import com.ixnolix.ease.chat.ui.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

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

    /**
     * Clears the cached account before each test, so no signed-in account carries over from an
     * earlier test.
     */
    @Before
    public void signOut() {
        TAgent.getIntance().getAccountCache().clear();
    }

    @Test
    public void feedListsTrendsNewestFirstWithPhotosAndPages() throws Exception {
        // Puts ten copies of the first seeded trend at the head of the server list, with ids 100
        // to 109 and times falling by 1 ms per id, so id 100 is the newest copy and 109 the
        // oldest.
        for (int i = 0; i < 10; i++) {
            // A round trip through JSON text gives an independent copy, so setting the id and time
            // leaves the seeded trend unchanged.
            JSONObject trend = JSON.parseObject(server.state().trends.get(0).toJSONString());
            trend.put("trend_id", 100 + i);
            trend.put("time", 1700000000000L - i);
            server.state().trends.add(0, trend);
        }
        MainActivity main = main("100001");
        final RecyclerView feed = feed(main, 10);
        // The feed orders by time, not by position in the server list: seeded trends 3, 2 and 1
        // come first, then copy 100 (time T) before 101 (time T-1).
        assertEquals(Arrays.asList(3, 2, 1, 100, 101), ids(feed).subList(0, 5));

        // Row 1 has two photos, so its pager has two pages and its dots are shown; row 0 has none
        // and its pager is hidden.
        View withPhotos = row(feed, 1);
        assertEquals(2, ((ViewPager) withPhotos.findViewById(R.id.p_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, withPhotos.findViewById(R.id.p_dots).getVisibility());
        assertTrue(texts(withPhotos).contains("15金币"));
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.p_list).getVisibility());

        // Load-more is called directly with a null argument; the next page appends the three
        // oldest copies, 107 to 109, after the first ten rows.
        fragment(main, CommentListFragment.class).onLoadMore(null);
        waitFor(() -> rows(feed).size() == 13);
        assertEquals(Arrays.asList(107, 108, 109), ids(feed).subList(10, 13));
        failedRefreshThenLoadMore(fragment(main, CommentListFragment.class), "100001");
    }

    @Test
    public void publishTellsOfEmptyTextThenSendsPhotosAndTheTrendHeadsTheFeed() throws Exception {
        MainActivity main = main("100001");
        final RecyclerView feed = feed(main, 3);

        tap(main, "btn_publish");
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent started = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CommentPublishActivity.class.getName(), started.getComponent().getClassName());
        CommentPublishActivity publish = Robolectric.buildActivity(CommentPublishActivity.class, started).setup().get();

        // Publishing with no text shows the empty-text toast synchronously, before any picture or
        // text is given.
        Shadows.shadowOf(publish).clickMenuItem(R.id.action_publish);
        assertEquals(app().getString(R.string.text_comment_11), toast());

        ((RecyclerView) view(publish, "rv_list")).getChildAt(0).findViewById(R.id.ibtn_add).performClick();
        // Two 8x8 pictures are picked, and the text ends with a space that the stored content no
        // longer has.
        pick(publish, picture("a.png", 8, 8), picture("b.png", 8, 8));
        type(publish, "et_content", "新的一天 ");
        Shadows.shadowOf(publish).clickMenuItem(R.id.action_publish);
        waitFor(publish::isFinishing);

        JSONObject trend = server.state().trends.get(server.state().trends.size() - 1);
        assertEquals("100001", trend.getString("uid"));
        assertEquals("新的一天", trend.getString("content"));
        JSONArray images = trend.getJSONArray("image");
        assertEquals(2, images.size());
        assertTrue(images.getJSONObject(0).getJSONObject("img").getString("url").startsWith(server.url()));
        // The publish screen ends with RESULT_OK; passing that result back to the main screen
        // below is followed by the feed listing the new trend first.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(publish).getResultCode());

        Shadows.shadowOf(main).receiveResult(started, Activity.RESULT_OK, Shadows.shadowOf(publish).getResultIntent());
        waitFor(() -> rows(feed).size() == 4);
        assertEquals(trend.getIntValue("trend_id"), ids(feed).get(0).intValue());
    }

    @Test
    public void detailShowsTheTrendAndWhoTippedHowMuch() throws Exception {
        MainActivity main = main("100001");
        final RecyclerView feed = feed(main, 3);

        // Row 1 is trend 2, with two photos and two tips, of 5 and 10 coins, 15 in all.
        final CommentDetailActivity detail = detail(feed, 1);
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
        MainActivity main = main("100001");
        final RecyclerView feed = feed(main, 3);
        final CommentDetailActivity detail = detail(feed, 2);

        tap(detail, "btn_give_bean");
        final Dialog send = shown(R.id.btn_send);
        waitFor(() -> texts(send.findViewById(R.id.tv_balance)).contains("120金币"));
        WheelCurvedPicker wheel = (WheelCurvedPicker) send.findViewById(R.id.wcp_a);
        // 200 is above the 120-coin balance, so sending opens a confirm dialog; its left button
        // closes it and the send dialog stays open with no coins moved.
        wheel.setItemIndex(indexOf(wheel, "200"));
        send.findViewById(R.id.btn_send).performClick();
        assertTrue(texts(shown(R.id.right_btn).getWindow().getDecorView()).contains(app().getString(R.string.text_comment_17)));
        shown(R.id.right_btn).findViewById(R.id.left_btn).performClick();
        assertTrue(send.isShowing());

        wheel.setItemIndex(indexOf(wheel, "20"));
        Thread.sleep(600);
        send.findViewById(R.id.btn_send).performClick();
        waitForToast("打赏成功，共20金币");
        // The tip moves 20 coins: 100001 goes from 120 to 100, 100003 from 500 to 520, and trend 1
        // records 20.
        assertEquals(20, server.state().trends.get(0).getIntValue("amount"));
        assertEquals(100, server.state().users.get("100001").getJSONObject("basic").getIntValue("money"));
        assertEquals(520, server.state().users.get("100003").getJSONObject("basic").getIntValue("money"));
        // The app's balance falls by the tip too.
        assertEquals(100, TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().getMoney());
        final RecyclerView tippers = (RecyclerView) view(detail, "rv_list");
        // Trend 1 had no tips before, so the list now holds only this one, from 100001.
        waitFor(() -> rows(tippers).size() == 1);
        assertEquals("100001", rows(tippers).get(0).getBaseInfo().getUid());
        assertEquals("20金币", ((TextView) view(detail, "tv_beans")).getText().toString());
    }

    @Test
    public void myTrendsDeleteAfterAskingAndTheTrendLeavesFeedListAndDetail() throws Exception {
        // 100002 wrote trend 2.
        MainActivity main = main("100002");
        final RecyclerView feed = feed(main, 3);
        // Row 1 (trend 2) is kept so its detail can be reopened after the delete.
        TaUserInfo row = rows(feed).get(1);

        tapAgain(main, "tv_tab_person");
        settle(1000);
        // The person tab's trends button opens CommentMeActivity, which lists 100002's single
        // trend.
        fragment(main, PersonListFragment.class).getView().findViewById(R.id.btn_comment).performClick();
        final Activity mine = nextActivity();
        assertTrue(mine instanceof CommentMeActivity);
        final RecyclerView list = list(mine.findViewById(R.id.psv_list));
        waitFor(() -> rows(list).size() == 1);

        row(list, 0).findViewById(R.id.btn_more).performClick();
        // The menu's delete entry removes the trend on the server, three trends down to two; the
        // list empties and shows its empty view, and the feed loses trend 2 as well.
        chooseInMenu(app().getString(R.string.text_boys_sys_18));
        waitFor(() -> server.state().trends.size() == 2);
        waitFor(() -> rows(list).isEmpty());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(Arrays.asList(3, 1), ids(feed));

        // Opening the detail of the deleted trend from the saved row ends in a dialog whose text
        // says the trend was deleted.
        CommentDetailActivity.actionStart(main, row, row.getCommentInfo());
        nextActivity();
        Dialog gone = waitForDialog(R.id.right_btn);
        assertTrue(texts(gone.getWindow().getDecorView()).contains("该动态已被删除"));
    }

    @Test
    public void oneUsersTrendsFromTheProfile() throws Exception {
        MainActivity main = main("100001");
        final RecyclerView feed = feed(main, 3);
        // Tapping the avatar in row 0 (trend 3, by 100005) opens that user's profile.
        row(feed, 0).findViewById(R.id.iv_head).performClick();
        TaPersonActivity profile = (TaPersonActivity) nextActivity();
        settle(1000);

        tap(profile, "btn_comment");
        final Activity trends = nextActivity();
        assertTrue(trends instanceof CommentTaActivity);
        final RecyclerView list = list(trends.findViewById(R.id.psv_list));
        // The list holds only trend 3, the one trend by 100005.
        waitFor(() -> rows(list).size() == 1);
        assertEquals("100005", rows(list).get(0).getBaseInfo().getUid());
        assertEquals(Arrays.asList(3), ids(list));

        // a user without a name: the screen closes at once
        CommentTaActivity.actionStart(profile, "100005", "");
        assertTrue(nextActivity().isFinishing());
    }

    @Test
    public void aRowBlocksItsAuthorOrOpensAChatWithHim() throws Exception {
        MainActivity main = main("100001");
        final RecyclerView feed = feed(main, 3);

        row(feed, 0).findViewById(R.id.btn_chat).performClick();
        Activity chat = waitForNext(main);
        assertTrue(chat instanceof ChatActivity);
        // The chat is addressed by the author's uid_md5, not the plain uid.
        assertEquals(rows(feed).get(0).getBaseInfo().getUid_md5(), chat.getIntent().getStringExtra(ChatActivity.EXTRA_USER_ID));

        row(feed, 1).findViewById(R.id.btn_more).performClick();
        // Block from the row's menu, then confirm with the dialog's right button; the server
        // records "100001>100002" (blocker>blocked), and the feed drops trend 2.
        chooseInMenu(app().getString(R.string.text_home_20));
        shown(R.id.right_btn).findViewById(R.id.right_btn).performClick();
        waitFor(() -> server.state().blacks.contains("100001>100002"));
        waitFor(() -> ids(feed).equals(Arrays.asList(3, 1)));
    }

    // ---------------------------------------------------------------------------------------------

    /** The trends tab of the main screen, opened, once it lists the given number of trends. */
    private RecyclerView feed(MainActivity main, int count) throws Exception {
        // Taps the tab, leaves 300 ms for the fragment to attach, then polls until the list shows
        // exactly count rows.
        tap(main, "tv_tab_comment");
        settle(300);
        final RecyclerView feed = list(fragment(main, CommentListFragment.class));
        waitFor(() -> rows(feed).size() == count);
        return feed;
    }

    /**
     * Clicks the row's root view, which starts the detail screen, and returns that screen.
     */
    private CommentDetailActivity detail(RecyclerView feed, int position) throws Exception {
        row(feed, position).findViewById(R.id.ll_item_root).performClick();
        return (CommentDetailActivity) nextActivity();
    }

    /**
     * Trend ids in row order, taken from each row's comment info.
     */
    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (TaUserInfo row : rows(list)) ids.add(row.getCommentInfo().getId());
        return ids;
    }
}
