/*
 * Reports an undo result; a success also passes back the affected to_uid.
 */
package com.ixnolix.base.person.api.views;

public interface IBlacksView {
    void blacksUndoSuccess(String message, String to_uid);
    void blacksUndoFailure(String error);
}
