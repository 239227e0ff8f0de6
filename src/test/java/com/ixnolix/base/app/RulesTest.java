/*
 * Checks two rules of the app's plumbing: how a BaseSubscriber maps a JSON response envelope onto
 * its success and failure callbacks, and that a user token saved through SysPreferences reads back
 * unchanged, the empty string included. Each envelope case builds a fresh subscriber whose
 * callbacks write into the shared code and message fields, so each assertion reads the outcome of
 * the onNext call just before it.
 */
package com.ixnolix.base.app;

import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.common.preference.SysPreferences;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;

public class RulesTest extends AppTestBase {

    /**
     * Written by whichever callback the last subscriber ran; success stores 1, a value none of the
     * failure codes asserted below uses.
     */
    private int code;
    private String message;

    private BaseSubscriber<Object> subscriber() {
        return new BaseSubscriber<Object>(app()) {
            @Override
            protected void onSuccess(Object items, String msg) {
                code = 1;
                message = String.valueOf(items);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                code = errorCode;
                message = errorMsg;
            }
        };
    }

    private static ResponseBody body(String s) {
        return ResponseBody.create(MediaType.parse("application/json"), s);
    }

    @Test
    public void envelopeCodes() {
        // A nonzero err reaches onFailure with the envelope's err and msg passed through as they
        // are.
        subscriber().onNext(body("{\"err\":-10002,\"msg\":\"需要会员\",\"items\":null}"));
        assertEquals(-10002, code);
        assertEquals("需要会员", message);

        subscriber().onNext(body("{\"err\":0,\"msg\":\"\",\"items\":[1]}"));
        assertEquals(1, code);
        assertEquals("[1]", message);

        subscriber().onNext(body(""));
        assertEquals(9996, code);

        subscriber().onNext(body("not json"));
        assertEquals(9995, code);
    }

    @Test
    public void preferencesComeBack() {
        SysPreferences.saveUserToken("t-123");
        assertEquals("t-123", SysPreferences.getUserToken());
        SysPreferences.saveUserToken("");
        assertEquals("", SysPreferences.getUserToken());
    }
}
