/*
 * Checks the entry path: the manifest's launcher is LoginActivity, a logged-out Login stays open
 * and each of its three links starts its screen, and once the session is marked logged in a new
 * Login finishes at once and starts Home.
 */
package com.ralrizo.apps.smcportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ralrizo.apps.smcportal.Preferences.SessionManager;
import com.ralrizo.apps.smcportal.UI.FQActivity;
import com.ralrizo.apps.smcportal.UI.ForgetPassActivity;
import com.ralrizo.apps.smcportal.UI.HomeActivity;
import com.ralrizo.apps.smcportal.UI.LoginActivity;
import com.ralrizo.apps.smcportal.UI.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginWhoseLinksOpenTheirScreensAndALoggedInSessionGoesOnToHome() {
        // Started only so the app's address is set before any activity reads it.
        Portal.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertFalse(login.isFinishing());
        // Logged out, Login starts nothing by itself.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        int[] links = {R.id.mostFreqQ, R.id.forgetPassTv, R.id.signUpBtn};
        Class<?>[] screens = {FQActivity.class, ForgetPassActivity.class, SignUpActivity.class};
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start.
            assertEquals(screens[i].getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }

        // Marks the session logged in directly, with no login request.
        new SessionManager(context).isUserLogged(true);
        login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Only the new Login is checked; it must finish itself and hand over to Home.
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
