package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valviren.m_pathshala.ui.CustomDialogClass;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.singlebilldetail;
import com.valviren.m_pathshala.ui.activity.singlereceiptdetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The student's screens, opened from the drawer or by a tap, show the stand-in's rows for the picked child. */
public class StudentScreensTest extends AppTestBase {

    @Test
    public void attendanceListsTheChildsDays() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        openDrawerItem(main, "Attendance");
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertTrue(listRow(main, R.id.list, "Absent").contains(yesterday));
        reopenAfterFailedFetch(main, "Attendance");
        assertTrue(listRow(main, R.id.list, "Absent").contains(yesterday));
    }

    @Test
    public void achievementsListTheChildsRemarks() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        openDrawerItem(main, "Achievements");
        assertTrue(achievement(main, "First in the spelling contest.").contains("Ram Thapa"));
        reopenAfterFailedFetch(main, "Achievements");
        assertTrue(achievement(main, "First in the spelling contest.").contains("Ram Thapa"));
    }

    /** Waits until the achievements list shows the remark, and returns the texts of its row. */
    private static String achievement(MainActivity main, String remark) {
        String[] found = new String[1];
        waitFor(() -> {
            View view = main.findViewById(R.id.list);
            RecyclerView.Adapter adapter = view instanceof RecyclerView ? ((RecyclerView) view).getAdapter() : null;
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                found[0] = texts(holder.itemView);
                if (found[0].contains(remark)) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void statementListsTheChildsEntries() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        openDrawerItem(main, "Statement");
        assertTrue(listRow(main, R.id.list, "Receipt REC-101-1").contains("1500.00"));
        reopenAfterFailedFetch(main, "Statement");
        assertTrue(listRow(main, R.id.list, "Receipt REC-101-1").contains("1500.00"));
    }

    @Test
    public void aboutUsShowsTheSchoolsText() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        openDrawerItem(main, "About Us");
        assertTrue(webText(main).contains("founded in 1995"));
    }

    /** Chairman Desk and receipt details are csadm-only; login id 9800000001 turns that package on. */
    @Test
    public void csadmLoginShowsChairmanDeskAndReceiptLines() {
        MainActivity main = loginAndPick("9800000001", false, 0);
        openDrawerItem(main, "Chairman Desk");
        assertTrue(webText(main).contains("We build good citizens."));
        openDrawerItem(main, "Receipt");
        ListView receipts = main.findViewById(R.id.list);
        shadowOf(receipts).performItemClick(rowIndex(main, R.id.list, "REC-101-2"));
        singlereceiptdetail detail = started(main, singlereceiptdetail.class);
        assertTrue(listRow(detail, R.id.list, "Tuition fee").contains("1000.00"));
        assertEquals(1, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void tappingABillListsItsLines() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        openDrawerItem(main, "Bills");
        ListView bills = main.findViewById(R.id.list);
        shadowOf(bills).performItemClick(rowIndex(main, R.id.list, "B-101-2"));
        singlebilldetail detail = started(main, singlebilldetail.class);
        assertTrue(listRow(detail, R.id.list, "Transport fee").contains("1500.00"));
        assertEquals(1, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());
    }

    /** NoticeAdapter lists the notices; tapping one opens CustomDialogClass with its title and text. */
    @Test
    public void tappingANoticeShowsItInTheDialog() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        ListView notices = main.findViewById(R.id.list);
        shadowOf(notices).performItemClick(rowIndex(main, R.id.list, "Parents Meeting"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogClass);
        assertEquals("Parents Meeting", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Parents meeting on Saturday at 10 am.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString().trim());
    }

    /** ExpandableMessageAdapter: each message sent is a group whose child is the school's reply. */
    @Test
    public void messagesShowTheSchoolsReplies() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        openDrawerItem(main, "Message To School");
        String[] reply = new String[1];
        waitFor(() -> {
            ExpandableListView view = main.findViewById(R.id.expanable_messagelist);
            ExpandableListAdapter adapter = view == null ? null : view.getExpandableListAdapter();
            for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
                if (texts(adapter.getGroupView(i, false, null, view)).contains("Asha will be absent tomorrow.")) {
                    reply[0] = texts(adapter.getChildView(i, 0, true, null, view));
                    return true;
                }
            }
            return false;
        });
        assertTrue(reply[0].contains("Re: Leave\nNoted, thank you."));
    }

    /** The Downloads list shows each download (ui.download) with title, description and link. */
    @Test
    public void downloadsListTheSchoolsFiles() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        openDrawerItem(main, "Downloads");
        assertTrue(listRow(main, R.id.downloadlist, "Syllabus for this year").contains("Download"));
        goOffline();
        openDrawerItem(main, "Downloads");
        assertTrue(listRow(main, R.id.downloadlist, "Syllabus for this year").contains("Download"));
    }

    private static String webText(MainActivity main) {
        waitFor(() -> main.findViewById(R.id.webviewMessage) != null);
        return webText((WebView) main.findViewById(R.id.webviewMessage));
    }

    /** Waits until the list with that id shows a row containing the value, and returns that row's index. */
    private static int rowIndex(Activity activity, int id, String value) {
        int[] found = {-1};
        waitFor(() -> {
            ListView list = activity.findViewById(id);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(value)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The texts of the list's row that contains the value. */
    private static String listRow(Activity activity, int id, String value) {
        int row = rowIndex(activity, id, value);
        ListView list = activity.findViewById(id);
        return texts(list.getAdapter().getView(row, null, list));
    }
}
