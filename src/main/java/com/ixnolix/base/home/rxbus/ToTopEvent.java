/*
 * Bus event whose int tag tells a subscriber whether content became visible, became hidden or
 * should scroll to top, using the three TAG_ constants.
 */
package com.ixnolix.base.home.rxbus;

public class ToTopEvent {
    public static int TAG_VISIBLE_TRUE = 1;
    public static int TAG_VISIBLE_FALSE = 2;
    public static int TAG_SCROLL_TO_TOP = 3;
    /**
     * 见ToTopEvent.TAG_VISIBLE_TRUE
     * 见ToTopEvent.TAG_VISIBLE_FALSE
     * 见ToTopEvent.TAG_SCROLL_TO_TOP
     */
    public int tag = 0;
    public ToTopEvent(int tag) {
        this.tag = tag;
    }
}
