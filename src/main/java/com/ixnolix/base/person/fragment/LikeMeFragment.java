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
        // Only block and like changes are handled, and only while rows are loaded.
        if (adapter != null && !StringUtil.isEmpty(adapter.getDatas()) && (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED || event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE)) {
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                TaUserInfo info = adapter.getDatas().get(i);
                if (event.to_uid.equals(info.getBaseInfo().getUid())) {
                    // A block removes that user's row and shows the empty state if it was the last
                    // one.
                    if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED) {
                        adapter.getDatas().remove(i);
                        adapter.notifyDataSetChanged();
                        if (StringUtil.isEmpty(adapter.getDatas())) {
                            setEmpty();
                        }
                        return;
                    } else if (event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) {
                        // A like change updates the liked_him flag in place.
                        info.getStatusInfo().setLiked_him(event.liked_him);
                    }
                    // Only the first row whose uid matches is affected.
                    return;
                }
            }
        }
    }
}
