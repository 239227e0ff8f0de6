package com.ixnolix.base.person.fragment;

import com.eggsy.rxbus.annotation.EventSubscribe;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

/**
 * The like-me list. It follows TaInfoChangedEvent to keep its rows current.
 */
public class LikeMeFragment extends LikeFragment2 {

    public LikeMeFragment() {
        is_like_me = true;
    }
    @EventSubscribe
    public void taInfoChanged(TaInfoChangedEvent event) {
        // Only types 1 and 2 are handled, and only while rows are loaded.
        if (adapter != null && !StringUtil.isEmpty(adapter.getDatas()) && (event.type == 1 || event.type == 2)) {
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                TaUserInfo info = adapter.getDatas().get(i);
                if (event.to_uid.equals(info.getBaseInfo().getUid())) {
                    // Type 1 removes that user's row and shows the empty state if it was the last
                    // one.
                    if (event.type == 1) {
                        adapter.getDatas().remove(i);
                        adapter.notifyDataSetChanged();
                        if (StringUtil.isEmpty(adapter.getDatas())) {
                            setEmpty();
                        }
                        return;
                    } else if (event.type == 2) {
                        // Type 2 updates the liked_him flag in place.
                        info.getStatusInfo().setLiked_him(event.liked_him);
                    }
                    // Only the first row whose uid matches is affected.
                    return;
                }
            }
        }
    }
}
