package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.mgmt_singlestudentinfo;

import org.junit.Test;

/** The management screens added to the first commit, reached from the management drawer. */
public class ManagementScreensTest extends AppTestBase {

    /** Waits until the list with that id in the screen now in the container has rows; returns them. */
    static String rows(MainActivity main, int listId) {
        ListView[] list = new ListView[1];
        waitFor(() -> {
            list[0] = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(listId);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        });
        return rows(list[0]);
    }

    /** Taps the row of the screen's list that shows the given text. */
    static void tap(MainActivity main, int listId, String text) {
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(text)) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void studentDetailsLeadsFromClassToOneStudent() {
        MainActivity main = loginAndPick("9822222222", true, 0);
        openDrawerItem(main, "Student Details");
        assertTrue(rows(main, R.id.list).contains("Class 5"));
        tap(main, R.id.list, "Class 5");
        String students = rows(main, R.id.list);
        assertTrue(students, students.contains("KIRAN RAI") && !students.contains("MAYA GURUNG"));
        tap(main, R.id.list, "KIRAN RAI");
        mgmt_singlestudentinfo one = started(main, mgmt_singlestudentinfo.class);
        assertEquals("KIRAN RAI", ((TextView) one.findViewById(R.id.studentinfo)).getText().toString());
        assertEquals("Bikash Rai", ((TextView) one.findViewById(R.id.fathersname)).getText().toString());
        assertEquals("01-4111111", ((TextView) one.findViewById(R.id.phone1)).getText().toString());
    }

    @Test
    public void dueListShowsTheDuesOfTheTappedClass() {
        MainActivity main = loginAndPick("9822222222", true, 0);
        openDrawerItem(main, "Due List");
        assertTrue(rows(main, R.id.list).contains("1800.00"));
        tap(main, R.id.list, "Class 7");
        String dues = rows(main, R.id.list);
        assertTrue(dues, dues.contains("ROHAN SHARMA") && !dues.contains("KIRAN RAI"));
    }

    @Test
    public void receiptAndPaymentShowsLedgers() {
        MainActivity main = loginAndPick("9822222222", true, 0);
        openDrawerItem(main, "Receipt & Payment");
        assertTrue(rows(main, R.id.list).contains("Salary"));
    }

    @Test
    public void thisMonthReceiptShowsLedgers() {
        MainActivity main = loginAndPick("9822222222", true, 0);
        openDrawerItem(main, "This Month Receipt");
        assertTrue(rows(main, R.id.list).contains("8000.00"));
    }
}
