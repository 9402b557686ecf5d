/*
 * Shows a pager of month pages opened at the current BS month, and fills the event store those
 * pages read from. onCreateView builds the pager, jumps to today's page and calls loadData, which
 * runs JSONParse off the main thread. The task falls back to the "Calendar" cache or an empty list
 * when the download fails. It then rewrites the "Calendar" cache, refills mCalendar with one row
 * per event and notifies the adapter so the pages read the new rows. A notice receiver is
 * registered only between onStart and onStop.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.CalendarPagerAdapter;
import com.valviren.m_pathshala.adapter.Date;
import com.valviren.m_pathshala.adapter.NepaliTranslator;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar in Bikram Sambat months: a pager of CalendarFragment pages, one per BS month from 2000
 * to 2090. The school's events are cached in mCalendar with their BS date, where the pages read
 * them.
 */
public class nepaliCalendar extends Fragment {

    private static final String TAG_TITLE = "Title";
    private static final String TAG_EVENTDESCRIPTION = "eventdescription";
    private static final String TAG_EVENTDATE = "EventDate";
    /**
     * Key of the top-level event array in the reply, also used for the empty fallback object.
     */
    private static final String TAG_OS = "android";
    DBHelper mydb;
    private boolean mSearchCheck;
    private ProgressDialog pDialog;
    private ViewPager viewPager;
    private CalendarPagerAdapter adapter;

    /**
     * Built by loadData just before the task starts; doInBackground reads it on the worker thread.
     */
    public String url = "";
    Utilities globalclass = new Utilities();
    JSONArray androidArray = null;
    /**
     * Set only when onCreateView finds no network; it stays null otherwise, which decides which
     * fallback doInBackground takes.
     */
    JSONObject jsonObj;

    public nepaliCalendar() {
    }

    /**
     * The argument is ignored.
     */
    public static nepaliCalendar newInstance(String s) {
        nepaliCalendar f = new nepaliCalendar();
        return f;
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the fragment is destroyed would outlive its window, so it is
        // closed here.
        super.onDestroy();
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Notices are only announced while the fragment is started; onStop removes the same
        // receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView starts the task, so the results normally find a database;
        // the task still checks for null.
        mydb = new DBHelper(this.getActivity());
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            // The snackbar is anchored on this fragment's root view, so it needs the view to exist
            // when the broadcast arrives.
            Snackbar
                    .make(getView(), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            student_viewnotice f = student_viewnotice.newInstance("");
                            // The View action swaps this whole screen for the notice list in the
                            // shared container.
                            fragmentManager.beginTransaction().replace(R.id.container, f).commit();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A missing or empty login shows the no-account layout, and no pager or loading is set up.
        if (Utilities.userid == null || Utilities.userid.isEmpty()) {
            View rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            return rootView;
        } else {
            View rootView = inflater.inflate(R.layout.nepali_calendar, container, false);

            Boolean haveInternet = Utilities.haveNetworkConnection(getActivity());
            if (haveInternet.booleanValue() == false) {
                // Offline: fall back to the cached calendar data
                jsonObj = Utilities.setJSON(getActivity(), "Calendar");
                // With no cached copy, a true result from the no-internet dialog returns the bare
                // layout: the pager gets no adapter and nothing is loaded.
                if (jsonObj.length() == 0) {
                    if (globalclass.showNoInternetDialog(getActivity())) {
                        return rootView;
                    }
                }
            }

            // The pages are children of this fragment: CalendarFragment reaches toggleCalendar
            // through getParentFragment.
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            adapter = new CalendarPagerAdapter(getChildFragmentManager(), 0);
            viewPager.setAdapter(adapter);
            // Page of the current BS month, the inverse of CalendarPagerAdapter.getItem
            Date today = new Date(Calendar.getInstance()).convertToNepali();
            // Example: a BS date in month 4 of 2081 gives (2081 - 2000) * 12 + (4 - 1) = 975.
            viewPager.setCurrentItem((today.year - 2000) * 12 + (today.month - 1));

            loadData();
            return rootView;
        }
    }

    /**
     * Each call starts a new task; the events replace mCalendar as a whole, not by appending.
     */
    private void loadData() {
        url = Utilities.mpathshalapath + "/stud/andcalender.php?companyinitial=" + Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName);
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Moves the pager by step months, -1 for the previous month and 1 for the next.
     */
    public void toggleCalendar(int step) {
        // Called by the child pages; the step is added to the page index, so 12 would move a year.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + step);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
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

        menu.findItem(R.id.change_password).setVisible(true);
        // The search listener reads this flag; it is reset each time the menu is built.
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item, bs_calendar included, goes to the shared handler.
        globalclass.menuTask(item, getActivity(), getContext());
        // Every item is reported as handled, so none reach other handlers.
        return true;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(final String query) {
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Cancelling only hides the dialog; the task keeps running and still rewrites the
            // caches.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            // On download failure use the cached data, or an empty event list
            if (json == null) {
                // A cache that was loaded but is empty leaves json null, and onPostExecute then
                // only closes the dialog.
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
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
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null reply leaves both caches and the pages as they were.
            if (json == null) {
                return;
            }

            try {
                androidArray = json.getJSONArray(TAG_OS);
                String jsondatas = json.toString();
                if (mydb != null) {
                    // This runs for any non-null reply, a fallback included, and replaces the one
                    // stored copy with it.
                    mydb.deleteAllJsonText("Calendar");
                    mydb.insertJsonText(jsondatas, "Calendar");
                    // mCalendar holds the events of the last reply only
                    mydb.deleteAllJsonText("mCalendar");
                }
                // The "00" pattern pads day and month to two digits, while the year is used as it
                // is. Example: day 5, month 1, year 2081 gives "05/01/2081".
                DecimalFormat formatter = new DecimalFormat("00");
                // A row without all four keys throws JSONException and stops the loop. The events
                // inserted before it stay in mCalendar, and the notify below still runs because it
                // sits outside the try.
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);

                    String eventdescription = c.getString(TAG_EVENTDESCRIPTION);
                    String color = c.getString("color");
                    String Title = c.getString(TAG_TITLE);
                    String EventDate = c.getString(TAG_EVENTDATE);

                    // EventDate is AD yyyy-MM-dd; Miti is its BS date as dd/MM/yyyy, the key
                    // CalendarFragment and CalendarAdapter search.
                    String[] d = EventDate.split("-");
                    // The three parts are passed as year, month and day. A date not in yyyy-MM-dd
                    // form throws an unchecked exception that the JSONException catch does not
                    // handle.
                    Date miti = new Date(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])).convertToNepali();
                    String Miti = formatter.format(miti.day) + "/" + formatter.format(miti.month) + "/" + miti.year;

                    if (mydb != null) {
                        // Each event is stored under both its AD date and its BS date, with BS
                        // year, month and day as separate columns, and the month name comes from
                        // NepaliTranslator.
                        mydb.insertCalendarEvent(Title, eventdescription, EventDate, Miti, color,
                                miti.year, miti.month, miti.day, NepaliTranslator.getMonth(miti.month));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter answers POSITION_NONE, so every page is rebuilt and reads mCalendar again.
            if (adapter != null && getActivity() != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
