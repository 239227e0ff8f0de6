/*
 * Reports a photo deletion as a success message or an error string.
 */
package com.ixnolix.base.person.api.views;

public interface IAlbumWallView {
    void deletePhotoSuccess(String message);
    void deletePhotoFailure(String error);
}
