package com.ixnolix.base;

import android.app.Activity;
import android.widget.TextView;

import com.ixnolix.base.login.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start on this machine (run by start.sh, not by the test suite): starts the backend stand-in, launches
 * WelcomeActivity, allows the permissions it asks for as a user tapping Allow, carries out the user's actions given in
 * -Dactions (separated by ";"), follows each screen the app opens, prints the texts of the screen it reaches and saves
 * a screenshot to target/screen.png.
 * Actions: click:ID, text:ID=VALUE ({sms} is the last code the SMS gateway printed), menu:ID, back, wait:MILLIS,
 * pick (answers the picture picker with a new picture), link:URL (taps a link of the page shown in the screen's
 * WebView), restart (launches the app again).
 */
public class AppStart extends AppTestBase {

    private final List<Activity> screens = new ArrayList<>();
    private android.widget.Toast lastToast;

    @Test
    public void start() throws Exception {
        // the device's id, as a phone has one
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3c1e9a7b2d4c60");
        screens.add(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        for (int i = 0; i < 10 && top() == screens.get(0); i++) follow(3000);
        String actions = System.getProperty("actions", "");
        for (String action : actions.split(";")) {
            if (action.trim().isEmpty()) continue;
            System.out.println("> " + action.trim());
            act(action.trim());
            follow(3000);
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            System.out.println("  now on " + top().getClass().getSimpleName()
                    + (toast == null || toast == lastToast ? "" : ", toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            lastToast = toast;
        }
        Activity top = top();
        System.out.println("== " + top.getClass().getSimpleName());
        for (String text : screen(top)) System.out.println("  " + text);
        List<String> dialog = dialogTexts();
        if (!dialog.isEmpty()) System.out.println("== dialog: " + String.join(" | ", dialog));
        screenshot(top, "target/screen.png");
        System.out.println("screenshot: target/screen.png");
    }

    private Activity top() {
        for (int i = screens.size() - 1; i > 0; i--) {
            if (!screens.get(i).isFinishing()) return screens.get(i);
        }
        return screens.get(0);
    }

    /** Lets the app run, answering permission requests and opening the screens it starts. */
    private void follow(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        List<Object> answered = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            settle(100);
            Activity top = top();
            Object request = Shadows.shadowOf(top).getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                answered.add(request);
                allowPermissions(top);
            }
            Activity next = nextActivity();
            if (next != null) {
                screens.add(next);
                end = System.currentTimeMillis() + millis;
            }
        }
    }

    private void act(String action) throws Exception {
        Activity top = top();
        String[] parts = action.split(":", 2);
        switch (parts[0]) {
            case "click":
                view(top, parts[1]).performClick();
                break;
            case "text":
                String[] kv = parts[1].split("=", 2);
                String value = kv[1].replace("{sms}", lastSmsCode());
                ((TextView) view(top, kv[0])).setText(value);
                break;
            case "menu":
                Shadows.shadowOf(top).clickMenuItem(app().getResources().getIdentifier(parts[1], "id", app().getPackageName()));
                break;
            case "back":
                top.onBackPressed();
                break;
            case "pick":
                pick(top);
                break;
            case "link":
                android.webkit.WebView web = views(top.getWindow().getDecorView(), android.webkit.WebView.class).get(0);
                Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, parts[1]);
                break;
            case "restart":
                screens.add(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
                break;
            case "wait":
                settle(Long.parseLong(parts[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** Answers the last picture picker the screen opened with a new picture file. */
    private void pick(Activity top) throws Exception {
        java.io.File file = picture("picked_" + System.currentTimeMillis() + ".png", 400, 300);
        Shadows.shadowOf(top).receiveResult(outside, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(file)));
    }

    private String lastSmsCode() {
        List<String> codes = new ArrayList<>(server.state().smsCodes.values());
        return codes.isEmpty() ? "" : codes.get(codes.size() - 1);
    }
}
