/*
 * Shows a student's event calendar: a calendar widget above a list of events. The events are
 * loaded from a server URL built from Utilities.userid and packageName, or from a locally cached
 * copy when there is no network. onCreateView calls loadData, which clears oslist, starts the
 * JSONParse task on the thread pool and puts up the calendar at once through GetCAL. When the task
 * finishes it fills oslist and Utilities.AllEventList, caches a fresh download in DBHelper, shows
 * the current month's events and calls GetCAL again. The CaldroidListener then filters or
 * highlights oslist when the month or day changes, and a local broadcast receiver, active between
 * onStart and onStop, offers a jump to the notice screen.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.CalendarEventAdapter;
import com.valviren.m_pathshala.calendarevent;
import com.valviren.m_pathshala.ui.MyCaldroidFragment;
import com.google.android.material.snackbar.Snackbar;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class studentcalender extends Fragment {

    /**
     * JSON keys read from each entry of the "android" array in the reply.
     */
    private static final String TAG_TITLE = "Title";
    private static final String TAG_EVENTDESCRIPTION = "eventdescription";
    private static final String TAG_EVENTDATE = "EventDate";
    private static final String LONG_EVENTDATE = "LongEventDate";
    private static final String LONG_EVENTDAY = "LongEventDay";
    private static final String TAG_OS = "android";
    /**
     * Created in onCreate; onPostExecute writes to it only when it is non-null.
     */
    DBHelper mydb;
    private TextView stickyView;
    private View stickyViewSpacer;
    /**
     * Root view of the inflated layout; onPostExecute looks up the event list inside it, so it
     * must be set before the task finishes.
     */
    View v;
    String DateArray;
    private boolean mSearchCheck;
    /**
     * Shared by JSONParse, which creates and dismisses it, and onDestroy.
     */
    private ProgressDialog pDialog;
    private String ssdate;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A progress dialog still showing when the fragment goes away would outlive its window, so
        // it is dismissed here.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public static studentcalender newInstance(String s) {
        studentcalender f = new studentcalender();
        return f;
    }

    private ListView MyListview;

    @Override
    public void onStart() {
        super.onStart();  // Always call the superclass method first

        // Registered here and unregistered in onStop, so notices are only announced while the
        // fragment is started.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mydb = new DBHelper(this.getActivity());
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        // Always call the superclass method last
        super.onStop();
    }


    /**
     * Reacts to NEW_NOTICE_ACTION broadcasts with a long snackbar anchored to the activity's list
     * view; its View action swaps student_viewnotice into R.id.container and sets a white "Notice"
     * title.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            Snackbar
                    .make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            student_viewnotice f = student_viewnotice.newInstance("");
                            fragmentManager.beginTransaction().replace(R.id.container, f).commit();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();

        }
    };

    public String url = "";
    Utilities globalclass = new Utilities();
    /**
     * Every event from the last parse, in reply order; loadData replaces it with an empty list
     * before each download, and both calendar callbacks read it.
     */
    ArrayList<calendarevent> oslist = new ArrayList<calendarevent>();
    /**
     * Stays null until onPostExecute parses a reply; onSelectDate uses it as the sign that data
     * has arrived.
     */
    JSONArray androidArray = null;
    /**
     * Only set on the offline path of onCreateView; doInBackground falls back to it when the
     * download returns null.
     */
    JSONObject jsonObj;
    /**
     * Assigned in onPostExecute; onChangeMonth replaces its adapter.
     */
    ListView list;
    private LinearLayout layoutCal;
    private MyCaldroidFragment caldroidFragment;
    private MyCaldroidFragment dialogCaldroidFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Without a selected account nothing is loaded and a placeholder layout is returned, with
        // oslist left empty so the calendar callbacks find nothing to show.
        if (Utilities.userid == null || Utilities.userid.isEmpty()) {
            View rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<>();
            v = rootView;
            return rootView;
        } else {
            View rootView = inflater.inflate(R.layout.studentcalender, container, false);
            MyListview = (ListView) rootView.findViewById(R.id.list);
            rootView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layoutCal = (LinearLayout) rootView.findViewById(R.id.calendar1);

            Boolean haveInternet = Utilities.haveNetworkConnection(getActivity());
            if (haveInternet.booleanValue() == false) {
                // Offline: fall back to the cached calendar data
                jsonObj = Utilities.setJSON(getActivity(), "Calendar");
                // With nothing cached and the dialog shown, the view is returned before v, the
                // refresh listener and loadData are set up, so no download starts.
                if (jsonObj.length() == 0) {
                    if (globalclass.showNoInternetDialog(getActivity())) {
                        return rootView;
                    }
                }
            }
            v = rootView;
            View header = inflater.inflate(R.layout.frame_layout_list_header, null);
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads only while the calendar shows the current month; the swipe spinner
                    // is turned off at once whether or not a reload started.
                    if (currentMonth == true) {
                        loadData(rootView);
                    }
                    swipeContainer.setRefreshing(false);
                }
            });
            loadData(rootView);
            return rootView;
        }
    }

    private void loadData(View gview) {
        // Both query values are URL-encoded, so an account id containing spaces or '&' cannot
        // break the query string.
        url = Utilities.mpathshalapath + "/stud/andcalender.php?companyinitial=" + Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName);
        oslist = new ArrayList<>();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the serial executor.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The calendar is shown before the data arrives; onPostExecute calls GetCAL again once
        // oslist is filled.
        GetCAL();
    }

    /**
     * Set by onChangeMonth; pull-to-refresh reloads only while it is true.
     */
    private boolean currentMonth = true;
    private boolean undo = false;
    final CaldroidListener listener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            // Caldroid passes a Date; formatting it as yyyy-MM-dd gives the text searched for in
            // each event's date string.
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
            String selectedDate = simpleDateformat.format(date);

            // androidArray stays null until the first download is parsed.
            if (androidArray != null) {
                for (int i = 0; i < oslist.size(); i++) {
                    // Dates are matched as yyyy-MM-dd substrings. Only the first event on that day
                    // is shown, and its row checked in the list shown.
                    if (oslist.get(i).getmEventDate().toLowerCase().contains(selectedDate.toLowerCase())) {
                        Toast.makeText(getActivity().getApplicationContext(),
                                oslist.get(i).getEventDetail(), Toast.LENGTH_SHORT).show();
                        // Rows are compared by reference, which works because the adapter holds
                        // the same calendarevent objects as oslist or a month list taken from it.
                        for (int row = 0; row < MyListview.getCount(); row++) {
                            MyListview.setItemChecked(row, MyListview.getItemAtPosition(row) == oslist.get(i));
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onChangeMonth(int month, int year) {
            Calendar now = Calendar.getInstance();
            // A non-empty oslist means onPostExecute has already assigned list, so the adapter
            // swap below does not meet a null list.
            if (oslist.size() != 0) {
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("M");
                // The "M" pattern gives the month without padding, e.g. "3", matching
                // Integer.toString of Caldroid's 1-based month.
                if (simpleDateformat.format(now.getTime()).toString().equals((new Integer(month).toString()))) {
                    currentMonth = true;
                } else {
                    currentMonth = false;
                }
                // Show only the events of the displayed month
                ArrayList<calendarevent> monthlist = new ArrayList<>();
                String smonth = "";
                String syear = (new Integer(year).toString());
                smonth = (new Integer(month).toString());
                // Pads to two digits so the prefix matches yyyy-MM dates: month 3 gives findstring
                // as the year followed by "-03", where an unpadded "-3" would match nothing.
                if (smonth.length() == 1) {
                    smonth = "0" + smonth;
                }
                String findstring = syear + "-" + smonth;
                for (int i = 0; i < oslist.size(); i++) {
                    if (oslist.get(i).getmEventDate().toLowerCase().contains(findstring.toLowerCase())) {
                        monthlist.add(oslist.get(i));
                    }
                }

                CalendarEventAdapter adapter = new CalendarEventAdapter(monthlist, getActivity().getApplicationContext());
                list.setAdapter(adapter);
            }
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }
    };

    public void GetCAL() {
        // A new calendar fragment is built on each call and replaces the previous one in
        // R.id.calendar1.
        caldroidFragment = new MyCaldroidFragment();
        Bundle a = new Bundle();
        final Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0 while Caldroid's MONTH argument counts from 1, so the
        // current month is shifted by one.
        a.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        a.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        a.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.SUNDAY);
        a.putBoolean(CaldroidFragment.ENABLE_SWIPE, false);
        a.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, false);
        a.putString(CaldroidFragment.DIALOG_TITLE, "CAL");
        a.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH)+1);
        a.putString(MyCaldroidFragment.eventDate, DateArray);
        // The listener is attached before the fragment is shown so date and month callbacks reach
        // this class.
        caldroidFragment.setCaldroidListener(listener);
        caldroidFragment.setArguments(a);
        show_calendar(caldroidFragment);
    }

    private void show_calendar(MyCaldroidFragment caldroidFragment1) {
        FragmentTransaction t;
        // Uses the activity's fragment manager to fill a container inside this fragment's layout;
        // any exception, such as a null activity after detaching or a commit after state was
        // saved, is printed and the calendar is left as it was.
        try {
            t = this.getActivity().getSupportFragmentManager().beginTransaction();
            t.replace(R.id.calendar1, caldroidFragment1);
            t.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the search and
        // password items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        final MenuItem item = menu.findItem(R.id.menu_search);
        item.setVisible(true);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        final EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);

        final MenuItem item1 = menu.findItem(R.id.change_password);
        item1.setVisible(true);
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item is handed to Utilities.menuTask and reported as handled by returning
        // true.
        globalclass.menuTask(item, getActivity(), getContext());
        return true;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(final String query) {
            // Returning false leaves query handling to the SearchView's default behaviour.
            return false;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            if (mSearchCheck) {
                // search is not implemented
            }
            return false;
        }
    };

    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        /**
         * True only when the server returned a reply; decides whether the cache is overwritten.
         */
        private boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the download; it is cancelable, so the user can
            // dismiss it while the task keeps running.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            // Cases: a reply is used as is; with no reply a non-empty cached jsonObj is used; if
            // jsonObj is null an empty "android" array is built; if jsonObj exists but is empty
            // the result stays null and onPostExecute stops after closing the dialog.
            fetched = json != null;
            // On download failure use the cached data, or an empty event list
            if (json == null) {
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        // org.json accepts the unquoted key, so this parses to an object whose
                        // "android" entry is an empty array.
                        json = new JSONObject("{android:[]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A null result leaves oslist, the list and the calendar as they were.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                return;
            }
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A reply without an "android" array throws JSONException and skips everything
                // below, including the list and the GetCAL call.
                androidArray = json.getJSONArray(TAG_OS);
                String jsondatas = json.toString();
                // The cache is overwritten only with a downloaded reply, not with the cache itself
                // or the empty fallback of a failed download.
                if (mydb != null && fetched) {
                    mydb.deleteAllJsonText("Calendar");
                    mydb.insertJsonText(jsondatas, "Calendar");
                }
                // Rebuilt from scratch as each event's date, "|" and color appended in order, with
                // nothing between one event and the next.
                Utilities.AllEventList = "";
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);

                    // getString throws when an entry lacks a key, which ends the loop; entries
                    // added before it stay in oslist but no adapter is set.
                    String eventdescription = c.getString(TAG_EVENTDESCRIPTION);
                    String color = c.getString("color");
                    String Title = c.getString(TAG_TITLE);
                    String EventDate = c.getString(TAG_EVENTDATE);

                    // The first two elements of the returned array become the long date and long
                    // day text passed to calendarevent.
                    String[] dateinc = Utilities.stringToDateinformat(EventDate, "yyyy-mm-dd");
                    String LongEventDate = dateinc[0].toString();
                    String LongEventDay = dateinc[1].toString();
                    calendarevent p = new calendarevent(Title,
                            eventdescription, LongEventDate, color,
                            LongEventDay, EventDate);
                    oslist.add(p);
                    Utilities.AllEventList = Utilities.AllEventList + EventDate + "|" + color;
                }

                // Looked up in v, which onCreateView sets before loadData, so it resolves to the
                // same list view as MyListview.
                list = (ListView) v.findViewById(R.id.list);

                // Show all events first
                try {
                    // The activity can be gone when the task finishes after the user left, so the
                    // adapter is only set while attached.
                    if (getActivity() != null) {
                        CalendarEventAdapter adapter = new CalendarEventAdapter(oslist, getActivity());
                        list.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    Log.e(e.toString(), "NAAAA");
                }

                // Then narrow the list down to the current month
                ArrayList<calendarevent> monthlist = new ArrayList<calendarevent>();
                // Date.getMonth counts from 0, hence the +1 below; the year comes from Calendar,
                // and together they give the yyyy-MM prefix of the current month.
                Date date = new Date();
                Calendar now = Calendar.getInstance();
                String smonth = "";
                String syear = (new Integer(now.get(Calendar.YEAR)).toString());
                smonth = Integer.toString(date.getMonth() + 1);
                if (smonth.length() == 1) {
                    smonth = "0" + smonth;
                }
                String findstring = syear + "-" + smonth;
                if (oslist.size() != 0) {
                    // Bounded by androidArray.length(), which matches oslist.size() when this
                    // parse filled the list loadData had just emptied.
                    for (int i = 0; i < androidArray.length(); i++) {
                        if (oslist.get(i).getmEventDate().toLowerCase().contains(findstring.toLowerCase())) {
                            monthlist.add(oslist.get(i));
                        }
                    }

                    if (getActivity() != null) {
                        CalendarEventAdapter adapter = new CalendarEventAdapter(monthlist, getActivity().getApplicationContext());
                        list.setAdapter(adapter);
                    }
                }
                try {
                    // Rebuilding the calendar after the loop means the new calendar fragment is
                    // created with Utilities.AllEventList already filled.
                    GetCAL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
