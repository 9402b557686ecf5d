/*
 * Logs in as the management user and walks the finance, absentee, homework and routine screens
 * through the drawer, checking the rows each list shows. Most tests follow one pattern: open a
 * screen and look for a known row, reload it with refreshTwice, then use failedRefreshKeepsCache
 * to show that cached rows survive a failed fetch. Other tests check that a loading dialog closes
 * when its screen is left mid-load. They also cover class filtering through the spinner, the date
 * pickers, and routine class spinners that must not gain duplicates when they reload.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.mgmt_singlesubledger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Finance reports, absentees, homework and routines, reached from the management drawer. */
public class ExistingManagementScreensTest extends AppTestBase {

    /**
     * Every test that uses this helper logs in as the same management user with index 0 before
     * opening the drawer entry.
     */
    private MainActivity open(String label) {
        MainActivity main = loginAndPick("9822222222", true, 0);
        openDrawerItem(main, label);
        return main;
    }

    @Test
    public void todaysCollectionShowsReceipts() {
        MainActivity main = open("Today's Collection");
        String receipts = rows(main, R.id.list);
        // A receipt with no amount is listed too.
        assertTrue(receipts, receipts.contains("REC-103-1") && receipts.contains("REC-102-1"));
        refreshTwice(main, 3, 0, R.id.recno, true);
        // The lambda is how the screen is reopened; it opens the same drawer entry, so the cached
        // receipts must show on a new fragment and not just stay on screen.
        failedRefreshKeepsCache(main, () -> openDrawerItem(main, "Today's Collection"), "REC-103-1");
    }

    @Test
    public void fundPositionShowsFunds() {
        MainActivity main = open("Fund Position");
        assertTrue(rows(main, R.id.list).contains("Cash in Hand"));
        refreshTwice(main, -1, 0, 0, true);
        failedRefreshKeepsCache(main, () -> openDrawerItem(main, "Fund Position"), "Cash in Hand");
    }

    @Test
    public void vendorShowsVendors() {
        MainActivity main = open("Vendor");
        assertTrue(rows(main, R.id.list).contains("Book Supplier"));
        refreshTwice(main, 2, 0, R.id.ledgername, true);
        failedRefreshKeepsCache(main, () -> openDrawerItem(main, "Vendor"), "Book Supplier");
    }

    @Test
    public void thisMonthBillShowsLedgers() {
        MainActivity main = open("This Month Bill");
        assertTrue(rows(main, R.id.list).contains("10000.00"));
        refreshTwice(main, 2, 0, R.id.amount, true);
        failedRefreshKeepsCache(main, () -> openDrawerItem(main, "This Month Bill"), "10000.00");
    }

    @Test
    public void leavingAScreenWhileItLoadsClosesItsDialog() {
        MainActivity main = loginAndPick("9822222222", true, 0);
        // The stand-in answers nothing until this block ends.
        synchronized (server) {
            // The first screen's request stays pending inside this block, so its loading dialog is
            // still up when it is captured.
            openDrawerItem(main, "This Month Bill");
            Dialog loading = ShadowDialog.getLatestDialog();
            // Opening another entry replaces the screen; the dialog of the screen just left must
            // be dismissed, or it would stay over the new one.
            openDrawerItem(main, "Vendor");
            assertFalse(loading.isShowing());
            // The latest dialog is read again after each switch, so each check concerns the dialog
            // of the screen that was just left.
            loading = ShadowDialog.getLatestDialog();
            openDrawerItem(main, "Receipt & Payment");
            assertFalse(loading.isShowing());
            loading = ShadowDialog.getLatestDialog();
            openDrawerItem(main, "Sub-Ledger");
            assertFalse(loading.isShowing());
            loading = ShadowDialog.getLatestDialog();
            openDrawerItem(main, "Fund Position");
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void subLedgerTapShowsItsEntries() {
        MainActivity main = open("Sub-Ledger");
        assertTrue(rows(main, R.id.list).contains("Library Fee"));
        // Tapping a ledger row starts mgmt_singlesubledger for that ledger, and only that ledger's
        // entries may show.
        tap(main, R.id.list, "Transport Fee");
        mgmt_singlesubledger entries = started(main, mgmt_singlesubledger.class);
        ListView list = entries.findViewById(R.id.list);
        // The entries load asynchronously, so the test waits for a non-empty adapter before
        // reading the rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        String shown = rows(list);
        assertTrue(shown, shown.contains("KIRAN RAI") && !shown.contains("ROHAN SHARMA"));
        // The total's row is bold, an entry's is not.
        assertEquals(Typeface.BOLD, ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.amount)).getTypeface().getStyle());
        // Passing null as convertView makes the adapter inflate a new row for each call, so these
        // two reads are independent.
        assertEquals(Typeface.NORMAL, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.amount)).getTypeface().getStyle());
        // The total's row, recycled for an entry, is normal again.
        View recycled = list.getAdapter().getView(2, null, list);
        // Handing the total's view back as convertView is what ListView does while scrolling;
        // unless the adapter sets the style on every bind, the bold would carry over to the entry.
        assertEquals(Typeface.NORMAL, ((TextView) list.getAdapter().getView(0, recycled, list).findViewById(R.id.amount)).getTypeface().getStyle());
        refreshTwice(main, 2, 0, R.id.subledgername, true);
        failedRefreshKeepsCache(main, () -> openDrawerItem(main, "Sub-Ledger"), "Library Fee");
    }

    /** Picks the spinner entry with the given text, as a user choosing it would. */
    private static void choose(MainActivity main, String entry) {
        // The spinner is looked up in the container fragment's own view, so it belongs to the
        // screen now showing.
        Spinner spinner = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.spinnerclass);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Idling the main looper lets the selection listener run and reload the list
                // before the method returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reaching this line means no entry matched, so the test fails and names the class it
        // looked for.
        throw new AssertionError("no class " + entry);
    }

    @Test
    public void absenteesOfTheChosenClassToday() {
        MainActivity main = open("Absentees");
        // Before any choice is made, the list shows the absentees of the class selected by
        // default.
        assertTrue(rows(main, R.id.absentlist).contains("MAYA GURUNG"));
        choose(main, "Class 5");
        String absent = rows(main, R.id.absentlist);
        assertTrue(absent, absent.contains("KIRAN RAI") && !absent.contains("MAYA GURUNG") && !absent.contains("ASHA SHARMA"));
        // Its cache is its own: a class's due list seen before stays cached for offline use, and so
        // do the absentees.
        openDrawerItem(main, "Due List");
        tap(main, R.id.list, "Class 7");
        rows(main, R.id.list);
        openDrawerItem(main, "Absentees");
        rows(main, R.id.absentlist);
        // From here on the device reports no network, so every list below must come from the
        // caches written by the visits above.
        goOffline();
        openDrawerItem(main, "Due List");
        tap(main, R.id.list, "Class 7");
        // The due list for the tapped class still shows offline, so caching the absentees did not
        // overwrite it.
        assertTrue(rows(main, R.id.list).contains("ROHAN SHARMA"));
        openDrawerItem(main, "Absentees");
        assertTrue(rows(main, R.id.absentlist).contains("MAYA GURUNG"));
    }

    @Test
    public void absenteesDatePickedAfterALoadWithNoData() {
        MainActivity main = loginAndPick("9822222222", true, 0);
        server.stop();
        openDrawerItem(main, "Absentees");
        // With the server stopped the first load fails; once its dialog closes, the screen holds
        // no data when the date is picked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.BtnCalendar).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback; the list must then have an adapter with zero rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) main.findViewById(R.id.absentlist)).getAdapter().getCount());
    }

    @Test
    public void homeworkOfTheChosenClassToday() {
        MainActivity main = open("Homework");
        assertTrue(rows(main, R.id.list).contains("English"));
        // A refresh lists each class once.
        Spinner classes = main.findViewById(R.id.spinnerclass);
        int count = classes.getCount();
        swipeRefresh(main);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Comparing with the count taken before the refresh shows that the refresh did not append
        // the classes a second time.
        assertEquals(count, classes.getCount());
        choose(main, "Class 7");
        String homework = rows(main, R.id.list);
        assertTrue(homework, homework.contains("Nepali") && !homework.contains("English"));
        // A date with no homework for the class empties the list.
        main.findViewById(R.id.BtnCalendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1; tomorrow is picked as
        // a date with no homework for the chosen class.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is emptied, not left showing the earlier date's rows.
        assertEquals(0, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
        // After a failed fetch the reopened screen must show its cached rows for the default class
        // again.
        reopenAfterFailedFetch(main, "Homework");
        assertTrue(rows(main, R.id.list).contains("English"));
    }

    /** The exam routine refreshed, and the class routine's view created again, list each class once. */
    @Test
    public void routineClassesListedOnceOnReload() {
        MainActivity main = open("Exam Routine");
        Spinner classes = main.findViewById(R.id.classSpinner);
        // The spinner fills asynchronously, so the test waits for it before refreshing.
        waitFor(() -> classes.getCount() > 0);
        swipeRefresh(main);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The data has two classes; a higher count would mean the refresh appended them again.
        assertEquals(2, classes.getCount());
        openDrawerItem(main, "Class Routine");
        waitFor(() -> ((Spinner) main.findViewById(R.id.classSpinner)).getCount() > 0);
        recreateView(main);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the view is created again, the Class Routine spinner must also hold exactly two
        // entries.
        assertEquals(2, ((Spinner) main.findViewById(R.id.classSpinner)).getCount());
    }

    @Test
    public void trailBalanceShowsCachedLedgersOffline() {
        MainActivity main = open("Trail Balance");
        // A ledger with no debit is listed too.
        assertTrue(rows(main, R.id.list).contains("Suspense"));
        refreshTwice(main, 3, 0, R.id.credit, true);
        // The cache check uses a row from the first load, which must still show after the failed
        // refresh.
        failedRefreshKeepsCache(main, () -> openDrawerItem(main, "Trail Balance"), "Tuition Fee");
    }
}
