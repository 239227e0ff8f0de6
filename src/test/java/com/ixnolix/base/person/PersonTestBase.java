package com.ixnolix.base.person;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.login.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertNotNull;

/** What the tests of the "me" and payment screens share: a session, the app's start, the "me" tab, screens opened, a picture. */
abstract class PersonTestBase extends AppTestBase {

    JSONObject basic(String uid) {
        return server.state().users.get(uid).getJSONObject("basic");
    }

    /** The session the app keeps after a login, for a user of the stand-in; the runtime permissions granted. */
    @Override
    protected void signIn(String uid) {
        super.signIn(uid);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the app as a user does and returns the screen the login leads to. */
    Activity launch() throws Exception {
        while (Shadows.shadowOf(app()).getNextStartedActivity() != null) ;
        return waitForNext(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    }

    MainActivity personTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, "tv_tab_person");
        waitFor(() -> screen(main).contains(TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getName()));
        settle(300);
        return main;
    }

    /** A view of the dialogs shown (newest first; a progress dialog may sit above the one asked for) or of the activity. */
    @Override
    protected View view(Activity activity, String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        Dialog dialog = shown(id);
        return dialog != null ? dialog.findViewById(id) : super.view(activity, idName);
    }

    /** A view of the "me" tab. */
    View mine(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentByTag("main_tab_2").getView().findViewById(id);
    }

    Intent nextIntent() {
        Intent intent;
        do {
            intent = Shadows.shadowOf(app()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertNotNull(intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(300);
        return activity;
    }

    /** Answers the picture picker the screen started (request PHOTO_REQEUST_CODE_CHOOSE) with a small PNG file. */
    void pick(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started;
        do {
            started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != RequstCodeConfig.PHOTO_REQEUST_CODE_CHOOSE);
        File file = new File(app().getFilesDir(), "pick" + System.nanoTime() + ".png");
        Files.copy(getClass().getResourceAsStream("/backend/files/logo.png"), file.toPath());
        Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(300);
    }
}
