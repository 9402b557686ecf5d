/*
 * Drives several screens end to end under Robolectric by clicking views and typing text, then
 * checks toasts, dialogs, started intents and what the server recorded. The tests cover push
 * messages handled by MyFirebaseMessagingService and the feedback form. They check the login,
 * reset, change password and feedback forms with the server stopped, and the login screen's link
 * to SignupActivity. They also check a teacher's absentee list, cached receipts and the bill
 * search.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;
import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.SignupActivity;
import com.valviren.m_pathshala.ui.activity.changepassword;
import com.valviren.m_pathshala.ui.activity.feedback;
import com.valviren.m_pathshala.ui.activity.singlebilldetail;
import com.valviren.m_pathshala.ui.fragment.Absentees_List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pushes, forms, links, offline reads and search, each through its screen. */
public class FixesTest extends AppTestBase {

    @Test
    public void pushWhileTheAppIsOpenShowsTheNotice() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // activityPaused is called before the first push, so the dialog checked below can only
        // come from a later push.
        MPathshalaApplication.activityPaused();
        Bundle closed = new Bundle();
        closed.putString("title", "Picnic");
        closed.putString("body", "Picnic on Friday");
        service.onMessageReceived(new RemoteMessage(closed));
        // Starting LoginActivity gives the second push an activity in the foreground to show its
        // dialog on.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Bundle data = new Bundle();
        data.putString("title", "Sports Day");
        data.putString("body", "School closes at noon");
        service.onMessageReceived(new RemoteMessage(data));
        // Idling the main looper lets the dialog that the service posted appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        // The dialog's message text is the push body, not its title.
        assertEquals("School closes at noon", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        Bundle titleOnly = new Bundle();
        titleOnly.putString("title", "Holiday tomorrow");
        // A push with only a title is the third; it must still post a notification, which brings
        // the count to 3.
        service.onMessageReceived(new RemoteMessage(titleOnly));
        // Each push, with the app closed or open, keeps its own notification.
        assertEquals(3, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void feedbackIsSent() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        shadowOf(main).clickMenuItem(R.id.feedback);
        feedback screen = started(main, feedback.class);
        ((EditText) screen.findViewById(R.id.input_email)).setText("parent@mail.example");
        ((EditText) screen.findViewById(R.id.messagetitle)).setText("Bus timing");
        ((EditText) screen.findViewById(R.id.message)).setText("Please start the bus earlier");
        screen.findViewById(R.id.btnsend).performClick();
        // The send is asynchronous; the server records each feedback message as a string.
        waitFor(() -> !server.feedback().isEmpty());
        // The recorded text starts with the title and a newline, and the message body follows it.
        assertTrue(server.feedback().get(0).startsWith("Bus timing\n"));
        assertTrue(server.feedback().get(0).contains("Please start the bus earlier"));
    }

    @Test
    public void formsShowTheErrorWhenTheServerCannotBeReached() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText("9811111111");
        ((EditText) login.findViewById(R.id.input_password)).setText("pass123");
        SignupActivity reset = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.input_name)).setText("9811111111");
        changepassword change = Robolectric.buildActivity(changepassword.class).setup().get();
        ((EditText) change.findViewById(R.id.newpassword)).setText("new456");
        ((EditText) change.findViewById(R.id.confirmnewpassword)).setText("new456");
        feedback mail = Robolectric.buildActivity(feedback.class).setup().get();
        ((EditText) mail.findViewById(R.id.input_email)).setText("parent@mail.example");
        ((EditText) mail.findViewById(R.id.messagetitle)).setText("Bus timing");
        ((EditText) mail.findViewById(R.id.message)).setText("Please start the bus earlier");
        // The server is stopped only after the forms are filled in, so every send fails at the
        // connection and not at input checks.
        server.stop();
        for (View send : new View[]{login.findViewById(R.id.btn_login), reset.findViewById(R.id.btnresetpassword),
                change.findViewById(R.id.btnresetpassword), mail.findViewById(R.id.btnsend)}) {
            // The toast count taken before each click is the baseline, so a new toast shows that
            // this form reported its own error.
            int toasts = ShadowToast.shownToastCount();
            send.performClick();
            // The dialog that is latest right after the click is this form's progress dialog; it
            // must be dismissed once the error toast appears.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void loginLinkOpensTheResetScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        // The link starts the reset screen for a result, so the intent is read with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignupActivity.class.getName(), next.intent.getComponent().getClassName());
        // SignupActivity is built with that same intent, and its reset button must be enabled.
        SignupActivity reset = Robolectric.buildActivity(SignupActivity.class, next.intent).setup().get();
        assertTrue(reset.findViewById(R.id.btnresetpassword).isEnabled());
    }

    @Test
    public void teacherOpensAbsentees() {
        MainActivity main = loginAndPick("9833333333", true, 0);
        openDrawerItem(main, "Absentees");
        // A teacher's Absentees entry opens the same Absentees_List fragment that management uses.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Absentees_List);
        assertTrue(rows(main.findViewById(R.id.absentlist)).contains("KIRAN RAI"));
    }

    @Test
    public void receiptsShowOfflineFromTheCache() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        openDrawerItem(main, "Receipt");
        rows(main.findViewById(R.id.list));
        // A search typed while a refresh is loading finds nothing yet, and the rows come back.
        swipeRefresh(main);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((EditText) toolbar.getMenu().findItem(R.id.menu_search).getActionView().findViewById(R.id.search_src_text))
                .setText("REC");
        assertEquals(0, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
        // The rows must include the receipt once loaded, so a filter typed mid-load does not keep
        // the list empty.
        assertTrue(rows(main.findViewById(R.id.list)).contains("REC-101-2"));
        // Reopening after a failed fetch must fall back to the cached receipts.
        reopenAfterFailedFetch(main, "Receipt");
        assertTrue(rows(main.findViewById(R.id.list)).contains("REC-101-2"));
    }

    @Test
    public void searchNarrowsTheBills() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        openDrawerItem(main, "Bills");
        ListView list = main.findViewById(R.id.list);
        assertTrue(rows(list).contains("Tuition and exam fee"));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((EditText) toolbar.getMenu().findItem(R.id.menu_search).getActionView().findViewById(R.id.search_src_text))
                .setText("transport");
        // The lower-case query leaves only one row, the Transport fee bill.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rows(list).contains("Transport fee"));
        // Tapping the one row left opens that bill.
        shadowOf(list).performItemClick(0);
        // The detail screen must show only the tapped bill's lines; an exam fee line would mean
        // the filtered row position was looked up in the unfiltered list.
        String lines = rows((ListView) started(main, singlebilldetail.class).findViewById(R.id.list));
        assertTrue(lines, lines.contains("Transport fee") && !lines.contains("Exam fee"));
    }
}
