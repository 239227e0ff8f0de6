/*
 * At process start, after the framework's own setup, hands the application to TAgent so the global
 * modules are set up once.
 */
package com.ixnolix.base.app;

import android.app.Application;

import com.ixnolix.base.app.agent.TAgent;

public class TApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TAgent.getIntance().init(this);
    }
}
