/*
 * Robolectric tests of the main screen and of signing out, built on AppTestBase's server state and
 * its signIn, tap, settle and waitFor helpers. signInPaid seeds user 100001 as fee-paid and
 * registers a token, so the session stored in the app matches the server. Each test builds its
 * activity, drives it through taps and waits, then checks both the views and the server state the
 * app changed. The first test covers the unread badges, switching tabs by fragment tag and the
 * back-to-top button; the second covers a sign-out the server refuses and then accepts.
 */
package com.ixnolix.base.login;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.comment.fragment.CommentListFragment;
import com.ixnolix.base.home.fragment.HomeListFragment;
import com.ixnolix.base.home.fragment.RecommendFragment;
import com.ixnolix.base.login.activity.LauncherActivity;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.person.activity.LikeActivity;
import com.ixnolix.base.person.activity.SettingActivity;
import com.ixnolix.base.person.activity.VisitorsActivity;
import com.ixnolix.base.person.fragment.PersonListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainTest extends AppTestBase {

    /** A stored session of seed user 100001 who has paid the fee (set by the test), as a login leaves it. */
    private void signInPaid(String token) {
        // The flag is written into the server's own user record, so any status the app fetches for
        // 100001 reports the fee as paid.
        server.state().users.get("100001").getJSONObject("status").put("auth_fees_status", 1);
        // The server must know the token as 100001's, or requests made with it are refused; the
        // sign-out test relies on this by removing it.
        server.state().tokens.put(token, "100001");
        signIn("100001", token);
    }

    /**
     * Tab fragments are found by "main_tab_" plus the index, so index 2 gives "main_tab_2", the
     * tag PersonTestBase.mine also uses; findFragmentByTag returns null for a tab not yet added.
     */
    private static Fragment tab(FragmentActivity main, int index) {
        return main.getSupportFragmentManager().findFragmentByTag("main_tab_" + index);
    }

    @Test
    public void mainScreenHasTabsUnreadCountsAndBackToTop() throws Exception {
        signInPaid("tok-main");
        // A like is stored as "liker>liked", so this is one like from 100003 to 100001, expected
        // below as the badge text "1".
        server.state().likes.add("100003>100001");
        // One visit from 100004 to 100001, expected below as the visitor badge text "1".
        JSONObject visit = new JSONObject();
        visit.put("uid", "100004");
        visit.put("to_uid", "100001");
        visit.put("time", System.currentTimeMillis());
        server.state().visits.add(visit);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView likes = (TextView) view(main, "tv_unread_likes");
        TextView visitors = (TextView) view(main, "tv_unread_visitors");
        // The badges fill in only after the counts arrive asynchronously, so both must be visible
        // before their text is read.
        waitFor(() -> likes.getVisibility() == View.VISIBLE && visitors.getVisibility() == View.VISIBLE);
        assertEquals("1", likes.getText().toString());
        assertEquals("1", visitors.getText().toString());
        // Home, index 0, is the tab shown on start.
        assertTrue(tab(main, 0) instanceof HomeListFragment && tab(main, 0).isVisible());

        // Switching tabs hides the previous fragment rather than removing it, so tab 0 can still
        // be found by its tag and reports isHidden.
        tap(main, "tv_tab_comment");
        settle(200);
        assertTrue(tab(main, 1) instanceof CommentListFragment && tab(main, 1).isVisible());
        assertTrue(tab(main, 0).isHidden());
        tap(main, "tv_tab_person");
        settle(200);
        assertTrue(tab(main, 2) instanceof PersonListFragment && tab(main, 2).isVisible());
        tap(main, "tv_tab_home");
        settle(200);
        assertTrue(tab(main, 0).isVisible() && tab(main, 1).isHidden());

        // The home list scrolled away from the top shows the button; its click brings the list back.
        RecyclerView rv = views(fragment(main, RecommendFragment.class).getView(), RecyclerView.class).get(0);
        // Waits until the recommend list has loaded more than four items, so there is content to
        // scroll.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 4);
        View toTop = view(main, "btn_to_top");
        // canScrollVertically(-1) is true only once the list has left its top, and the button
        // follows that state.
        assertEquals(View.GONE, toTop.getVisibility());
        rv.scrollBy(0, 3000);
        settle(200);
        assertTrue(rv.canScrollVertically(-1));
        assertEquals(View.VISIBLE, toTop.getVisibility());
        toTop.performClick();
        settle(300);
        // After the click the list is back at its top and the button is gone again.
        assertFalse(rv.canScrollVertically(-1));
        assertEquals(View.GONE, toTop.getVisibility());

        // Opening the likes screen clears only the likes badge; the visitors count stays "1" until
        // its own screen is opened.
        tap(main, "fl_likes");
        assertTrue(nextActivity() instanceof LikeActivity);
        assertEquals(View.GONE, likes.getVisibility());
        assertEquals("1", visitors.getText().toString());
        tap(main, "fl_visitors");
        assertTrue(nextActivity() instanceof VisitorsActivity);
        assertEquals(View.GONE, visitors.getVisibility());
    }

    @Test
    public void signOutFromSettingsGoesThroughTheServerToLauncher() throws Exception {
        signInPaid("tok-out");
        // Settings is built directly, with the paid session already stored.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // The server refuses (the session ended there): the user stays signed in and is told.
        server.state().tokens.remove("tok-out");
        // The sign-out button asks for confirmation first, and right_btn confirms it.
        tap(setting, "btn_sign_out");
        assertTrue(dialogTexts().contains(app().getString(R.string.text_person_54)));
        tap(setting, "right_btn");
        // With the token removed, the server refuses the request: the toast appears, while the
        // local session and the screen stay as they were.
        waitForToast("请先登录");
        assertTrue(TAgent.getIntance().getAccountCache().isLogined());
        // The failed sign-out started no screen.
        assertNull(nextActivity());

        // Restoring the token makes the same request succeed.
        server.state().tokens.put("tok-out", "100001");
        tapAgain(setting, "btn_sign_out");
        tap(setting, "right_btn");
        Activity next = waitForNext(setting);

        assertTrue(next instanceof LauncherActivity);
        assertTrue(setting.isFinishing());
        // A successful sign-out deletes the token on the server and empties the local account
        // cache, so both the login flag and the stored account are gone.
        assertFalse(server.state().tokens.containsKey("tok-out"));
        assertFalse(TAgent.getIntance().getAccountCache().isLogined());
        assertNull(TAgent.getIntance().getAccountCache().getAccount());
    }
}
