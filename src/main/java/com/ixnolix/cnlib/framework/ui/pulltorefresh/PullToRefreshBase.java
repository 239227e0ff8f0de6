package com.ixnolix.cnlib.framework.ui.pulltorefresh;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnLoadMoreListener;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnRefreshListener;

/**
 * 下拉刷新 / 上拉加载
 * A vertical layout holding a header (labels), the refreshable view and a footer. Pulling down
 * while the view is at its top refreshes; reaching the end while the mode is BOTH loads more.
 * Either one lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** only pull down to refresh */
        PULL_FROM_START,
        /** pull down to refresh, and load more at the end */
        BOTH
    }

    private static final int STATE_RESET = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING_MORE = 2;

    /** The header grows by half the finger's travel. */
    private static final float FRICTION = 2.0f;

    private T mRefreshableView;
    private LinearLayout mHeaderLayout;
    private TextView mHeaderLabelTv;
    private TextView mLastUpdatedTv;
    private TextView mFooterTv;

    /** Height of the header while refreshing, and how far it must be pulled to refresh. */
    private int mHeaderHeight;
    private int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private int mState = STATE_RESET;

    private float mInitialY;
    private boolean mIsBeingDragged = false;

    private CharSequence mPullLabel = "下拉刷新";
    private CharSequence mReleaseLabel = "松开刷新";
    private CharSequence mRefreshingLabel = "正在刷新…";

    private OnRefreshListener<T> mOnRefreshListener = null;
    private OnLoadMoreListener<T> mOnLoadMoreListener = null;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderLayout = new LinearLayout(context);
        mHeaderLayout.setOrientation(VERTICAL);
        mHeaderLayout.setGravity(Gravity.CENTER);
        mHeaderLabelTv = newLabel(context);
        mLastUpdatedTv = newLabel(context);
        mLastUpdatedTv.setVisibility(GONE);
        mHeaderLayout.addView(mHeaderLabelTv);
        mHeaderLayout.addView(mLastUpdatedTv);
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mFooterTv = newLabel(context);
        mFooterTv.setText("加载中…");
        int padding = mHeaderHeight / 4;
        mFooterTv.setPadding(0, padding, 0, padding);
        mFooterTv.setVisibility(GONE);
        super.addView(mFooterTv, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newLabel(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(0xFF999999);
        return tv;
    }

    /**
     * Creates the view that is scrolled and refreshed.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        this.mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener<T> listener) {
        this.mOnLoadMoreListener = listener;
    }

    // The labels belong to the header, the pull-from-start end; the mode argument names that end.

    public void setPullLabel(@StringRes int resId, Mode mode) {
        mPullLabel = getContext().getText(resId);
    }

    public void setReleaseLabel(@StringRes int resId, Mode mode) {
        mReleaseLabel = getContext().getText(resId);
    }

    public void setRefreshingLabel(@StringRes int resId, Mode mode) {
        mRefreshingLabel = getContext().getText(resId);
        if (mState == STATE_REFRESHING) {
            mHeaderLabelTv.setText(mRefreshingLabel);
        }
    }

    public void setLastUpdatedLabel(CharSequence label, Mode mode) {
        mLastUpdatedTv.setText(label);
        mLastUpdatedTv.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
    }

    /**
     * Starts a refresh and calls the OnRefreshListener.
     * @param doScroll true shows the header while refreshing
     */
    public void doRefreshing(boolean doScroll) {
        mState = STATE_REFRESHING;
        mIsBeingDragged = false;
        mFooterTv.setVisibility(GONE);
        mHeaderLabelTv.setText(mRefreshingLabel);
        setHeaderHeight(doScroll ? mHeaderHeight : 0);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * Ends a refresh or a load-more.
     */
    public void onRefreshComplete() {
        mState = STATE_RESET;
        setHeaderHeight(0);
        mFooterTv.setVisibility(GONE);
    }

    /**
     * Called by subclasses when the refreshable view has been scrolled to its end. Loads more when
     * the mode is BOTH and nothing else is running.
     */
    protected void onReachEnd() {
        if (mState == STATE_RESET && mMode == Mode.BOTH && mOnLoadMoreListener != null) {
            mState = STATE_LOADING_MORE;
            mFooterTv.setVisibility(VISIBLE);
            mOnLoadMoreListener.onLoadMore(this);
        }
    }

    protected boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderLayout.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            mHeaderLayout.setLayoutParams(params);
        }
    }

    /**
     * Starts a pull-down when the view is at its top, or loads more when the finger pushes up at
     * the end (a list shorter than the screen never scrolls, so this is how its end is reached).
     */
    private void checkDragStart(float dy) {
        if (mState != STATE_RESET || mIsBeingDragged) {
            return;
        }
        if (dy > mTouchSlop && isReadyForPullStart()) {
            mIsBeingDragged = true;
        } else if (dy < -mTouchSlop && isReadyForPullEnd()) {
            onReachEnd();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getY() - mInitialY);
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                checkDragStart(dy);
                if (mIsBeingDragged) {
                    int pulled = (int) (Math.max(0f, dy - mTouchSlop) / FRICTION);
                    setHeaderHeight(pulled);
                    mHeaderLabelTv.setText(pulled >= mHeaderHeight ? mReleaseLabel : mPullLabel);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && mHeaderLayout.getLayoutParams().height >= mHeaderHeight) {
                        doRefreshing(true);
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
