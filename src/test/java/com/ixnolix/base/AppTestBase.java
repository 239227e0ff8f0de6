package com.ixnolix.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.framework.adapter.BaseRecordAdapter;
import com.ixnolix.base.home.activity.TaPersonActivity;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.login.activity.MainActivity;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshRecyclerView;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnLoadMoreListener;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnRefreshListener;
import com.ixnolix.cnlib.framework.ui.wheelpicker.core.AbstractWheelPicker;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /** The session the app keeps after a login: the seed user's JSON with the token, stored as the account. */
    protected void signIn(String uid, String token) {
        JSONObject user = JSON.parseObject(server.state().users.get(uid).toJSONString());
        user.put("token", token);
        TAgent.getIntance().getAccountCache().saveUserInfos(user, true);
    }

    /** Signs in as the seed user with a token the stand-in knows: "t" and the uid. */
    protected void signIn(String uid) {
        server.state().tokens.put("t" + uid, uid);
        signIn(uid, "t" + uid);
    }

    /** A new user on the stand-in, a copy of the seed user under another uid; returns its basic info. */
    protected JSONObject newUser(String seedUid, String uid) {
        JSONObject user = JSON.parseObject(server.state().users.get(seedUid).toJSONString());
        user.getJSONObject("basic").put("uid", uid);
        server.state().users.put(uid, user);
        return user.getJSONObject("basic");
    }

    /** The main screen, the seed user signed in. */
    protected MainActivity main(String uid) {
        signIn(uid);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The profile screen of a seed user, as a row of a list opens it. */
    protected Activity profileOf(String uid) throws Exception {
        TaUserInfo info = new TaUserInfo();
        info.parseJson(JSON.parseObject(server.state().users.get(uid).toJSONString()));
        Intent intent = new Intent(app(), TaPersonActivity.class).putExtra(TaPersonActivity.EXTRAS_KEY_NAME_USER_INFO, info);
        Activity profile = Robolectric.buildActivity(TaPersonActivity.class, intent).setup().get();
        settle(500);
        return profile;
    }

    /** The fragment of that class, in the activity or nested in one of its fragments. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> clz) {
        T found = fragment(activity.getSupportFragmentManager().getFragments(), clz);
        if (found == null) throw new AssertionError("no " + clz.getSimpleName());
        return found;
    }

    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> clz) {
        if (fragments == null) return null;
        for (Fragment f : fragments) {
            if (clz.isInstance(f)) return clz.cast(f);
            T nested = f != null && f.isAdded() ? fragment(f.getChildFragmentManager().getFragments(), clz) : null;
            if (nested != null) return nested;
        }
        return null;
    }

    /**
     * With the list's last page shown, a pull-down fails as the server fails (the session ends, and a broken trend
     * fails the lists that need none); the server back, a pull-up asks for the page after the rows shown, which is
     * empty, and the rows stay.
     */
    @SuppressWarnings("unchecked")
    protected void failedRefreshThenLoadMore(Fragment page, String uid) throws Exception {
        PullToRefreshRecyclerView psv = (PullToRefreshRecyclerView) page.getView().findViewById(R.id.psv_list);
        int shown = psv.getRefreshableView().getAdapter().getItemCount();
        server.state().tokens.clear();
        server.state().trends.add(null);
        ShadowToast.reset();
        ((OnRefreshListener<RecyclerView>) page).onRefresh(psv);
        waitFor(() -> toast() != null);
        server.state().trends.remove(null);
        server.state().tokens.put("t" + uid, uid);
        ((OnLoadMoreListener<RecyclerView>) page).onLoadMore(psv);
        waitForToast(app().getString(R.string.text_boys_sys_9));
        assertEquals(shown, psv.getRefreshableView().getAdapter().getItemCount());
    }

    /** The list of the fragment's pull-to-refresh view, once the fragment has its view. */
    protected RecyclerView list(Fragment fragment) throws Exception {
        waitFor(() -> fragment.getView() != null);
        return list(fragment.getView().findViewById(R.id.psv_list));
    }

    protected static RecyclerView list(View psv) {
        return ((PullToRefreshRecyclerView) psv).getRefreshableView();
    }

    protected static List<TaUserInfo> rows(RecyclerView list) {
        List<TaUserInfo> rows = ((BaseRecordAdapter) list.getAdapter()).getDatas();
        return rows == null ? new ArrayList<TaUserInfo>() : rows;
    }

    /** The row at the position, scrolled into view. */
    protected View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        settle(300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The views of the type in a view tree, in order. */
    protected static <T> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(view, type, out);
        return out;
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup && !type.isInstance(view)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    protected void tap(Activity activity, String id) {
        view(activity, id).performClick();
    }

    /** Taps a button tapped a moment ago again, after its 500 ms throttle. */
    protected void tapAgain(Activity activity, String id) throws Exception {
        Thread.sleep(600);
        tap(activity, id);
    }

    protected void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    /** The showing dialog that holds the view, the latest first; null if none. */
    protected static Dialog shown(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    protected Dialog waitForDialog(int id) throws Exception {
        waitFor(() -> shown(id) != null);
        return shown(id);
    }

    /** Taps the item of the menu dialog shown, by its text. */
    protected static void chooseInMenu(String text) {
        assertTrue(text, clickText(shown(R.id.cnlib_ll_items).getWindow().getDecorView(), text));
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected static int indexOf(AbstractWheelPicker wheel, String label) {
        return Arrays.asList(wheel.getDisplayedValues()).indexOf(label);
    }

    /** Turns the first wheel of the picker shown last to the row and confirms it. */
    protected void wheel(int index) throws Exception {
        AlertDialog picker = (AlertDialog) waitForDialog(android.R.id.button1);
        views(picker.getWindow().getDecorView(), AbstractWheelPicker.class).get(0).setItemIndex(index);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        settle(100);
    }

    protected void wheel(String label) throws Exception {
        Dialog picker = waitForDialog(android.R.id.button1);
        wheel(indexOf(views(picker.getWindow().getDecorView(), AbstractWheelPicker.class).get(0), label));
    }

    /** A PNG picture of the given size in the cache dir, as a camera or gallery leaves one. */
    protected File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker the activity started last with the files, as a gallery hands back several. */
    protected void pick(Activity activity, File... files) {
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent data = new Intent();
        data.setClipData(clip);
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /** Hands the finished child's result to the screen that started it. */
    protected void returnResult(Activity parent, Activity child) throws Exception {
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
        settle(300);
    }
}
