/*
 * Bus event carrying the id of a comment to remove.
 */
package com.ixnolix.base.comment.helper;

public class CommentDeleteEvent {
    public int id;
    public CommentDeleteEvent(int id) {
        this.id = id;
    }
}
