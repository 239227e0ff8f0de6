/*
 * Ties the LocationAgent singleton to this service's lifetime: creating the service starts
 * location updates through init, and destroying it stops them through release. Binding is refused
 * because onBind returns null.
 */
package com.ixnolix.cnlib.common.utils.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixnolix.cnlib.common.utils.sys.LocationAgent;

/**
 * 强制的定位服务
 */

public class LocationService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LocationAgent.getIntance().init(LocationService.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationAgent.getIntance().release();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
