/*
 * Logs in as the student user and opens the dashboard, notice, exam routine, bill, homework,
 * progress report and message screens. It checks their rows online, then offline or after a failed
 * fetch. Local helpers do the reading: shown renders each adapter row through getView and joins
 * its text, open can tap a drawer entry and then waits for an adapter, and pick taps a dashboard
 * row to switch child. The bills test also checks that the local DBHelper store keeps one
 * StudentBill row per child.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.resultdetail;
import com.valviren.m_pathshala.ui.fragment.student_result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The student's list screens, reached through the dashboard and the drawer, with the stand-in's rows. */
public class StudentListScreensTest extends AppTestBase {

    /** The text that the list's rows show. */
    static String shown(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated with a null convertView, so recycled views play no part in the
            // text read.
            text.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return text.toString();
    }

    /** Opens the drawer entry (unless label is null) and returns what the list with that id shows once loaded. */
    private static String open(MainActivity main, String label, int listId) {
        // A null label reads the list already on screen, such as right after login or after a
        // reopen.
        if (label != null) {
            openDrawerItem(main, label);
        }
        ListView list = main.findViewById(listId);
        // This waits only for an adapter to be set, not for rows, so a list that loads empty
        // returns an empty string.
        waitFor(() -> list.getAdapter() != null);
        return shown(list);
    }

    /** Picks the child at the given row of the dashboard. */
    private static void pick(MainActivity main, int row) {
        // The dashboard is opened first so that the row index refers to its list of children.
        open(main, "Dashboard", R.id.list);
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(row);
        // performItemClick calls the list's item click listener; idling lets the work that the
        // pick posts to the main looper run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every value is checked, and a failure message lists all the rows so the missing one is easy
     * to spot.
     */
    private static void assertShows(String rows, String... values) {
        for (String value : values) {
            assertTrue(value + " not in:\n" + rows, rows.contains(value));
        }
    }

    @Test
    public void dashboardListsTheChildrenAlsoOffline() {
        // MainActivity is built from the intent that login returned; no child is picked, so the
        // dashboard's list shows first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("9811111111", "pass123", false)).setup().get();
        assertShows(open(main, null, R.id.list), "MIA-R101-ASHA SHARMA", "MIA-R102-ROHAN SHARMA");
        goOffline();
        // Offline, the dashboard must come back from the rows cached by the load above.
        assertShows(open(main, "Dashboard", R.id.list), "MIA-R101-ASHA SHARMA", "MIA-R102-ROHAN SHARMA");
    }

    @Test
    public void dashboardOfflineWithNothingCachedSaysSo() {
        Intent intent = login("9811111111", "pass123", false);
        goOffline();
        // The login ran online, but MainActivity is first created offline, so nothing has been
        // cached for the dashboard.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The message is found by collecting all text under the dialog's decor view rather than
        // reading one view id.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Internet Connection"));
    }

    @Test
    public void pickingAChildShowsItsNoticesAlsoOffline() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        // Notices show as soon as a child is picked, hence the null label.
        assertShows(open(main, null, R.id.list), "Sports Day", "Parents Meeting");
        reopenAfterFailedFetch(main, "Notice");
        assertShows(open(main, null, R.id.list), "Sports Day", "Parents Meeting");
    }

    @Test
    public void examRoutineListsTheClassExamsAlsoOffline() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        assertShows(open(main, "Exam Routine", R.id.list), "English", "Mathematics", "2082/04/11");
        reopenAfterFailedFetch(main, "Exam Routine");
        assertShows(open(main, null, R.id.list), "English", "Mathematics");
    }

    @Test
    public void billsListTheChildsBillsAlsoOffline() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        assertShows(open(main, "Bills", R.id.list), "B-101-1", "B-101-2", "1500.00");
        // A reload replaces the child's cached copy; the other child's bills are cached after it.
        open(main, "Bills", R.id.list);
        // The second load of the same child must leave exactly one StudentBill row for R101,
        // replacing the earlier one rather than adding to it.
        assertEquals(1, new DBHelper(RuntimeEnvironment.getApplication()).numberOfRows("StudentBill", "R101"));
        // Picking row 1 caches the other child's bills; row 0 is picked again before the offline
        // check.
        pick(main, 1);
        assertShows(open(main, "Bills", R.id.list), "B-102-1");
        pick(main, 0);
        // A failed fetch keeps the child's cached copy, and offline only that child's bills show.
        reopenAfterFailedFetch(main, "Bills");
        String offline = open(main, null, R.id.list);
        assertShows(offline, "B-101-1", "B-101-2");
        // The other child's cached bill must not appear in this child's offline list.
        assertFalse(offline, offline.contains("B-102-1"));
    }

    @Test
    public void homeworkListsTodaysHomeworkAlsoOffline() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        assertShows(open(main, "Homework", R.id.list), "Write an essay on My School.", "Ram Thapa", "Exercise 4.2");
        reopenAfterFailedFetch(main, "Homework");
        assertShows(open(main, null, R.id.list), "Write an essay on My School.", "Exercise 4.2");
    }

    @Test
    public void progressReportListsResultsAndTapOpensTheViewer() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        // Left before its reply arrives, the screen binds nothing when it comes.
        FragmentManager fm = main.getSupportFragmentManager();
        // A student_result is committed and removed at once, so its reply arrives with no view to
        // bind; the Progress Report opened next must still list its rows.
        fm.beginTransaction().replace(R.id.container, student_result.newInstance("")).commitNow();
        fm.beginTransaction().remove(fm.findFragmentById(R.id.container)).commitNow();
        assertShows(open(main, "Progress Report", R.id.list), "First Term Result", "Bill Statement");
        // A view created again lists each result once.
        recreateView(main);
        waitFor(() -> ((ListView) main.findViewById(R.id.list)).getAdapter() != null);
        // The data has two results; once the view is created again the list must not append them a
        // second time.
        assertEquals(2, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(0);
        resultdetail detail = started(main, resultdetail.class);
        // The tapped result's address is passed to the detail screen in the Result extra.
        assertEquals("http://www.school-portal.example/results/R101-first-term.pdf", detail.getIntent().getStringExtra("Result"));
        String url = shadowOf((WebView) detail.findViewById(R.id.textContent)).getLastLoadedUrl();
        // The WebView loads that address inside a document viewer URL, percent-encoded as the url
        // parameter.
        assertTrue(url, url.startsWith("https://drive.google.com/viewerng/viewer?embedded=true&url=http%3A%2F%2Fwww.school-portal.example%2Fresults%2FR101-first-term.pdf"));
    }

    @Test
    public void messageSentToSchoolIsListedAlsoOffline() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        assertShows(open(main, "Message To School", R.id.expanable_messagelist), "Leave", "Bus");
        ((EditText) main.findViewById(R.id.messagetitle)).setText("Trip");
        ((EditText) main.findViewById(R.id.message)).setText("Can Asha join the trip?");
        main.findViewById(R.id.btnsend).performClick();
        // The message is sent asynchronously; the test waits for the success toast text.
        waitFor(() -> "Message Successfully Send".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening the screen must list the message just sent.
        assertShows(open(main, "Message To School", R.id.expanable_messagelist), "Leave", "Trip");
        // With the school unreachable, the list is not fetched and a message is not sent: the
        // error is shown and the dialog goes.
        server.stop();
        open(main, "Message To School", R.id.expanable_messagelist);
        ((EditText) main.findViewById(R.id.messagetitle)).setText("Bus");
        ((EditText) main.findViewById(R.id.message)).setText("Is the bus late?");
        main.findViewById(R.id.btnsend).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        // The dialog captured right after the click must close once the send fails.
        waitFor(() -> !sending.isShowing());
        // The toast carries the connection error's text; the toast text is also the failure
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        goOffline();
        // Offline, the list comes from the cache, which still holds the message sent earlier.
        assertShows(open(main, "Message To School", R.id.expanable_messagelist), "Leave", "Trip");
    }
}
