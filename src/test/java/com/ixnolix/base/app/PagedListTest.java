package com.ixnolix.base.app;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.R;
import com.ixnolix.base.person.activity.BlacksActivity;
import com.ixnolix.cnlib.framework.adapter.BaseJsonArrayQuickAdapter;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The paged list of the base record screen, through the blacklist screen against the stand-in (10 rows a page).
 */
public class PagedListTest extends AppTestBase {

    private static final String ME = "100001";

    /** Blocks the other seed users, and as many new users as needed, until ME has blocked the given number. */
    private List<String> blockUsers(int n) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String uid = String.valueOf(100002 + i);
            if (!server.state().users.containsKey(uid)) {
                newUser("100002", uid).put("name", "用户" + uid);
            }
            server.state().blacks.add(ME + ">" + uid);
            names.add(0, server.state().users.get(uid).getJSONObject("basic").getString("name"));
        }
        return names;
    }

    /** The blacklist screen of ME, signed in. */
    private Activity blacks() {
        signIn(ME);
        return Robolectric.buildActivity(BlacksActivity.class).setup().get();
    }

    private RecyclerView list(Activity activity) {
        return list(view(activity, "psv_list"));
    }

    private List<String> rowNames(Activity activity) {
        RecyclerView rv = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** A user's scroll: a little back up, then down as far as the list goes. */
    private void scrollToEnd(Activity activity) throws Exception {
        settle(100);
        list(activity).scrollBy(0, -200);
        list(activity).scrollBy(0, 100000);
    }

    private int rows(Activity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    @Test
    public void pagesLoadAsTheUserScrollsUntilAPageComesBackEmpty() throws Exception {
        List<String> names = blockUsers(12);
        Activity activity = blacks();

        waitFor(() -> rows(activity) == 10);
        assertEquals(names.subList(0, 10), rowNames(activity));
        assertEquals(View.GONE, view(activity, "tv_empty").getVisibility());

        scrollToEnd(activity);
        waitFor(() -> rows(activity) == 12);
        assertEquals(names, rowNames(activity));
        assertNull(toast());

        // page 2 was short: the next scroll finds page 3 empty, keeps the rows and says there is no more
        scrollToEnd(activity);
        waitForToast(app().getString(R.string.text_boys_sys_9));
        assertEquals(12, rows(activity));

        // after that, scrolling asks for nothing more, even when the server has more
        List<String> all = blockUsers(14);
        ShadowToast.reset();
        scrollToEnd(activity);
        settle(1500);
        assertEquals(12, rows(activity));
        assertNull(toast());

        // pulling down starts again from page 1, and scrolling then loads page 2 again
        pullDown(activity);
        waitFor(() -> rows(activity) == 10);
        assertEquals(all.subList(0, 10), rowNames(activity));
        scrollToEnd(activity);
        waitFor(() -> rows(activity) == 14);
        assertEquals(all, rowNames(activity));
    }

    /** A finger dragging the list down from its top and letting go. */
    private void pullDown(Activity activity) throws Exception {
        list(activity).scrollToPosition(0);
        settle(100);
        View psv = view(activity, "psv_list");
        long t = SystemClock.uptimeMillis();
        float x = psv.getWidth() / 2f;
        psv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            psv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        psv.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 700, 0));
    }

    @Test
    public void aFailedPageKeepsTheRowsAndTheSamePageIsAskedForAgain() throws Exception {
        List<String> names = blockUsers(12);
        Activity activity = blacks();
        waitFor(() -> rows(activity) == 10);

        // the session ends on the server: load-more fails, the rows stay and the error is shown
        server.state().tokens.clear();
        scrollToEnd(activity);
        waitForToast("请先登录");
        assertEquals(10, rows(activity));
        assertEquals(View.GONE, view(activity, "tv_empty").getVisibility());

        server.state().tokens.put("t" + ME, ME);
        scrollToEnd(activity);
        waitFor(() -> rows(activity) == 12);
        assertEquals(names, rowNames(activity));

        // a failed pull-down keeps the rows, and the next scroll asks for the page after them, not page 2 again
        server.state().tokens.clear();
        ShadowToast.reset();
        pullDown(activity);
        waitForToast("请先登录");
        server.state().tokens.put("t" + ME, ME);
        scrollToEnd(activity);
        waitForToast(app().getString(R.string.text_boys_sys_9));
        assertEquals(names, rowNames(activity));
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyView() throws Exception {
        Activity activity = blacks();

        TextView empty = (TextView) view(activity, "tv_empty");
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.person_blacks_empty), empty.getText().toString());
        assertEquals(0, rows(activity));
        assertTrue(screen(activity).contains(app().getString(R.string.person_black_list)));
    }

    @Test
    public void aChildClickAfterADeleteGivesTheRowsPositionAtTheClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseJsonArrayQuickAdapter adapter = new BaseJsonArrayQuickAdapter(android.R.layout.simple_list_item_1, JSON.parseArray("[{},{},{}]")) {
            @Override
            protected void convert(BaseViewHolder helper, int position, JSONObject data) {
                helper.itemView.setOnClickListener(new OnItemChildClickListener(helper));
            }
        };
        List<Integer> clicked = new ArrayList<>();
        adapter.setItemChildClickListener((a, v, position) -> clicked.add(position));
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        settle(100);

        adapter.delete(0);
        settle(500);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList(1), clicked);
    }
}
