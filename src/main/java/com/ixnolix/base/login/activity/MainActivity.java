/*
 * Main screen with three tab fragments sharing one container, switched by hiding and showing. Each
 * fragment is created on its first selection and tagged, so recreation reuses the restored ones.
 * RxBus carries two event types through here: ToTopEvent from the home list toggles the
 * back-to-top button, which posts its own ToTopEvent to scroll, and UnReadEvent, posted whenever
 * the unread counters change, updates the visitor and like badges. Each onResume asks
 * MainPresenter for new counts, and getUnreadSuccess adds them to the running totals.
 */
package com.ixnolix.base.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.eggsy.rxbus.RxBus;
import com.eggsy.rxbus.annotation.EventSubscribe;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.app.framework.fragment.TabFragment2;
import com.ixnolix.base.comment.fragment.CommentListFragment;
import com.ixnolix.base.home.fragment.HomeListFragment;
import com.ixnolix.base.home.rxbus.ToTopEvent;
import com.ixnolix.base.login.api.presenter.MainPresenter;
import com.ixnolix.base.login.api.views.IMainView;
import com.ixnolix.base.message.rxbus.UnReadEvent;
import com.ixnolix.base.person.activity.LikeActivity;
import com.ixnolix.base.person.activity.VisitorsActivity;
import com.ixnolix.base.person.fragment.PersonListFragment;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 主界面：底部栏切换首页、动态、我三个页面，另有访客、喜欢两个入口（显示新增数量），
 * 首页列表离开顶部时显示"回到顶部"按钮
 */
public class MainActivity extends BaseActivity implements IMainView {

    private static final int TAB_HOME = 0;
    private static final int TAB_COMMENT = 1;
    private static final int TAB_PERSON = 2;
    /**
     * Tag prefix followed by the tab index; onCreate looks up restored fragments by these tags.
     */
    private static final String TAG_TAB = "main_tab_";

    /**
     * Slot i holds tab i (TAB_HOME, TAB_COMMENT, TAB_PERSON), or null until that tab is first
     * selected.
     */
    private TabFragment2[] fragments = new TabFragment2[3];
    private TextView[] mTabTvs = null;
    /**
     * -1 means no tab is selected yet, so the first selectTab call always runs.
     */
    private int select_tab_index = -1;

    private View mToTopBtn = null;
    /** 首页列表是否在顶部（由首页列表通过 ToTopEvent 告知） */
    private boolean isHomeTop = true;

    private TextView mVisitorsUnreadTv = null;
    private TextView mLikesUnreadTv = null;
    /** 未查看的新访客数、新喜欢数：每次查询累加，打开对应页面后清零 */
    private int unread_visitors = 0;
    private int unread_likes = 0;

    private MainPresenter mainPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabTvs = new TextView[]{findView(R.id.tv_tab_home), findView(R.id.tv_tab_comment), findView(R.id.tv_tab_person)};
        mToTopBtn = findView(R.id.btn_to_top);
        mVisitorsUnreadTv = findView(R.id.tv_unread_visitors);
        mLikesUnreadTv = findView(R.id.tv_unread_likes);
        // 重建时取回系统恢复的页面，避免重复添加
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = (TabFragment2) fm.findFragmentByTag(TAG_TAB + i);
        }
        setListeners();
        // Registration is undone in onDestroy, before the activity goes away.
        RxBus.register(this);
        // Always opens on the home tab, even after recreation; selectTab hides any other restored
        // tab.
        selectTab(TAB_HOME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is made once and reused; counts are queried on every resume, including on
        // return from the visitors or likes screens.
        if (mainPresenter == null) {
            mainPresenter = new MainPresenter(this);
        }
        mainPresenter.messageUnread(this);
    }

    @Override
    protected void onDestroy() {
        RxBus.unRegister(this);
        super.onDestroy();
    }

    private void setListeners() {
        for (int i = 0; i < mTabTvs.length; i++) {
            final int index = i;
            // throttleFirst ignores further clicks for 500 units of Config.windowDurationTimeUnit
            // after one is handled.
            RxView.clicks(mTabTvs[i]).throttleFirst(500, Config.windowDurationTimeUnit)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            selectTab(index);
                        }
                    });
        }
        RxView.clicks(mToTopBtn).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Posted for the home list to scroll up; changeTopBtnVisible ignores this
                        // tag when it comes back through the bus.
                        RxBus.post(new ToTopEvent(ToTopEvent.TAG_SCROLL_TO_TOP));
                    }
                });
        RxView.clicks(findView(R.id.fl_visitors)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Clearing only the visitors count and posting both counts leaves the
                        // likes badge as it was.
                        unread_visitors = 0;
                        RxBus.post(new UnReadEvent(unread_visitors, unread_likes));
                        startActivity(new Intent(MainActivity.this, VisitorsActivity.class));
                    }
                });
        RxView.clicks(findView(R.id.fl_likes)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        unread_likes = 0;
                        RxBus.post(new UnReadEvent(unread_visitors, unread_likes));
                        startActivity(new Intent(MainActivity.this, LikeActivity.class));
                    }
                });
    }

    private void selectTab(int index) {
        // Reselecting the current tab does nothing, so repeated taps build no transactions.
        if (index == select_tab_index) {
            return;
        }
        select_tab_index = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hides every other tab already created, then adds or shows the chosen one in the same
        // transaction.
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i] != null) {
                ft.hide(fragments[i]);
            }
        }
        // 页面在第一次选中时才创建
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            ft.add(R.id.fl_main_container, fragments[index], TAG_TAB + index);
        } else {
            ft.show(fragments[index]);
        }
        // commit schedules the transaction, while the tab colours and the button below update at
        // once.
        ft.commit();
        for (int i = 0; i < mTabTvs.length; i++) {
            // The selected tab's text takes colorAccent, and the others take color_333333.
            mTabTvs[i].setTextColor(getResources().getColor(i == index ? R.color.colorAccent : R.color.color_333333));
        }
        refreshToTopBtn();
    }

    /**
     * Any index other than TAB_HOME or TAB_COMMENT gives the person tab.
     */
    private TabFragment2 createFragment(int index) {
        if (index == TAB_HOME) {
            return new HomeListFragment();
        } else if (index == TAB_COMMENT) {
            return new CommentListFragment();
        } else {
            return new PersonListFragment();
        }
    }

    /**
     * "回到顶部"只在首页、且首页列表不在顶部时显示
     */
    private void refreshToTopBtn() {
        mToTopBtn.setVisibility(select_tab_index == TAB_HOME && !isHomeTop ? View.VISIBLE : View.GONE);
    }

    @EventSubscribe
    public void changeTopBtnVisible(ToTopEvent e) {
        // 自己发出的 TAG_SCROLL_TO_TOP 不处理
        if (e.tag == ToTopEvent.TAG_VISIBLE_TRUE) {
            isHomeTop = false;
        } else if (e.tag == ToTopEvent.TAG_VISIBLE_FALSE) {
            isHomeTop = true;
        } else {
            return;
        }
        refreshToTopBtn();
    }

    /**
     * Also runs for this activity's own posts, so every badge update goes through the bus.
     */
    @EventSubscribe
    public void updateUnreadLabel(UnReadEvent e) {
        showUnread(mVisitorsUnreadTv, e.visitors);
        showUnread(mLikesUnreadTv, e.likes);
    }

    private void showUnread(TextView tv, int count) {
        // Zero or negative counts hide the badge instead of showing a number.
        if (count > 0) {
            tv.setText(String.valueOf(count));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void getUnreadSuccess(int visitors, int likes) {
        // A result that arrives after the activity is destroyed is dropped, leaving the counters
        // and badges unchanged.
        if (isDestroyedCompatible()) {
            return;
        }
        // Counts add up across resumes: 2 new visitors and then 3 more show 5 until the visitors
        // entry is opened.
        unread_visitors += visitors;
        unread_likes += likes;
        RxBus.post(new UnReadEvent(unread_visitors, unread_likes));
    }
}
