/*
 * Models that implement it fill themselves from a fastjson object, and as Serializable they can
 * travel in Intent extras or saved state.
 */
package com.ixnolix.base.app.common.api.result;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 可由服务器JSON数据解析的数据模型
 */
public interface IBaseJson extends Serializable {

    void parseJson(JSONObject json);
}
