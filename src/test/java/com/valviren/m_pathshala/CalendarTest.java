/*
 * Drives the calendar and routine screens through a logged-in student session. It covers the BS
 * month pager with its event list and coloured days, the AD view reached through the menu toggle,
 * BS/AD conversion at month and year edges, and the per-day routine tabs. Each screen test logs
 * in, picks the first DashBoard row and opens a drawer entry. It then polls the main looper until
 * background fetches fill the adapters, and inspects views and adapter items. Two tests then stop
 * the server, reopen the screen offline and check that cached rows still appear.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.valviren.m_pathshala.adapter.Date;
import com.valviren.m_pathshala.adapter.NepaliTranslator;
import com.valviren.m_pathshala.ui.MyCaldroidFragment;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.fragment.nepaliCalendar;
import com.valviren.m_pathshala.ui.fragment.studentcalender;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/** The BS and AD calendars, BS<->AD conversion, and the class routine tabs. */
public class CalendarTest extends AppTestBase {

    /**
     * Logs in as a student with this mobile number and picks DashBoard row 0. The drawer entry
     * opens only after the looper has idled.
     */
    private MainActivity openAsStudent(String drawerItem) {
        MainActivity main = loginAndPick("9811111111", false, 0);
        shadowOf(Looper.getMainLooper()).idle(); // prepares the options menu, which reads bs_calendar
        openDrawerItem(main, drawerItem);
        return main;
    }

    /**
     * The fragment currently in R.id.container, which is whichever screen the last drawer tap or
     * menu toggle put there.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void bsCalendarShowsTheCurrentMonthWithAnEventOnItsDay() {
        MainActivity main = openAsStudent("Calendar");
        assertTrue(shown(main) instanceof nepaliCalendar); // bs_calendar defaults to true
        ViewPager pager = shown(main).getView().findViewById(R.id.pager);
        Fragment[] page = new Fragment[1];
        waitFor(() -> {
            // The lookup is redone on each poll, because the page fragment and its event list
            // exist only after the pager has laid out the current item.
            page[0] = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
            ListView events = page[0].getView() == null ? null : page[0].getView().findViewById(R.id.n_eventList);
            return events != null && events.getAdapter() != null && events.getAdapter().getCount() > 0;
        });
        // Today's date converted to BS. The page title must begin with its year in Nepali digits,
        // then the month name.
        Date today = new Date(Calendar.getInstance()).convertToNepali();
        String title = ((TextView) page[0].getView().findViewById(R.id.monthYear)).getText().toString();
        assertTrue(title, title.startsWith(NepaliTranslator.getNumber(today.year + "") + " " + NepaliTranslator.getMonth(today.month)));

        // The stand-in's events fall on these days of the AD month (school.json "calendar").
        Map<String, String> adDay = Map.of("Science Fair", "5", "Holiday", "20", "Annual Day", "10");
        // The event's date string is split into BS day, month and year.
        calendarevent event = (calendarevent) ((ListView) page[0].getView().findViewById(R.id.n_eventList)).getAdapter().getItem(0);
        String[] miti = event.getmEventDate().split("/"); // dd/MM/yyyy in BS
        // The event must fall in today's BS month, for example "1/2081" on both sides. parseInt
        // drops a leading zero such as "01".
        assertEquals(today.month + "/" + today.year, Integer.parseInt(miti[1]) + "/" + miti[2]);
        GridView grid = page[0].getView().findViewById(R.id.calendar);
        int coloured = 0;
        // Every cell whose BS day number matches the event's day must show the expected AD day
        // below it and take the event's colour. coloured counts these cells and must end above
        // zero.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView day = grid.getChildAt(i).findViewById(R.id.nepaliDate);
            if (day.getText().toString().equals(NepaliTranslator.getNumber(Integer.parseInt(miti[0]) + ""))) {
                assertEquals(adDay.get(event.getEventTitle()), ((TextView) grid.getChildAt(i).findViewById(R.id.englishDate)).getText().toString());
                assertEquals(Color.parseColor(event.getEventColor()), day.getCurrentTextColor());
                coloured++;
            }
        }
        assertTrue(coloured > 0);
        // A day's cell recycled from the red last column is coloured as a fresh one.
        for (int p = 7; p < 13; p++) {
            TextView fresh = grid.getAdapter().getView(p, null, grid).findViewById(R.id.nepaliDate);
            TextView recycled = grid.getAdapter().getView(p, grid.getAdapter().getView(6, null, grid), grid).findViewById(R.id.nepaliDate);
            assertEquals(fresh.getCurrentTextColor(), recycled.getCurrentTextColor());
        }
        // All five week rows fit inside the grid on a 360x640 dp phone.
        assertEquals(34, grid.getLastVisiblePosition());
        assertTrue(grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());

        // A push while the calendar is open shows a snackbar on this screen.
        Bundle push = new Bundle();
        push.putString("title", "Sports Day");
        push.putString("body", "School closes at noon");
        // The service is created and handed a data message directly. After the looper idles, the
        // activity's content must show the snackbar text.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(main.findViewById(android.R.id.content)).contains("New Notice Received."));
    }

    /**
     * Each pair is checked both ways, so converting across every edge must round-trip to the same
     * date.
     */
    @Test
    public void conversionAtMonthAndYearEdges() {
        // BS y-m-d, AD y-m-d: the first day of the table, a BS year end and a BS month end, an AD year end, a later year
        String[][] pairs = {{"2000-1-1", "1943-4-14"}, {"2080-12-30", "2024-4-12"}, {"2081-1-1", "2024-4-13"},
                {"2081-1-31", "2024-5-13"}, {"2081-2-1", "2024-5-14"}, {"2082-9-16", "2025-12-31"}, {"2082-9-17", "2026-1-1"},
                {"2085-1-1", "2028-4-14"}};
        for (String[] pair : pairs) {
            assertEquals(pair[1], text(date(pair[0]).convertToEnglish()));
            assertEquals(pair[0], text(date(pair[1]).convertToNepali()));
        }
    }

    /**
     * Parses "y-m-d" with no range checks. text() prints month and day unpadded, so the expected
     * strings carry no leading zeros.
     */
    private static Date date(String ymd) {
        String[] p = ymd.split("-");
        return new Date(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private static String text(Date d) {
        return d.year + "-" + d.month + "-" + d.day;
    }

    @Test
    public void adCalendarColoursAnEventDay() {
        MainActivity main = openAsStudent("Calendar");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The bs_calendar item toggles from the default BS view to the AD screen, studentcalender.
        toolbar.getMenu().performIdentifierAction(R.id.bs_calendar, 0); // BS -> AD
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof studentcalender);

        ListView events = shown(main).getView().findViewById(R.id.list);
        waitFor(() -> events.getAdapter() != null && events.getAdapter().getCount() > 0);
        boolean listed = false;
        // Or-ing over all items makes the check independent of event order.
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            listed |= "Holiday".equals(((calendarevent) events.getAdapter().getItem(i)).getEventTitle());
        }
        assertTrue(listed);

        // The stand-in's "Holiday" is on the 20th of this month, in #E53935.
        MyCaldroidFragment caldroid = (MyCaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        // The pager's current item modulo 4 picks the month fragment now on screen.
        GridView grid = caldroid.getFragments().get(caldroid.getDateViewPager().getCurrentItem() % 4).getGridView();
        TextView[] cell = new TextView[1];
        int[] position = new int[1];
        // The loop keeps the last cell showing "20", and polling continues until that cell takes
        // the event colour.
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView tv = grid.getChildAt(i).findViewById(R.id.tv1);
                if (tv.getText().toString().equals("20")) {
                    cell[0] = tv;
                    position[0] = i;
                }
            }
            return cell[0] != null && cell[0].getCurrentTextColor() == Color.parseColor("#E53935");
        });
        // Tapping the day shows its event.
        grid.performItemClick(grid.getChildAt(position[0]), position[0], position[0]);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("School closed."));

        // Selected days (the 21st to 23rd) show their numbers on the dark selection.
        Calendar from = Calendar.getInstance();
        from.set(Calendar.DAY_OF_MONTH, 21);
        Calendar to = (Calendar) from.clone();
        to.set(Calendar.DAY_OF_MONTH, 23);
        caldroid.setSelectedDates(from.getTime(), to.getTime());
        caldroid.refreshView();
        shadowOf(Looper.getMainLooper()).idle();
        int selected = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tv = grid.getChildAt(i).findViewById(R.id.tv1);
            if (tv.getText().toString().matches("2[123]")) {
                // The number's colour must differ from the cell's selection background. The cast
                // needs that background to be a ColorDrawable.
                assertNotEquals(((ColorDrawable) grid.getChildAt(i).getBackground()).getColor(), tv.getCurrentTextColor());
                selected++;
            }
        }
        // Exactly three cells match, one for each selected day.
        assertEquals(3, selected);

        // After the offline reopen, the new screen's event list must fill from the cache alone.
        reopenAfterFailedFetch(main, "Calendar");
        ListView cached = shown(main).getView().findViewById(R.id.list);
        waitFor(() -> cached.getAdapter() != null && cached.getAdapter().getCount() > 0);
    }

    @Test
    public void routineTabsShowEachDaysPeriods() {
        MainActivity main = openAsStudent("Class Routine");
        assertRoutineTabs(main);
        // The same tab assertions must pass before and after the offline reopen, the second time
        // from cached data.
        reopenAfterFailedFetch(main, "Class Routine");
        assertRoutineTabs(main);
    }

    private static void assertRoutineTabs(MainActivity main) {
        View root = shown(main).getView();
        ViewPager pager = root.findViewById(R.id.pager);
        TabLayout tabs = root.findViewById(R.id.tabLayout);
        // Six day tabs, of which the first two are checked.
        assertEquals(6, tabs.getTabCount());
        // ASHA (R101) is in Class 5: English with Ram Thapa on Sunday, Mathematics with Sita Rai on Monday.
        String[][] expected = {{"Sun", "Ram Thapa (English)"}, {"Mon", "Sita Rai (Mathematics)"}};
        for (int day = 0; day < expected.length; day++) {
            tabs.getTabAt(day).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[day][0], tabs.getTabAt(day).getText().toString());
            // The period list is taken from the page fragment the adapter returns for that day.
            ListView periods = ((FragmentPagerAdapter) pager.getAdapter()).getItem(day).getView().findViewById(R.id.list);
            waitFor(() -> periods.getAdapter() != null && periods.getAdapter().getCount() > 0);
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) periods.getAdapter().getItem(0);
            // Each checked day must list exactly one period.
            assertEquals(1, periods.getAdapter().getCount());
            // Runs of whitespace are collapsed, so a line break between the name and the subject
            // compares as a single space.
            assertEquals(expected[day][1], row.get("teacher").replaceAll("\\s+", " "));
        }
    }
}
