/*
 * Shows one Nepali month as a day grid under a weekday header row, with a two-line title and a
 * list of that month's events read from the local database. onCreateView builds the title, wires
 * the arrow buttons to the parent nepaliCalendar, gives the grid adapter the cached "Calendar"
 * JSON and then starts JSONParse. JSONParse does its real work in onPreExecute on the main thread:
 * it fills oslist from database rows for the current month and either attaches a
 * CalendarEventAdapter or shows a placeholder image. set changes mCurrentDate and forwards it to
 * the grid adapter once one exists.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.CalendarAdapter;
import com.valviren.m_pathshala.adapter.CalendarEventAdapter;
import com.valviren.m_pathshala.adapter.CalendarHeaderAdapter;
import com.valviren.m_pathshala.adapter.Date;
import com.valviren.m_pathshala.adapter.NepaliTranslator;
import com.valviren.m_pathshala.calendarevent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {
    private static final String TAG_OS = "android";

    private GridView mCalendarHeaders;
    private GridView mCalendar;
    private CalendarAdapter mAdapter;
    /**
     * Starts at year 2000, month 1, day 1 until set is called; set changes this object's fields in
     * place, and this same object is handed to CalendarAdapter.
     */
    private Date mCurrentDate = new Date(2000, 1, 1);
    private boolean mSearchCheck;
    private View rootView;

    private static final String LONG_EVENTDATE = "LongEventDate";
    private static final String LONG_EVENTDAY = "LongEventDay";
    private static final String TAG_TITLE = "Title";
    private static final String TAG_EVENTDESCRIPTION = "eventdescription";
    private static final String TAG_EVENTDATE = "EventDate";
    private static final String TAG_Day = "mDay";
    private static final String TAG_MONTH = "MONTH";
    private static final String TAG_mMONTH = "Month";
    private static final String TAG_YEAR = "mYear";
    private static final String TAG_MITI = "Miti";
    private View stickyViewSpacer;
    private String url = "";
    private JSONObject jsonObj;
    Utilities globalclass = new Utilities();
    ArrayList<calendarevent> oslist = new ArrayList<>();
    JSONArray jsonArray = null;
    DBHelper mydb;

    private String DateArray;
    private ProgressDialog pDialog;
    private ImageView imageView;
    private ListView list;
    private ListView MyListview;
    private boolean currentMonth = true;
    private String ssdate;
    private SwipeRefreshLayout swipeContainer;

    public CalendarFragment() {
    }

    public static CalendarFragment newInstance(String param1) {
        CalendarFragment fragment = new CalendarFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so mCurrentDate and oslist
        // survive when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container,
                false);

        changeTitle(view);

        jsonObj = Utilities.setJSON(getActivity(), "Calendar");
        mAdapter = new CalendarAdapter(getContext(), mCurrentDate, jsonObj, view);
        mCalendar = (GridView) view.findViewById(R.id.calendar);
        mCalendar.setAdapter(mAdapter);
        mCalendarHeaders = (GridView) view.findViewById(R.id.calendar_headers);
        mCalendarHeaders.setAdapter(new CalendarHeaderAdapter(getActivity()));

        // Scale the grid spacing with the screen height
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int vSpace = 1;
        // The compound assignment truncates back to int: a 1920 px tall screen gives 1 * 2.4 = 2,
        // and any screen under 800 px gives 0 spacing.
        vSpace *= metrics.heightPixels / 800f;
        mCalendar.setVerticalSpacing(vSpace);
        mCalendarHeaders.setVerticalSpacing(vSpace);
        rootView = view;
        loadData(view);

        return view;
    }

    private void loadData(View view) {

        url = "";
        // A fresh list on every load keeps events from an earlier month from being added again,
        // because JSONParse appends to oslist.
        oslist = new ArrayList<>();
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void changeTitle(View view) {

        String nepaliMonth = NepaliTranslator.getNumber(mCurrentDate.year + "") + " " + NepaliTranslator.getMonth(mCurrentDate.month);
        // Day 1 and day 26 are converted to find the Gregorian months the Nepali month spans; if
        // d1.year is 2019 and d2.year is 2020, the second title line ends in "2019/2020",
        // otherwise only one year is shown.
        Date d1 = new Date(mCurrentDate.year, mCurrentDate.month, 1).convertToEnglish();
        Date d2 = new Date(mCurrentDate.year, mCurrentDate.month, 26).convertToEnglish();
        String s1 = getEnglishMonth(d1.month) + "/" + getEnglishMonth(d2.month);
        nepaliMonth += "\n" + s1 + " " + d1.year + (d1.year != d2.year ? "/" + d2.year : "");
        ((TextView) view.findViewById(R.id.monthYear)).setText(nepaliMonth);
        view.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((nepaliCalendar) getParentFragment()).toggleCalendar(-1);
            }
        });
        view.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((nepaliCalendar) getParentFragment()).toggleCalendar(1);
            }
        });
    }

    /**
     * Takes a 1-based month and subtracts 1 because Calendar.MONTH is 0-based; clear() resets the
     * other fields first, so in an English locale 1 gives "Jan".
     */
    private static String getEnglishMonth(int i) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.MONTH, i - 1);
        return c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
    }

    /**
     * Only year and month change; the day field keeps its value. Before onCreateView runs,
     * mAdapter is null, so the date is only stored and is used later when the view is built.
     */
    public void set(int year, int month) {
        mCurrentDate.year = year;
        mCurrentDate.month = month;
        if (mAdapter != null)
            mAdapter.changeDate(mCurrentDate);
    }

    private class JSONParse extends AsyncTask<String, String, ArrayList<calendarevent>> {

        @Override
        protected ArrayList<calendarevent> doInBackground(String... args) {
            // Returns oslist unchanged; the rows are loaded in onPreExecute before this runs.
            return oslist;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            list = (ListView) rootView.findViewById(R.id.n_eventList);
            imageView = (ImageView) rootView.findViewById(R.id.Eventimage);
            DBHelper mydb = new DBHelper(getActivity());
            // The event query runs only when the mCalendar table has rows; otherwise oslist stays
            // empty and the placeholder image is shown.
            if (mydb.numberOfRows("mCalendar") > 0) {
                DecimalFormat formatter = new DecimalFormat("00");
                // The month is zero-padded to match the stored key, so month 3 of year 2000
                // queries "03/2000".
                String month = formatter.format(mCurrentDate.month) + "/" + mCurrentDate.year;
                Cursor res = mydb.getEvent(month);
                if (res != null && res.moveToFirst()) {
                    do {
                        String Title = res.getString(res.getColumnIndex(TAG_TITLE));
                        String EventDescription = res.getString(res.getColumnIndex("EventDescription"));
                        String mDay = res.getString(res.getColumnIndex(TAG_Day));
                        String Color = res.getString(res.getColumnIndex("color"));
                        String EventDate = res.getString(res.getColumnIndex(TAG_EVENTDATE));
                        String Miti = res.getString(res.getColumnIndex(TAG_MITI));
                        String mMonth = res.getString(res.getColumnIndex(TAG_mMONTH));
                        String mYear = res.getString(res.getColumnIndex(TAG_YEAR));

                        // The stored date string is replaced by the text of the first element that
                        // stringToDateinformat returns for the pattern "yyyy-mm-dd".
                        EventDate = Utilities.stringToDateinformat(EventDate, "yyyy-mm-dd")[0].toString();

                        // mMonth "Jan", mDay "5" and mYear "2020" give "Jan 5,2020", with no space
                        // after the comma.
                        String LongDate = mMonth.concat(" " + mDay + ",").concat(mYear);

                        calendarevent ds = new calendarevent(Title, EventDescription, EventDate, Color, LongDate, Miti);
                        oslist.add(ds);
                    } while (res.moveToNext());
                }
                // The cursor is closed whether or not it had rows, and the database is closed
                // afterwards in every case.
                if (res != null)
                    res.close();
            }
            mydb.close();
            if (oslist.size() != 0) {
                imageView.setVisibility(View.GONE);
                // The adapter is attached only while the fragment still has an activity, since its
                // context comes from that activity.
                if (getActivity() != null) {
                    CalendarEventAdapter adapter = new CalendarEventAdapter(oslist, getActivity().getApplicationContext());
                    list.setAdapter(adapter);
                }
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

        }

    }
}
