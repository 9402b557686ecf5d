package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.mgmt_singlestudentinfo;

import org.junit.Test;

/** The management screens added to the first commit, reached from the management drawer. */
public class ManagementScreensTest extends AppTestBase {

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
