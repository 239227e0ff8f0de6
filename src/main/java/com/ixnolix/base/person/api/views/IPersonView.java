/*
 * Reports photo deletion and user-info fetch results; the info success carries no data.
 */
package com.ixnolix.base.person.api.views;

public interface IPersonView {
    void deletePhotoSuccess(String message);
    void deletePhotoFailure(String error);
    void getUserInfosSuccess();
    void getUserInfosFailure(String error);
}
