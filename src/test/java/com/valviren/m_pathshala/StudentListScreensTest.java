package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.resultdetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The student's list screens, reached through the dashboard and the drawer, with the stand-in's rows. */
public class StudentListScreensTest extends AppTestBase {

    /** The text that the list's rows show. */
    static String shown(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return text.toString();
    }

    /** Opens the drawer entry (unless label is null) and returns what the list with that id shows once loaded. */
    private static String open(MainActivity main, String label, int listId) {
        if (label != null) {
            openDrawerItem(main, label);
        }
        ListView list = main.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return shown(list);
    }

    private static void assertShows(String rows, String... values) {
        for (String value : values) {
            assertTrue(value + " not in:\n" + rows, rows.contains(value));
        }
    }

    @Test
    public void dashboardListsTheChildrenAlsoOffline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("9811111111", "pass123", false)).setup().get();
        assertShows(open(main, null, R.id.list), "MIA-R101-ASHA SHARMA", "MIA-R102-ROHAN SHARMA");
        goOffline();
        assertShows(open(main, "Dashboard", R.id.list), "MIA-R101-ASHA SHARMA", "MIA-R102-ROHAN SHARMA");
    }

    @Test
    public void dashboardOfflineWithNothingCachedSaysSo() {
        Intent intent = login("9811111111", "pass123", false);
        goOffline();
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Internet Connection"));
    }

    @Test
    public void pickingAChildShowsItsNoticesAlsoOffline() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        assertShows(open(main, null, R.id.list), "Sports Day", "Parents Meeting");
        goOffline();
        assertShows(open(main, "Notice", R.id.list), "Sports Day", "Parents Meeting");
    }

    @Test
    public void examRoutineListsTheClassExamsAlsoOffline() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        assertShows(open(main, "Exam Routine", R.id.list), "English", "Mathematics", "2082/04/11");
        goOffline();
        assertShows(open(main, "Exam Routine", R.id.list), "English", "Mathematics");
    }

    @Test
    public void billsListTheChildsBillsAlsoOffline() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        assertShows(open(main, "Bills", R.id.list), "B-101-1", "B-101-2", "1500.00");
        goOffline();
        assertShows(open(main, "Bills", R.id.list), "B-101-1", "B-101-2");
    }

    @Test
    public void homeworkListsTodaysHomeworkAlsoOffline() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        assertShows(open(main, "Homework", R.id.list), "Write an essay on My School.", "Ram Thapa", "Exercise 4.2");
        goOffline();
        assertShows(open(main, "Homework", R.id.list), "Write an essay on My School.", "Exercise 4.2");
    }

    @Test
    public void progressReportListsResultsAndTapOpensTheViewer() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        assertShows(open(main, "Progress Report", R.id.list), "First Term Result", "Bill Statement");
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(0);
        resultdetail detail = started(main, resultdetail.class);
        assertEquals("http://www.school-portal.example/results/R101-first-term.pdf", detail.getIntent().getStringExtra("Result"));
        String url = shadowOf((WebView) detail.findViewById(R.id.textContent)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://drive.google.com/viewerng/viewer?embedded=true&url=http%3A%2F%2Fwww.school-portal.example%2Fresults%2FR101-first-term.pdf"));
    }

    @Test
    public void messageSentToSchoolIsListedAlsoOffline() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        assertShows(open(main, "Message To School", R.id.expanable_messagelist), "Leave", "Bus");
        ((EditText) main.findViewById(R.id.messagetitle)).setText("Trip");
        ((EditText) main.findViewById(R.id.message)).setText("Can Asha join the trip?");
        main.findViewById(R.id.btnsend).performClick();
        waitFor(() -> "Message Successfully Send".equals(ShadowToast.getTextOfLatestToast()));
        assertShows(open(main, "Message To School", R.id.expanable_messagelist), "Leave", "Trip");
        goOffline();
        assertShows(open(main, "Message To School", R.id.expanable_messagelist), "Leave", "Trip");
    }
}
