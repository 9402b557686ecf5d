/*
 * Logs in as a student, a management user and a teacher, then reads the HelpItem labels in the
 * navigation list and taps one to see which fragment lands in R.id.container. Other tests check
 * that the stored session lets a new LoginActivity go straight to MainActivity. The last test runs
 * the options menu's change password and logout against the server, then confirms that the old
 * password is refused and the new one accepted. Each test starts from loginAndPick, and
 * checkDrawer is the one assertion path shared by the three drawer tests.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mpathshala.Model.HelpItem;
import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.changepassword;
import com.valviren.m_pathshala.ui.fragment.mgmt_collectionandpayments;
import com.valviren.m_pathshala.ui.fragment.student_achievement;
import com.valviren.m_pathshala.ui.fragment.student_bills;
import com.valviren.m_pathshala.ui.fragment.student_homework_allclass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer per user type, the stored session, and the options menu's logout and change password. */
public class DrawerTest extends AppTestBase {

    @Test
    public void studentDrawer() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        checkDrawer(main, "Absentees", "Achievements", student_achievement.class,
                "Bills", "Receipt", "Statement", "Attendance");
        // An empty stored user type is a student's, for the drawer's taps as for its entries.
        Utilities.usertype = "";
        // Bills is a student entry, so with the type blanked after the drawer was built, the tap
        // must still open student_bills.
        openDrawerItem(main, "Bills");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof student_bills);
    }

    @Test
    public void managementDrawer() {
        // Management user: Bills must be absent, and Receipt & Payment must open
        // mgmt_collectionandpayments.
        checkDrawer(loginAndPick("9822222222", true, 0), "Bills", "Receipt & Payment", mgmt_collectionandpayments.class,
                "Student Details", "Due List", "Trail Balance", "This Month Receipt");
    }

    @Test
    public void teacherDrawer() {
        // Teacher: Due List must be absent, and Homework must open the all-class homework
        // fragment.
        checkDrawer(loginAndPick("9833333333", true, 0), "Due List", "Homework", student_homework_allclass.class,
                "Absentees", "Principal Desk", "Exam Routine");
    }

    @Test
    public void pickedChildIsKeptSoTheNextStartSkipsLogin() {
        // Picks the child at row 1; the last assertion expects its registration, R102, to come
        // back from storage.
        loginAndPick("9811111111", false, 1);
        // Clears the in-memory ids, so an R102 seen afterwards can only have come from the stored
        // session and not from static fields left by the login.
        Utilities.regno = Utilities.loginuserid = "";
        // A fresh LoginActivity with no credentials typed must find the stored session and start
        // MainActivity on its own.
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("R102", Utilities.regno);
    }

    @Test
    public void menuChangesPasswordThenLogsOut() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        // Robolectric's clickMenuItem calls the activity's options item handling directly, so the
        // menu need not be opened first.
        shadowOf(main).clickMenuItem(R.id.change_password);
        changepassword change = started(main, changepassword.class);
        ((EditText) change.findViewById(R.id.newpassword)).setText("new456");
        ((EditText) change.findViewById(R.id.confirmnewpassword)).setText("new456");
        change.findViewById(R.id.btnresetpassword).performClick();
        // The request runs off the main thread, so waitFor polls until the success toast shows;
        // the login with the new password below depends on it.
        waitFor(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));

        // A new LoginActivity skips the form again, showing that the session outlived the password
        // change.
        MainActivity again = started(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        String device = FirebaseInstanceId.getInstance().getToken();
        // The device's messaging token must be registered while logged in, so its removal after
        // logout is a real change.
        assertTrue(server.devices().contains(device));
        shadowOf(again).clickMenuItem(R.id.logout);
        // Logout must unregister that token; waitFor gives the request time to finish.
        waitFor(() -> !server.devices().contains(device));
        Context app = RuntimeEnvironment.getApplication();
        // getBoolean defaults to true here, so the check passes only if logout stored false, not
        // if the key were simply missing.
        assertFalse(app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getBoolean(app.getString(R.string.user_logged_in), true));
        // Logout must also leave no rows in the local DBHelper store.
        assertEquals(0, new DBHelper(app).numberOfRows());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = refused.findViewById(R.id.input_password);
        ((EditText) refused.findViewById(R.id.input_email)).setText("9811111111");
        password.setText("pass123");
        refused.findViewById(R.id.btn_login).performClick();
        // A refused login is detected by the password field being cleared; no activity may be
        // started.
        waitFor(() -> password.getText().length() == 0);
        assertNull(shadowOf(refused).getNextStartedActivity());
        // login returns the intent the login started; with the new password it must point at
        // MainActivity.
        Intent next = login("9811111111", "new456", false);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The passwords went in the requests' bodies, not in their URLs.
        assertTrue(server.requests().toString(), server.requests().stream().noneMatch(r -> r.contains("pwd=")));
    }

    /** Asserts the drawer's entries (present, and one absent), then taps one and checks the screen it opens. */
    private static void checkDrawer(MainActivity main, String absent, String tap, Class<?> screen, String... present) {
        // The drawer adapter holds HelpItem objects; their names are copied out in order so they
        // can be compared as plain strings.
        Adapter items = ((ListView) main.findViewById(R.id.navigation_list)).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(((HelpItem) items.getItem(i)).getName());
        }
        // The label list goes into the failure message, so a missing entry shows what the drawer
        // did contain.
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList(present)) && labels.contains(tap));
        assertFalse(labels.contains(absent));
        openDrawerItem(main, tap);
        // isInstance also accepts subclasses of the expected screen, and an empty container (a
        // null fragment) fails the check.
        assertTrue(screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
    }
}
