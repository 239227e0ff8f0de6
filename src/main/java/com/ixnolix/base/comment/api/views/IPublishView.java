/*
 * Receives the uploaded picture array string and the publish result.
 */
package com.ixnolix.base.comment.api.views;

public interface IPublishView {

    void uploadSuccess(String albums);

    void publishSuccess(String msg);

    void publishFailure(String msg);
}
