/*
 * Base for classes that send API requests. It creates the Retrofit services on demand, builds the
 * shared form parameters, and runs each request on the IO scheduler while delivering results to a
 * BaseSubscriber on the Android main thread. Both service fields start null, so call
 * initAPIService or initAPIUploadService before using them.
 */
package com.ixnolix.base.app.common.api;

import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.common.utils.sys.LocationAgent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class BaseBiz {
    protected APIService apiService = null;
    protected APIUploadService apiUploadService = null;

    protected void initAPIService() {
        if (apiService == null)
            apiService = APIServiceGenerator.createService(APIService.class);
    }
    public void initAPIUploadService() {
        if (apiUploadService == null)
            apiUploadService = APIServiceGenerator.createUploadService(APIUploadService.class);
    }

    /**
     * subscribeOn runs the network call on the IO pool, and observeOn delivers each result to the
     * subscriber on the main thread so it can update views. unsubscribeOn keeps cancellation work
     * off the main thread.
     */
    protected void request(Flowable<ResponseBody> flowable, BaseSubscriber subscriber) {

        flowable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    protected Map<String, Object> getDefaultParams() {
        Map<String, Object> params = new HashMap<>();

        params.put("country_code", 86);
        params.put("version", TAgent.getIntance().getTCache().getApp_version());
        //configure = 设备及系统信息
        params.put("configure", "{" +
                "\"device\":\"Android\"," +
                "\"system\":\"" + TAgent.getIntance().getTCache().getOs() +"\""+
                "}");
        params.put("app_id", TAgent.getIntance().getTCache().getApp_id());
        params.put("channel", TAgent.getIntance().getTCache().getUmeng_channel());
        // The token key is added only when the stored token is non-empty, so an empty or missing
        // token sends no token field at all.
        String token = SysPreferences.getUserToken();
        if (!StringUtil.isEmpty(token))
            params.put("token", token);
        return params;
    }
    /**
     * Both coordinates are added only when each one is above zero. A zero or negative value on
     * either side leaves both out: for example, latitude 31.2 with longitude -0.1 adds neither.
     */
    protected void putLoacations(Map<String, Object> params) {
        // 经纬度
        if (LocationAgent.getIntance().getLatitude() > 0 && LocationAgent.getIntance().getLongitude() > 0) {
            params.put("longitude", LocationAgent.getIntance().getLongitude());
            params.put("latitude", LocationAgent.getIntance().getLatitude());
        }

    }
}
