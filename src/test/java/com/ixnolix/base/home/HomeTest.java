/*
 * Drives the home screens in Robolectric against the inherited `server`, whose seeded users and
 * recorded state (users, visits, likes, blacks) each test edits before acting and checks
 * afterwards. Each test builds an activity, taps views found by id name, and polls with waitFor
 * until lists or dialogs reflect the server's answers. The helpers at the end follow one pattern:
 * recommend waits for the seven other seed rows, profile opens a row's TaPersonActivity and waits
 * until no dialog shows, and uids and first read list contents and scroll position. The @Before
 * hook clears the account cache so no account cached by an earlier test is still signed in.
 */
package com.ixnolix.base.home;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.home.activity.IamVisitorActivity;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.home.fragment.BillboardFragment;
import com.ixnolix.base.home.fragment.NearbyFragment;
import com.ixnolix.base.home.fragment.RecommendFragment;
import com.ixnolix.base.login.activity.LauncherActivity;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.person.activity.AlbumWallActivity;
import com.ixnolix.base.person.activity.DepositActivity;
import com.ixnolix.base.person.activity.GrievancesActivity;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Browsing as a visitor, the three home lists, filters, another user's profile, like, block and report,
 * and the permission gate, on the seeded users of the backend stand-in.
 */
public class HomeTest extends AppTestBase {

    /**
     * Runs before every test, so a visitor flow never inherits a signed-in account from a previous
     * test.
     */
    @Before
    public void signOut() {
        TAgent.getIntance().getAccountCache().clear();
    }

    @Test
    public void visitorSeesTheFirstPageOnlyThenIsAskedToLogIn() throws Exception {
        // Twelve users: two more than a page.
        for (int i = 1; i <= 4; i++) {
            // The create_time values run from 1600000001 to 1600000004, one per added user, so
            // ordering by time is deterministic; 200001 gets the smallest of them.
            newUser("100002", "20000" + i).put("create_time", "160000000" + i);
        }
        // The launcher's visitor button leads to IamVisitorActivity, which the cast on the next
        // started activity confirms.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        tap(launcher, "btn_visitor");
        final IamVisitorActivity visitor = (IamVisitorActivity) nextActivity();
        final RecyclerView list = list(visitor.findViewById(R.id.psv_list));
        // Ten rows make a full first page; 200001 has the lowest create_time of the added users,
        // so newest-first paging leaves it off page one.
        waitFor(() -> rows(list).size() == 10);
        assertFalse(uids(list).contains("200001"));

        // For a visitor, load-more brings up the login form instead of page two, and the row count
        // stays at ten.
        visitor.onLoadMore((PullToRefreshRecyclerView) visitor.findViewById(R.id.psv_list));
        waitForDialog(R.id.ll_login_form);
        assertEquals(10, rows(list).size());
    }

    @Test
    public void threeTabsListByTheirOrderAndBackToTopScrollsTheShownOne() throws Exception {
        MainActivity main = main("100001");
        final RecyclerView recommend = recommend(main);
        // Newest first, without the user himself.
        assertEquals(Arrays.asList("100008", "100007", "100006", "100005", "100004", "100003", "100002"), uids(recommend));

        // The pager index picks the tab: 0 is recommend, 1 is nearby and 2 is the ranking held by
        // BillboardFragment.
        ViewPager pager = (ViewPager) view(main, "container");
        pager.setCurrentItem(1);
        final RecyclerView nearby = list(fragment(main, NearbyFragment.class));
        // The nearby list fills asynchronously after the switch, so the test waits for all seven
        // rows before reading the order.
        waitFor(() -> rows(nearby).size() == 7);
        // Nearest to Shenzhen first: Shenzhen, Guangzhou, Wuhan, ..., Beijing last.
        assertEquals(Arrays.asList("100008", "100002", "100007"), uids(nearby).subList(0, 3));
        assertEquals("100003", uids(nearby).get(6));
        // The nearest row shows its distance as 3.0km in one of its text views.
        assertTrue(texts(row(nearby, 0)).contains("3.0km"));

        pager.setCurrentItem(2);
        final RecyclerView ranking = list(fragment(main, BillboardFragment.class));
        waitFor(() -> rows(ranking).size() > 0);
        // Most coins first; users with none are not ranked.
        assertEquals(Arrays.asList("100003", "100007", "100005", "100002", "100006"), uids(ranking));
        // The filter button is hidden while the ranking tab is shown.
        assertEquals(View.GONE, view(main, "btn_filter").getVisibility());

        // Scrolling to position 4 makes the first visible item non-zero, and the back-to-top
        // button is then expected to show.
        ranking.scrollToPosition(4);
        settle(500);
        assertTrue(first(ranking) > 0);
        assertEquals(View.VISIBLE, view(main, "btn_to_top").getVisibility());
        // Recommend is scrolled as well, so the test can check that back-to-top scrolls only the
        // tab on screen.
        recommend.scrollToPosition(6);
        settle(500);
        tap(main, "btn_to_top");
        settle(500);
        assertEquals(0, first(ranking));
        assertTrue(first(recommend) > 0);
        // Once the shown list is back at position 0 the button hides again, even though recommend
        // stays scrolled.
        assertEquals(View.GONE, view(main, "btn_to_top").getVisibility());
    }

    @Test
    public void aFailedRefreshLeavesTheRecommendListPagingOn() throws Exception {
        for (int i = 1; i <= 4; i++) {
            // Four added users plus the seven other seed users give 100001 eleven candidates: ten
            // on the first page and one on load-more.
            newUser("100002", "20000" + i);
        }
        MainActivity main = main("100001");
        RecommendFragment page = fragment(main, RecommendFragment.class);
        RecyclerView list = list(page);
        waitFor(() -> rows(list).size() == 10);
        // Load-more asks for page two, which holds only the eleventh row.
        page.onLoadMore(null);
        waitFor(() -> rows(list).size() == 11);
        failedRefreshThenLoadMore(page, "100001");
    }

    @Test
    public void nearbyTellsAUserWhoseLatitudeIsUnknown() throws Exception {
        // An empty latitude for the signed-in user makes the nearby tab show the text_home_27
        // toast, while its list still shows all seven users.
        server.state().users.get("100001").getJSONObject("basic").put("latitude", "");
        // Under xhdpi the density is 2, so the dimension checks below compare real pixel sizes
        // instead of values that would match at density 1.
        RuntimeEnvironment.setQualifiers("xhdpi");
        MainActivity main = main("100001");
        ((ViewPager) view(main, "container")).setCurrentItem(1);
        // the chosen tab's label grows from x10 to x12, in pixels on any screen
        TabLayout tabs = (TabLayout) view(main, "tabs");
        // getTextSize returns pixels, so it is compared with getDimensionPixelSize, allowing 0.1
        // for float rounding.
        assertEquals(app().getResources().getDimensionPixelSize(R.dimen.x12), ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_label)).getTextSize(), 0.1);
        assertEquals(app().getResources().getDimensionPixelSize(R.dimen.x10), ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_label)).getTextSize(), 0.1);
        final RecyclerView nearby = list(fragment(main, NearbyFragment.class));
        waitFor(() -> rows(nearby).size() == 7);
        assertTrue(ShadowToast.showedToast(app().getString(R.string.text_home_27)));
    }

    @Test
    public void filterChoicesGoWithTheRequestAndNarrowTheList() throws Exception {
        MainActivity main = main("100001");
        final RecyclerView recommend = recommend(main);

        // filterByRole opens the role picker, and wheel then chooses 0.5 in it.
        Dialog filter = filterByRole(main);
        wheel("0.5");
        // tv_size opens the second picker, and the role label must still read 0.5 afterwards.
        filter.findViewById(R.id.tv_size).performClick();
        wheel("偏瘦");
        assertEquals("0.5", ((TextView) filter.findViewById(R.id.tv_role)).getText().toString());
        // Confirming sends both choices with the recommend request; only user 100008 matches, and
        // the cached filter is marked as active.
        filter.findViewById(R.id.btn_ok).performClick();

        waitFor(() -> rows(recommend).size() == 1);
        assertEquals(Arrays.asList("100008"), uids(recommend));
        assertTrue(TAgent.getIntance().getTCache().getFilterRecommendVo().isfilter());
    }

    @Test
    public void profileShowsTheUserRecordsTheVisitAndOpensTheAlbum() throws Exception {
        // Six copies of the first photo get img.param values 1000022 to 1000027, so the server
        // holds seven photos, while the album view is asserted to show six.
        JSONArray photos = server.state().users.get("100002").getJSONObject("basic").getJSONArray("photos");
        for (int i = 2; i <= 7; i++) {
            // Serializing to text and parsing back gives an independent copy, so changing
            // img.param leaves the original photo untouched.
            JSONObject photo = JSON.parseObject(photos.getJSONObject(0).toJSONString());
            photo.getJSONObject("img").put("param", 1000020 + i);
            photos.add(photo);
        }
        MainActivity main = main("100001");
        final RecyclerView recommend = recommend(main);

        // Row 6 of the newest-first list is 100002, the oldest of the seven.
        final TaPersonActivity profile = profile(recommend, 6);
        // Opening a profile makes the server record exactly one visit, from the viewer to the
        // viewed user.
        waitFor(() -> server.state().visits.size() == 1);
        settle(500);
        JSONObject visit = server.state().visits.get(0);
        assertEquals("100001", visit.getString("uid"));
        assertEquals("100002", visit.getString("to_uid"));
        assertEquals("会做饭，想找个能一起看电影的人。", ((TextView) view(profile, "tv_signatrue")).getText().toString());
        assertEquals(2, ((RecyclerView) view(profile, "rv_featrue")).getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) view(profile, "rv_album")).getAdapter().getItemCount());

        // Tapping the sixth album cell opens the album wall.
        row((RecyclerView) view(profile, "rv_album"), 5).findViewById(R.id.iv_img).performClick();
        Activity wall = nextActivity();
        assertTrue(wall instanceof AlbumWallActivity);
    }

    @Test
    public void likeAndUnlikeFromTheListAndFromTheProfile() throws Exception {
        MainActivity main = main("100001");
        final RecyclerView recommend = recommend(main);

        // From the list: the card's heart.
        row(recommend, 0).findViewById(R.id.cb_like).performClick();
        // The liked toast confirms the request finished; row 0 is 100008, and likes are stored as
        // "from>to".
        waitForToast(app().getString(R.string.text_home_24));
        assertTrue(server.state().likes.contains("100001>100008"));

        // From the profile; back on the list the card shows it.
        TaPersonActivity profile = profile(recommend, 6);
        // The like box takes one change in 500 ms, the one it shows on opening included.
        tapAgain(profile, "btn_like");
        // The like request's progress dialog must close before the server state is read.
        waitForProgress();
        assertTrue(server.state().likes.contains("100001>100002"));
        // Finishing the profile returns to the list, whose row 6 must now show the like made on
        // the profile.
        profile.finish();
        CheckBox heart = (CheckBox) row(recommend, 6).findViewById(R.id.cb_like);
        assertTrue(heart.isChecked());

        // Unlike from the list.
        heart.performClick();
        // Unliking removes only this pair; the earlier like of 100008 stays.
        waitForToast(app().getString(R.string.text_home_25));
        assertFalse(server.state().likes.contains("100001>100002"));
        assertFalse(((CheckBox) row(recommend, 6).findViewById(R.id.cb_like)).isChecked());
        assertTrue(server.state().likes.contains("100001>100008"));
    }

    @Test
    public void blockFromTheProfileMenuDropsTheUserAndReportOpensItsForm() throws Exception {
        MainActivity main = main("100001");
        final RecyclerView recommend = recommend(main);
        TaPersonActivity profile = profile(recommend, 6);

        tap(profile, "btn_more");
        // text_home_21 is the report entry, and the report screen receives the target uid in
        // EXTRAS_KEY_TO_ID.
        chooseInMenu(app().getString(R.string.text_home_21));
        Activity report = nextActivity();
        assertTrue(report instanceof GrievancesActivity);
        assertEquals("100002", report.getIntent().getStringExtra("EXTRAS_KEY_TO_ID"));

        tapAgain(profile, "btn_more");
        // text_home_20 blocks; it asks for confirmation, which right_btn gives.
        chooseInMenu(app().getString(R.string.text_home_20));
        shown(R.id.right_btn).findViewById(R.id.right_btn).performClick();
        waitFor(() -> server.state().blacks.contains("100001>100002"));
        // The blocked user leaves the list locally before any refresh.
        waitFor(() -> !uids(recommend).contains("100002"));

        // The server leaves him out too.
        List<TaUserInfo> before = rows(recommend);
        ((PullToRefreshRecyclerView) fragment(main, RecommendFragment.class).getView().findViewById(R.id.psv_list)).doRefreshing(true);
        // The wait compares by reference, so it ends when rows returns a different list object
        // than before the refresh.
        waitFor(() -> rows(recommend) != before);
        // Six rows: the seven other users minus the blocked one.
        assertEquals(6, rows(recommend).size());
        assertFalse(uids(recommend).contains("100002"));
    }

    @Test
    public void eachRefusalOfThePermissionGateReachesItsDialog() throws Exception {
        // 100002: no VIP, not certified, deposit paid.
        MainActivity main = main("100002");
        final RecyclerView recommend = recommend(main);

        // -10005: a VIP filter.
        Dialog filter = filterByRole(main);
        // Both dialogs are dismissed afterwards so the waits that follow find no leftover dialog.
        Dialog vip = waitForDialog(R.id.btn_go_vip);
        assertEquals(app().getString(R.string.text_person_124), ((TextView) vip.findViewById(R.id.tv_tip)).getText().toString());
        vip.dismiss();
        filter.dismiss();

        // -10002: chat before liking each other, with the server's words.
        TaPersonActivity profile = profile(recommend, 4);
        tap(profile, "btn_chat");
        vip = waitForDialog(R.id.btn_go_vip);
        assertEquals("互相喜欢后才能聊天，开通会员可直接和TA聊天", ((TextView) vip.findViewById(R.id.tv_tip)).getText().toString());
        vip.dismiss();

        // -40000: like without certification or deposit.
        server.state().users.get("100002").getJSONObject("status").put("is_money", 0);
        tapAgain(profile, "btn_like");
        waitForDialog(R.id.btn_auth_health).dismiss();
        assertFalse(((CheckBox) view(profile, "cb_like")).isChecked());
        assertTrue(server.state().likes.isEmpty());

        // -50000: like while the certification is under review: the deposit tip leads to DepositActivity.
        server.state().users.get("100002").getJSONObject("basic").getJSONObject("health_info")
                .getJSONObject("health_auth").put("auth_status", 2);
        tapAgain(profile, "btn_like");
        // auth_status 2 marks the certification as under review; the tip's right button leads to
        // DepositActivity, and the cached account picks up the new status.
        Dialog tip = waitForDialog(R.id.right_btn);
        assertTrue(texts(tip.getWindow().getDecorView()).contains(app().getString(R.string.text_person_126)));
        tip.findViewById(R.id.right_btn).performClick();
        assertTrue(nextActivity() instanceof DepositActivity);
        assertEquals(2, TAgent.getIntance().getAccountCache().getUserInfo().getHealthInfo().getAuth_status());
        assertTrue(server.state().likes.isEmpty());
    }

    // ---------------------------------------------------------------------------------------------

    /** The recommended list of the main screen, once it shows the seven other seed users. */
    private RecyclerView recommend(MainActivity main) throws Exception {
        // The list loads asynchronously; seven rows means every other seed user is shown.
        final RecyclerView recommend = list(fragment(main, RecommendFragment.class));
        waitFor(() -> rows(recommend).size() == 7);
        return recommend;
    }

    /** Opens the filter and taps its role; returns the filter. */
    private Dialog filterByRole(MainActivity main) {
        tap(main, "btn_filter");
        // The filter dialog is the one that holds btn_ok.
        Dialog filter = shown(R.id.btn_ok);
        filter.findViewById(R.id.tv_role).performClick();
        return filter;
    }

    /** Opens the profile of the row's user, once its request is answered. */
    private TaPersonActivity profile(RecyclerView list, int position) throws Exception {
        // ll_item_root is the tappable root of a row's card.
        row(list, position).findViewById(R.id.ll_item_root).performClick();
        TaPersonActivity profile = (TaPersonActivity) nextActivity();
        waitForProgress();
        return profile;
    }

    /**
     * Collects uids in display order from the bound rows.
     */
    private static List<String> uids(RecyclerView list) {
        List<String> uids = new ArrayList<>();
        for (TaUserInfo user : rows(list)) uids.add(user.getBaseInfo().getUid());
        return uids;
    }

    private static int first(RecyclerView list) {
        // Relies on a LinearLayoutManager; any other layout manager would fail the cast.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** Waits until no dialog shows: the progress dialog of a request is gone. */
    private void waitForProgress() throws Exception {
        waitFor(() -> {
            // Any showing dialog keeps the wait going, not only a progress one.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
            return true;
        });
    }
}
