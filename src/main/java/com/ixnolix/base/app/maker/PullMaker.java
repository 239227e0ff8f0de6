/*
 * Sets shared pull-to-refresh text on a PullToRefreshBase, for the pull-from-start header only.
 * One method gives the pull, release and refreshing states the same string resource. The other
 * sets the last-updated label to the current time, so the label shows when it was called. Both
 * return at once for a null view.
 */
package com.ixnolix.base.app.maker;

import com.hyphenate.easeui.utils.EaseDateUtils;
import com.ixnolix.base.R;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;

import java.util.Date;

public class PullMaker {

    public static void setDefaultLabel(PullToRefreshBase mListPsv) {
        if (null == mListPsv)
            return;

        mListPsv.setPullLabel(R.string.text_boys_sys_0, PullToRefreshBase.Mode.PULL_FROM_START);
        mListPsv.setReleaseLabel(R.string.text_boys_sys_0, PullToRefreshBase.Mode.PULL_FROM_START);
        mListPsv.setRefreshingLabel(R.string.text_boys_sys_0, PullToRefreshBase.Mode.PULL_FROM_START);
    }

    public static void setLastUpdatedLabel(PullToRefreshBase mListPsv) {
        if (null == mListPsv)
            return;
        // The string resource is formatted with the current time rendered as a timestamp string.
        String label = StringUtil.format(mListPsv.getContext(), R.string.text_boys_sys_26,
                EaseDateUtils.getTimestampString(new Date()));
        mListPsv.setLastUpdatedLabel(label, PullToRefreshBase.Mode.PULL_FROM_START);
    }

}
