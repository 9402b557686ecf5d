package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.NotifyMessage;
import com.valviren.m_pathshala.ui.activity.PrivacyPolicy;
import com.valviren.m_pathshala.ui.activity.dayclassroutine;
import com.valviren.m_pathshala.ui.fragment.student_messagetoschoolnew;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Screens that nothing in the app opens, started directly once the student has picked a child. */
public class UnreachedScreensTest extends AppTestBase {

    /** Picks the first child and puts the fragment into the main screen's container. */
    private MainActivity pickAndShow(Fragment fragment) {
        MainActivity main = loginAndPick("9811111111", false, 0);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String rowsOf(ListView list) {
        waitFor(() -> list.getAdapter() != null);
        return StudentListScreensTest.shown(list);
    }

    @Test
    public void dayClassRoutineListsThatDaysPeriods() {
        loginAndPick("9811111111", false, 0);
        Utilities.selecteditem = "Sunday";
        dayclassroutine day = Robolectric.buildActivity(dayclassroutine.class).setup().get();
        String rows = rowsOf(day.findViewById(R.id.list));
        assertTrue(rows, rows.contains("Ram Thapa") && rows.contains("(English)") && !rows.contains("Sita Rai"));
    }

    @Test
    public void newMessageListShowsTheChildsMessages() {
        MainActivity main = pickAndShow(student_messagetoschoolnew.newInstance(""));
        String rows = rowsOf(main.findViewById(R.id.messagelist_new));
        assertTrue(rows, rows.contains("Leave") && rows.contains("Bus") && !rows.contains("Books"));
        // "Bus" was sent yesterday; its reply came today.
        ExpandableListView view = main.findViewById(R.id.messagelist_new);
        assertTrue(texts(view.getExpandableListAdapter().getGroupView(1, false, null, view)).contains("Bus"));
        String today = new SimpleDateFormat("MMM d, yyyy").format(new Date());
        assertTrue(texts(view.getExpandableListAdapter().getChildView(1, 0, true, null, view)).contains(today));
    }

    @Test
    public void privacyPolicyShowsTheMessagePage() {
        MainActivity main = pickAndShow(PrivacyPolicy.newInstance(""));
        String html = webText(main.findViewById(R.id.webviewMessage));
        assertTrue(html, html.contains("Welcome to a new school year."));
    }

    @Test
    public void notifyMessageShowsTheNotificationAndDismisses() {
        Utilities.strnotificationmsg = "Sports day is on Friday.";
        NotifyMessage notify = Robolectric.buildActivity(NotifyMessage.class).setup().get();
        assertEquals("Sports day is on Friday.", ((TextView) notify.findViewById(R.id.notificationmsg)).getText().toString());
        notify.findViewById(R.id.btndismiss).performClick();
        assertTrue(notify.isFinishing());
    }
}
