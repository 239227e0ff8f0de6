/*
 * Reports an upload's array of URLs, and a save's success message or error.
 */
package com.ixnolix.base.person.api.views;

public interface IAlbumAddView {
    void uploadSuccess(String[] urls);
    void saveSuccess(String message);
    void saveFailure(String error);
}
