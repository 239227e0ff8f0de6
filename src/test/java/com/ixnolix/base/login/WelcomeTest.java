/*
 * Robolectric tests of the welcome screen. With a network, it fetches the app configuration from
 * the server, stores the sign and encrypt keys in SysPreferences, and moves on to the launcher
 * while finishing itself. Without a network, it shows a tip dialog instead.
 */
package com.ixnolix.base.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ixnolix.base.AppTestBase;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.base.login.activity.LauncherActivity;
import com.ixnolix.base.login.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WelcomeTest extends AppTestBase {

    @Test
    public void newUserGoesThroughLogoConfigsAndPermissionsToLauncher() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // waitForNext returns the activity the welcome screen starts after its logo, config and
        // permission steps.
        Activity next = waitForNext(welcome);

        assertTrue(next instanceof LauncherActivity);
        assertTrue(welcome.isFinishing());
        // Both keys stored locally must equal the ones in the server's config.
        assertEquals(server.state().config.getString("sign_key"), SysPreferences.getAppSignKey());
        assertEquals(server.state().config.getString("encrypt_key"), SysPreferences.getAppEncryptKey());
        // The launcher shows its login text, because no session is stored.
        assertTrue(texts(next.getWindow().getDecorView()).contains(next.getString(R.string.text_launcher_login)));
    }

    @Test
    public void withoutNetworkTheTipIsShown() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        waitFor(() -> dialogTexts().contains(app().getString(R.string.text_boys_sys_3)));
        assertTrue(dialogTexts().contains(app().getString(R.string.text_boys_sys_5)));
    }
}
