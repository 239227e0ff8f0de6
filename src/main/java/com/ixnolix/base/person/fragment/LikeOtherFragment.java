/*
 * Drops the matching user from this fragment's list of liked users when that user is blacked or
 * when the like is withdrawn, and shows the empty state once the list runs out.
 */
package com.ixnolix.base.person.fragment;

import com.eggsy.rxbus.annotation.EventSubscribe;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

public class LikeOtherFragment extends LikeFragment2 {
    public LikeOtherFragment() {
        this.is_like_me = false;
    }

    /**
     * Events of other types are ignored. Only the first entry with the same uid is looked at, and
     * the loop breaks even when it is kept. For example, with uids [a, b, c] and a LIKE event for
     * b where liked_him is true, b stays and the loop stops at index 1. Removing at i is safe
     * because the loop ends at once.
     */
    @EventSubscribe
    public void taInfoChanged(TaInfoChangedEvent event) {
        // With no adapter or no rows there is nothing to match.
        if (adapter == null || StringUtil.isEmpty(adapter.getDatas()))
            return;

        if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED || (event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE)) {
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                // Items are matched by uid.
                if (event.to_uid.equals(adapter.getDatas().get(i).getBaseInfo().getUid())) {
                    // drop the user once the like is withdrawn
                    if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED || (event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE && !event.liked_him)) {
                        adapter.getDatas().remove(i);
                        adapter.notifyDataSetChanged();
                        if(StringUtil.isEmpty(adapter.getDatas())){
                            setEmpty();
                        }
                    }
                    break;
                }
            }
        }
    }
}
