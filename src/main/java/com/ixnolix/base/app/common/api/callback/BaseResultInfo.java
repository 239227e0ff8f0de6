/*
 * Parses a server response body with fastjson and exposes its err code, message and raw items
 * value, which callers convert further.
 */
package com.ixnolix.base.app.common.api.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 服务器返回数据的外层结构：{"err":0,"msg":"","items":...}，err 为 0 表示成功
 */
public class BaseResultInfo {

    private int err;
    private String msg;
    private Object items;

    public BaseResultInfo(String body) {
        // A body missing err gets 0 from getIntValue, which isSuccess reads as success; a body
        // that is not JSON makes parseObject throw.
        JSONObject json = JSON.parseObject(body);
        err = json.getIntValue("err");
        msg = json.getString("msg");
        items = json.get("items");
    }

    public boolean isSuccess() {
        return err == 0;
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public Object getItems() {
        return items;
    }
}
