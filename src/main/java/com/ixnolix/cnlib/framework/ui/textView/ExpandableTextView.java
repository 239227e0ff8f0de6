package com.ixnolix.cnlib.framework.ui.textView;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

/**
 * 可展开/收起的文本
 * Shows at most a few lines while collapsed; a tap toggles between collapsed and the full text.
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private boolean mCollapsed = true;

    /** When set, the collapsed state of each position is kept here (true = collapsed). */
    private SparseBooleanArray mCollapsedStatus = null;
    private int mPosition;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    /**
     * Sets the text and restores the collapsed state kept for this position (collapsed when none
     * is kept).
     */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        mCollapsed = collapsedStatus.get(position, true);
        setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        setText(text);
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        if (mCollapsedStatus != null) {
            mCollapsedStatus.put(mPosition, mCollapsed);
        }
        setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
    }
}
