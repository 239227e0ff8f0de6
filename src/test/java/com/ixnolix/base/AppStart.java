package com.ixnolix.base;

import android.app.Activity;
import android.provider.Settings;
import android.widget.TextView;

import com.ixnolix.base.login.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start on this machine (run by start.sh, not by the test suite): starts the backend stand-in, launches
 * WelcomeActivity, allows the permissions it asks for as a user tapping Allow, carries out the user's actions given in
 * -Dactions (separated by ";"), follows each screen the app opens, prints the texts of the screen it reaches and saves
 * a screenshot to target/screen.png.
 * Actions: click:ID, text:ID=VALUE ({sms} is the last code the SMS gateway printed), menu:ID, back, wait:MILLIS.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    private final List<Activity> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // A device has an ANDROID_ID (the SMS request signs with it); Robolectric's is empty.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.security.SecureRandom().nextLong()));
        screens.add(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        follow(4000);
        String actions = System.getProperty("actions", "");
        for (String action : actions.split(";")) {
            if (action.trim().isEmpty()) continue;
            System.out.println("> " + action.trim());
            act(action.trim());
            follow(1500);
        }
        Activity top = top();
        System.out.println("== " + top.getClass().getSimpleName());
        for (String text : texts(top.getWindow().getDecorView())) System.out.println("  " + text);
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
            case "wait":
                settle(Long.parseLong(parts[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private String lastSmsCode() {
        List<String> codes = new ArrayList<>(server.state().smsCodes.values());
        return codes.isEmpty() ? "" : codes.get(codes.size() - 1);
    }
}
