package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.mgmt_singlestudentinfo;
import com.valviren.m_pathshala.ui.fragment.mgmt_studentinfo;

import org.junit.Test;

/** Student details, due list, receipt & payment and this month's receipts, reached from the management drawer. */
public class ManagementScreensTest extends AppTestBase {

    @Test
    public void studentDetailsLeadsFromClassToOneStudent() {
        MainActivity main = loginAndPick("9822222222", true, 0);
        openDrawerItem(main, "Student Details");
        assertTrue(rows(main, R.id.list).contains("Class 5"));
        refreshTwice(main, -1, 0, 0, false);
        // A tap on the classes still shown while a refresh runs.
        swipeRefresh(main);
        tap(main, R.id.list, "Class 5");
        String students = rows(main, R.id.list);
        assertTrue(students, students.contains("KIRAN RAI") && !students.contains("MAYA GURUNG"));
        refreshTwice(main, -1, 0, 0, false);
        // Typing a search while a refresh runs.
        swipeRefresh(main);
        mgmt_studentinfo screen = (mgmt_studentinfo) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) screen.aview.findViewById(R.id.search_src_text)).setText("KIRAN");
        settle();
        tap(main, R.id.list, "KIRAN RAI");
        mgmt_singlestudentinfo one = started(main, mgmt_singlestudentinfo.class);
        assertEquals("KIRAN RAI", ((TextView) one.findViewById(R.id.studentinfo)).getText().toString());
        assertEquals("Bikash Rai", ((TextView) one.findViewById(R.id.fathersname)).getText().toString());
        assertEquals("01-4111111", ((TextView) one.findViewById(R.id.phone1)).getText().toString());
        failedFetchesKeepCaches(main, "Student Details", "Class 5", "KIRAN RAI");
    }

    /**
     * With the stand-in gone but the device online, a refresh of the class's rows and Back to the
     * classes both fail; the cached classes and rows still show offline.
     */
    private void failedFetchesKeepCaches(MainActivity main, String label, String classRow, String row) {
        server.stop();
        swipeRefresh(main);
        settle();
        main.getSupportFragmentManager().popBackStackImmediate();
        settle();
        goOffline();
        openDrawerItem(main, label);
        assertTrue(rows(main, R.id.list).contains(classRow));
        tap(main, R.id.list, classRow);
        assertTrue(rows(main, R.id.list).contains(row));
    }

    @Test
    public void dueListShowsTheDuesOfTheTappedClass() {
        MainActivity main = loginAndPick("9822222222", true, 0);
        openDrawerItem(main, "Due List");
        assertTrue(rows(main, R.id.list).contains("1800.00"));
        refreshTwice(main, -1, 0, 0, false);
        // A tap on the classes still shown while a refresh runs.
        swipeRefresh(main);
        tap(main, R.id.list, "Class 7");
        String dues = rows(main, R.id.list);
        assertTrue(dues, dues.contains("ROHAN SHARMA") && !dues.contains("KIRAN RAI"));
        refreshTwice(main, 1, 0, R.id.studentname, true);
        failedFetchesKeepCaches(main, "Due List", "Class 7", "ROHAN SHARMA");
    }

    @Test
    public void receiptAndPaymentShowsLedgers() {
        MainActivity main = loginAndPick("9822222222", true, 0);
        openDrawerItem(main, "Receipt & Payment");
        // A ledger with no receipt is listed too.
        String ledgers = rows(main, R.id.list);
        assertTrue(ledgers, ledgers.contains("Salary") && ledgers.contains("Donation"));
        refreshTwice(main, 3, 0, R.id.payment, true);
        failedRefreshKeepsCache(main, () -> openDrawerItem(main, "Receipt & Payment"), "Salary");
    }

    @Test
    public void thisMonthReceiptShowsLedgers() {
        MainActivity main = loginAndPick("9822222222", true, 0);
        openDrawerItem(main, "This Month Receipt");
        assertTrue(rows(main, R.id.list).contains("8000.00"));
    }
}
