/*
 * Shows a student's homework, with a calendar for picking which day's entries to list. When a user
 * id is set, onCreateView starts JSONParse and builds the calendar. JSONParse downloads the
 * homework JSON, or falls back to the offline cache. It stores each entry in oslist, saves a fresh
 * download as the cache, and lists today's entries. Tapping a calendar date filters oslist again
 * for that date. While the fragment is started, a local broadcast for new notices shows a snackbar
 * that can open the notice screen.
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
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.activity.CaldroidSampleCustomFragment;
import com.google.android.material.snackbar.Snackbar;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_homework extends Fragment{

    /**
     * JSON key of the array holding the homework entries; the other keys name the fields of each
     * entry.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_HOMEWORK = "homework";
    private static final String TAG_HWDate= "hwdate";
    private static final String TAG_TECHER = "teacher";
    private static final String TAG_SUBJECTNAME = "subjectname";
    CaldroidFragment caldroidFragment;
    CaldroidFragment dialogCaldroidFragment;
    CalendarView datePicker;
    TextView displayDate;
    Button changeDate;
    ListView list;
    View v;
    int month;
    public String url = "";
    Utilities globalclass=new Utilities();
    /**
     * Every parsed entry, one map per JSON element; onPostExecute fills it and the calendar
     * listener filters it.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<>();
    JSONArray androidArray = null;
    /**
     * Day of month of the last tapped cell, kept with that cell in vi so its highlight can be
     * cleared on the next tap.
     */
    private int preselecteddt;
    private View vi;
    private ProgressDialog pDialog;
    /**
     * Offline cache loaded in onCreateView when there is no network; doInBackground falls back to
     * it if the download returns null.
     */
    private JSONObject jsonObj;
    private ListView MyListview;
    private DBHelper mydb;
    private String ssdate;
    private boolean mSearchCheck;

    @Override
    public void onDestroy(){
        // Closes a progress dialog that is still showing because the task has not finished, so it
        // does not outlive the fragment.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The framework re-creates fragments through this empty public constructor, so it must stay.
     */
    public student_homework(){
    }

    public static student_homework newInstance() {
        student_homework fragment = new student_homework();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView starts the task, so onPostExecute can write the cache.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        if(Utilities.userid!="" && Utilities.userid !=null ) {
            View view = inflater.inflate(R.layout.fragment_student_homework, container, false);
            // Offline, the cached JSON for this registration number is loaded first. If it is
            // empty and showNoInternetDialog returns true, the view is returned without starting
            // the task or building the calendar.
            if (!Utilities.haveNetworkConnection(getActivity())) {
                jsonObj = Utilities.setJSON(getActivity(), "StudentHomeWork", Uri.encode(Utilities.regno));
                if (jsonObj.length() == 0) {
                    if (globalclass.showNoInternetDialog(getActivity())) {
                        return view;
                    }
                }
            }
            // Kept so the calendar listener and onPostExecute can find the list and header views
            // inside this layout.
            v = view;

            url = Utilities.mpathshalapath + "/stud/andhomework.php?companyinitial=" + Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName) + "&registerationno=" + Uri.encode(Utilities.regno);
            // Reset before the task runs, because onPostExecute appends to oslist and would
            // otherwise add entries on top of an earlier load.
            oslist = new ArrayList<>();

            // The thread pool executor runs this task alongside other AsyncTasks instead of
            // queueing it behind them.
            new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            GetCAL(v);
            return view;
        }
        else
        {
            final View view = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            // With oslist empty, the calendar listener returns at once, since no list is set up in
            // this layout.
            oslist = new ArrayList<>();
            v= view;
            return view;
        }
    }

    final CaldroidListener listener = new CaldroidListener() {
        @Override
        public void onSelectDate(Date date, View view) {
            // Nothing is selectable until onPostExecute has filled oslist. This return also keeps
            // list from being used before it is assigned.
            if (oslist.size() == 0 ){
                return;
            }
            // Clears the previous cell's yellow unless its day of month equals today's. Only the
            // day number is compared, so that cell also keeps its colour when it lies in another
            // month.
            if(vi!=null) {

                if (preselecteddt != Calendar.getInstance().getTime().getDate()) {
                    vi.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
            if (date.getDate() != Calendar.getInstance().getTime().getDate()) {
                view.setBackgroundColor(Color.parseColor("#FFFF00"));
            }
            // The tapped cell is remembered so the next tap can reset it.
            vi = view;
            preselecteddt = date.getDate();

            final ArrayList<HashMap<String, String>> contactList = new ArrayList<>();

            String dd=(String) DateFormat.format("dd", date);
            String mm=(String) DateFormat.format("MM", date);
            String jyyyy = (String) DateFormat.format("yyyy", date);
            if(mm.length()==1){
                mm = "0" + mm;
            }
            // Builds day/month/year, e.g. day 5 of month 3 in year Y gives "05/03/Y".
            String fullDate = dd + "/" + mm + "/" + jyyyy;

            // An entry matches when the text of its map contains the date string. This text holds
            // every value, so a date written inside the homework text also matches.
            for (int i = 0; i < oslist.size(); i++) {
                if (oslist.get(i).toString().trim().toLowerCase().contains(fullDate.toLowerCase())) {
                    contactList.add(oslist.get(i));
                }
            }

            TextView tvlistHeader = (TextView) v.findViewById(R.id.listHeader);
            if(tvlistHeader!=null){
                tvlistHeader.setVisibility(View.GONE);
            }
            // The header shows the second element returned for the date given as day-month-year.
            // If that call throws, the header stays hidden.
            try{
                String myDate=dd + "-" + mm + "-" + jyyyy;
                String[] compDate = Utilities.stringToDateinformat(myDate,"dd/MM/yyyy");
                if(tvlistHeader!=null){
                    tvlistHeader.setVisibility(View.VISIBLE);
                    tvlistHeader.setText(compDate[1]);
                }
            }
            catch(Exception ex){
                tvlistHeader.setVisibility(View.GONE);
            }

            // The three keys fill the row's subject, teacher and homework views in that order.
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), contactList,
                    R.layout.student_homework_row, new String[]{TAG_SUBJECTNAME,TAG_TECHER, TAG_HOMEWORK}, new int[]{R.id.subject, R.id.teacher, R.id.homework});
            list.setAdapter(adapter);
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }
    };

    /**
     * Builds the calendar for the current month and year and puts it in the activity's calendar1
     * container, with taps handled by listener.
     */
    public void GetCAL(final View v) {
        caldroidFragment = new CaldroidFragment();

        caldroidFragment = new CaldroidSampleCustomFragment();


        Bundle args = new Bundle();

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives the month as 1 to 12.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH)+1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));

        ssdate = new Integer(cal.get(Calendar.YEAR)).toString();
        // Weeks start on Sunday, swiping between months is on, and cells are not forced square.
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.SUNDAY);
        args.putInt(CaldroidFragment.ENABLE_SWIPE, 1);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, false);
        args.putInt(CaldroidFragment.DIALOG_TITLE, 1);


        // The listener is attached before the commit, so the calendar's first tap already reaches
        // it.
        caldroidFragment.setCaldroidListener(listener);
        caldroidFragment.setArguments(args);

        caldroidFragment.setArguments(args);
        caldroidFragment.refreshView();
        // Uses the activity's fragment manager, not this fragment's child manager, and the commit
        // runs asynchronously.
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }





    /**
     * Downloads on a pool thread and builds the list on the UI thread. A downloaded result is also
     * written back as the offline cache for this registration number.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        /**
         * True only when the network returned a result; it decides whether the result is written
         * to the cache.
         */
        private boolean fetched;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // The dialog can be cancelled by the user, but the task keeps running; onPostExecute
            // or onDestroy closes it.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            // Fallback order: the network result, then a non-empty jsonObj, then an empty array.
            // If jsonObj is non-null but empty, null is returned and onPostExecute only closes the
            // dialog.
            fetched = json != null;
            if (json == null ){
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                }
                else{
                try {
                    // org.json accepts the unquoted key, so this gives an empty "android" array
                    // and no entries are listed.
                    json = new JSONObject("{android:[]}");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObj) {
            // Taken when the result arrives, to select today's entries.
            Date date = new Date();
            if (jsonObj == null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                return;
            }

            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            try {
                // Getting JSON Array
                androidArray = jsonObj.getJSONArray(TAG_OS);
                String json = jsonObj.toString();
                if (mydb != null && fetched) {
                    // The stored copy is deleted before the new one is inserted, so each
                    // reply from the network replaces the cache rather than adding to it. The
                    // empty fallback of a failed download is not written.
                    mydb.deleteJsonText(Uri.encode(Utilities.regno), "StudentHomeWork");
                    mydb.insertJsonText(json,"StudentHomeWork",Uri.encode(Utilities.regno));
                }

                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);

                    // Each element needs all four keys; a missing one throws, stops the loop, and
                    // leaves the earlier entries in oslist.
                    String teacher = c.getString(TAG_TECHER);
                    String hdate = c.getString(TAG_HWDate);
                    // Html.fromHtml turns the HTML homework text into plain text for the row.
                    String homework = Html.fromHtml(c.getString(TAG_HOMEWORK)).toString();
                    String subjectname = c.getString(TAG_SUBJECTNAME);

                    HashMap<String, String> map = new HashMap<>();


                    // These keys match the TAG constants, which the adapters use as their source
                    // keys.
                    map.put("teacher", teacher);
                    map.put("hwdate", hdate);
                    map.put("homework", homework);
                    map.put("subjectname", subjectname);
                    oslist.add(map);

                    // list is assigned only when there is at least one element, and the listener
                    // relies on this through its oslist check.
                    list = (ListView) v.findViewById(R.id.list);

                }
                // Stops if the fragment is no longer attached, since the adapter needs the
                // activity.
                if (getActivity()==null){
                    return;
                }
                if (oslist.size() == 0 ){
                    return;
                }
                final ArrayList<HashMap<String, String>> contactList = new ArrayList<>();

                String dd=(String) DateFormat.format("dd",date);
                String mm=(String) DateFormat.format("MM", date);

                if(mm.length()==1){
                    mm = "0" + mm;
                }
                // Only day/month is matched here, e.g. day 7 of month 11 gives "07/11", so entries
                // from any year match, unlike the listener, which adds the year.
                dd=dd + "/" + mm;

                // Walks oslist by position in androidArray; oslist was emptied before the task, so
                // the two line up.
                for (int i = 0; i < androidArray.length(); i++) {
                    if (oslist.get(i).toString().trim().toLowerCase().contains(dd.toLowerCase())) {
                        contactList.add(oslist.get(i));
                    }
                }
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), contactList,
                        R.layout.student_homework_row, new String[]{TAG_SUBJECTNAME,TAG_TECHER, TAG_HOMEWORK}, new int[]{R.id.subject, R.id.teacher, R.id.homework});
                list.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Registered for new-notice broadcasts only while the fragment is started; onStop removes
        // it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The snackbar is anchored to the list view found in the activity. Its View action
            // replaces the container with the notice fragment and sets a white Notice title.
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            student_viewnotice fragment = student_viewnotice.newInstance("");
                            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();
        }
    };

    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem mSearchMenuItem = menu.findItem(R.id.menu_search);
        // The search item stays hidden, but it is still given a hint, a white hint colour and the
        // query listener; the change-password item is shown.
        mSearchMenuItem.setVisible(false);
        final SearchView searchView = (SearchView) mSearchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        MenuItem mPasswordMenuItem = menu.findItem(R.id.change_password);
        mPasswordMenuItem.setVisible(true);
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes to Utilities.menuTask, and returning true marks the event as handled
        // here.
        globalclass.menuTask(item, getActivity(), getContext());
        return true;
    }

    private boolean undo = false;

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {

            if (mSearchCheck) {

            }
            // Returning false leaves the text change to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

}
