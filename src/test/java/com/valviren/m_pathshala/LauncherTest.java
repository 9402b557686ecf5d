/*
 * Asks the package manager for the launch intent, so the test follows whichever activity the
 * manifest declares as launcher. It builds that activity and checks that the login button is
 * visible and that the email and password fields exist.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the activity that the manifest names MAIN/LAUNCHER opens on the login screen. */
public class LauncherTest extends AppTestBase {

    @Test
    public void launcherActivityShowsTheLoginScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A null intent would mean the package declares no launcher activity.
        assertNotNull(launch);
        // The cast is unchecked because Class.forName returns a Class<?>; a class that is not an
        // Activity would fail only at buildActivity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertNotNull(activity.findViewById(R.id.input_email));
        assertNotNull(activity.findViewById(R.id.input_password));
    }
}
