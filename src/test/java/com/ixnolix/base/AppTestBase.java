package com.ixnolix.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolix.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Runs the app under Robolectric against the backend stand-in: one server per JVM, its state reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    private static int generation;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new BackendServer();
            server.start(0);
        }
        server.state().reset();
        // Answers still on their way when a test ends are dropped, not delivered to the next test's screens.
        final int mine = ++generation;
        final android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        io.reactivex.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler ->
                io.reactivex.schedulers.Schedulers.from(run -> main.post(() -> {
                    if (mine == generation) run.run();
                })));
    }

    @After
    public void drain() throws Exception {
        settle(300);
        generation++;
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the clock run until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Answers the last permission request as a user tapping Allow. */
    protected boolean allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (request == null) return false;
        Shadows.shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** The last intent the app started for another app (a picker, the settings), which no activity here answers. */
    protected Intent outside;

    /** The activity the app started next, created and resumed; null if none. */
    protected Activity nextActivity() {
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            outside = intent;
            intent = Shadows.shadowOf(app()).getNextStartedActivity();
        }
        if (intent == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> clz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clz, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the app starts an activity, allowing permissions it asks for on the way. */
    protected Activity waitForNext(final Activity current) throws Exception {
        final Activity[] next = new Activity[1];
        waitFor(() -> {
            allowPermissionsOnce(current);
            next[0] = nextActivity();
            return next[0] != null;
        });
        return next[0];
    }

    private final List<Object> answered = new ArrayList<>();

    private void allowPermissionsOnce(Activity activity) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (request != null && !answered.contains(request)) {
            answered.add(request);
            allowPermissions(activity);
        }
    }

    /** The visible texts of a view tree, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The texts of the dialog shown last, or an empty list. */
    protected static List<String> dialogTexts() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return new ArrayList<>();
        return texts(dialog.getWindow().getDecorView());
    }

    protected static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            sketch(root, path);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Without Robolectric's native graphics nothing is drawn: a sketch of the views' backgrounds and texts stands in. */
    private static void sketch(View root, String path) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // the Chinese font that Robolectric's runtime jar carries
        try (java.io.InputStream in = AppTestBase.class.getResourceAsStream("/fonts/DroidSansFallback.ttf")) {
            g.setFont(java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, in));
        }
        sketch(root, g);
        javax.imageio.ImageIO.write(image, "png", new java.io.File(path));
    }

    private static void sketch(View view, java.awt.Graphics2D g) {
        if (view.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            g.setColor(new java.awt.Color(((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        } else if (view.isClickable() && view.getBackground() != null) {
            g.setColor(java.awt.Color.LIGHT_GRAY);
            g.drawRect(at[0], at[1], view.getWidth() - 1, view.getHeight() - 1);
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            g.setColor(new java.awt.Color(text.getCurrentTextColor(), true));
            g.setFont(g.getFont().deriveFont(Math.max(8f, text.getTextSize())));
            g.drawString(text.getText().toString(), at[0] + text.getPaddingLeft(), at[1] + view.getHeight() / 2 + (int) text.getTextSize() / 3);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sketch(((ViewGroup) view).getChildAt(i), g);
        }
    }

    /** Idles the main looper for the given time of the app's clock, letting background answers arrive. */
    protected void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** A view of the shown dialog or of the activity, by its id name. */
    protected View view(Activity activity, String idName) {
        int id = idName.startsWith("android:") ? app().getResources().getIdentifier(idName.substring(8), "id", "android")
                : app().getResources().getIdentifier(idName, "id", app().getPackageName());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (found == null) found = activity.findViewById(id);
        if (found == null) throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        return found;
    }
}
