package com.ixnolix.base.person;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.base.login.activity.WelcomeActivity;
import com.ixnolix.cnlib.framework.ui.wheelpicker.core.AbstractWheelPicker;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** What the tests of the "me" and payment screens share: a session, the app's start, pictures, wheels, results. */
abstract class PersonTestBase extends AppTestBase {

    JSONObject basic(String uid) {
        return server.state().users.get(uid).getJSONObject("basic");
    }

    /** The session the app keeps after a login, for a user of the stand-in; the runtime permissions granted. */
    void signIn(String uid) {
        server.state().tokens.put("t" + uid, uid);
        JSONObject user = JSON.parseObject(server.state().users.get(uid).toJSONString());
        user.put("token", "t" + uid);
        TAgent.getIntance().getAccountCache().saveUserInfos(user, true);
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
        view(main, "tv_tab_person").performClick();
        waitFor(() -> screen(main).contains(TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getName()));
        settle(300);
        return main;
    }

    /** A view of the dialogs shown (newest first; a progress dialog may sit above the one asked for) or of the activity. */
    @Override
    protected View view(Activity activity, String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i).findViewById(id);
        }
        return super.view(activity, idName);
    }

    /** A view of the "me" tab. */
    View mine(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentByTag("main_tab_2").getView().findViewById(id);
    }

    List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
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

    /** Hands the finished child's result to the screen that started it. */
    void returnResult(Activity parent, Activity child) throws Exception {
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
        settle(300);
    }

    /** Answers the picture picker the screen started (request 9982) with a small PNG file. */
    void pick(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started;
        do {
            started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != 9982);
        File file = new File(app().getFilesDir(), "pick" + System.nanoTime() + ".png");
        Files.copy(getClass().getResourceAsStream("/backend/files/logo.png"), file.toPath());
        Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(300);
    }

    void tap(Activity activity, String id) {
        view(activity, id).performClick();
    }

    /** Taps a button tapped a moment ago again, after its 500 ms throttle. */
    void tapAgain(Activity activity, String id) throws Exception {
        Thread.sleep(600);
        tap(activity, id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Turns the first wheel of the shown picker to the given row and confirms. */
    void wheel(int index) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<AbstractWheelPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), AbstractWheelPicker.class, wheels);
        wheels.get(0).setItemIndex(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /** Taps the text of the dialog shown last. */
    void tapInDialog(String text) throws Exception {
        List<TextView> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, views);
        for (TextView view : views) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                settle(100);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup && !type.isInstance(view)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }
}
