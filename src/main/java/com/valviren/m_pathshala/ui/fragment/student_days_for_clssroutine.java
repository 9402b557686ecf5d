/*
 * Shows a weekly class routine as day tabs, fetched from a server on a background task, with a
 * locally stored copy as the fallback when the device is offline or the request fails.
 * onCreateView resets the day lists, picks a layout and request URLs from Utilities.usertype,
 * starts JSONParse, and builds six tab fragments. JSONParse then sorts each routine entry into
 * routineList by its day name and hands the lists to the tabs. For the "-S" user type each tab
 * gets its day's list directly; otherwise a spinner of class names filters the entries through
 * getClassRoutine first. A local broadcast receiver, registered between onStart and onStop, offers
 * a Snackbar link to the notice screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_days_for_clssroutine extends Fragment {

    /**
     * TAG_OS is the key of the array in both the routine reply and the class reply; the other tags
     * are keys read from each routine entry.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_DAY = "nday";
    private static final String TAG_TEACHER = "teacher";
    private static final String TAG_PERIOD = "period";
    private static final String TAG_SUBJECT = "subject";

    /**
     * Both are set in onCreateView before JSONParse starts, because doInBackground reads them and
     * would otherwise request empty URLs.
     */
    public String url = "", urlClass = "";

    /**
     * The {@link ViewPager} that displays one tab per day.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Read only when there is no network, so it stays null when onCreateView saw a connection;
     * doInBackground uses that null to choose its fallback.
     */
    private JSONObject jsonObj;
    ListView list;
    TextView period, teacher;
    Adapter adapter;
    ListView list1;
    private View rootView;
    JSONArray routine = null;

    /**
     * One list per weekday, index 0 for Sunday up to 6 for Saturday; each entry maps "period",
     * "teacher" and "Class".
     */
    ArrayList<ArrayList<HashMap<String, String>>> routineList = new ArrayList<ArrayList<HashMap<String, String>>>();

    /**
     * Filtered copy of routineList for the class picked in the spinner, rebuilt on each selection.
     */
    ArrayList<ArrayList<HashMap<String, String>>> routineListClass = new ArrayList<ArrayList<HashMap<String, String>>>();

    /**
     * Class names from the class reply, added on the background thread and used as the spinner's
     * data.
     */
    ArrayList<String> classlist = new ArrayList<>();
    JSONArray classJson = null;

    /**
     * Registers the receiver for new notices broadcast by MyFirebaseMessagingService.
     */

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // The receiver is registered with the activity's local manager, so onStop must unregister
        // this same instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Unregisters the new notice receiver.
     */

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * Shows a Snackbar when a new notice is received, with an action
     * that opens the notice list.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Snackbar is anchored to the activity's R.id.list view, and broadcasts only
            // arrive between registration in onStart and removal in onStop.
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            student_viewnotice Ff = student_viewnotice.newInstance("");
                            // Replaces whatever sits in R.id.container, this fragment included,
                            // with the notice list, then sets a white toolbar title.
                            fragmentManager.beginTransaction().replace(R.id.container, Ff).commit();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + "Notice" + "</font>"));
                        }
                    }).setActionTextColor(Color.RED).show();
        }
    };

    /*
     * Provide the Factory to instantiate this fragment
     */
    public static student_days_for_clssroutine newInstance(String Text) {
        // The argument is ignored, so every instance starts without arguments.
        return new student_days_for_clssroutine();
    }

    /**
     * Sets up the tabs, one per day from Sunday to Friday.
     * Inner class static Adapter adapter is responsible for providing fragments
     * and setting their titles.
     *
     * @param viewPager the ViewPager where the fragments are displayed.
     */

    private void setupViewPager(ViewPager viewPager) {
        // Built on the child fragment manager because the tab fragments are nested inside this
        // fragment.
        adapter = new Adapter(getChildFragmentManager());

        // Tab position i shows routineList.get(i), so these titles must keep the Sunday-first
        // order used in onPostExecute; with six titles, the Saturday list at index 6 is filled but
        // never handed to a tab.
        String[] dayTitles = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri"};

        for (int i = 0; i < dayTitles.length; i++) {
            String fragTitle = dayTitles[i];

            adapter.addFragment(class_routine_tab.newInstance(fragTitle), fragTitle);
        }

        viewPager.setAdapter(adapter);

    }

    private DBHelper mydb;
    private boolean mSearchCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used in onPostExecute to store a fetched routine for later offline use.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no user id, only the noaccountselection layout is shown; nothing is fetched and no
        // tabs are built.
        if (Utilities.userid == null || Utilities.userid.equals("")) {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            return rootView;
        } else {
            // Fills routineList with seven new day lists, indices 0 to 6 for Sunday to Saturday, so
            // that onPostExecute can index by day. Emptied first, and classlist made new, so a
            // second view creation does not add its periods and classes to the first one's.
            routineList.clear();
            classlist = new ArrayList<>();
            while (routineList.size() < 7) {
                routineList.add(new ArrayList<HashMap<String, String>>());
            }
            // Usertype "-S" gets the single-routine layout and URL; any other value gets the
            // allclass layout, whose classSpinner is filled in onPostExecute.
            if (Utilities.usertype.equals("-S")) {
                rootView = inflater.inflate(R.layout.student_fragment_days, container, false);
            } else {
                rootView = inflater.inflate(R.layout.student_fragment_days_allclass, container, false);
            }
            Utilities util = new Utilities();
            boolean network = Utilities.haveNetworkConnection(getActivity());

            if (!network) {
                // Offline: fall back to the cached routine
                jsonObj = Utilities.setJSON(getActivity(), "ClassRoutine", Uri.encode(Utilities.regno));
                // Returns without fetching or building tabs only when the cache is empty and
                // showNoInternetDialog returns true; otherwise the request below is still tried.
                if (jsonObj.length() == 0) {
                    if (util.showNoInternetDialog(getActivity())) {
                        return rootView;
                    }
                }
            }
            // The class list URL is built for both user types, and every query value is
            // Uri-encoded so characters such as '&' or spaces cannot split the query string.
            urlClass = Utilities.mpathshalapath + "/teacher/andclass.php?packagename=" + Uri.encode(Utilities.packageName) + "&companyinitial=" + Uri.encode(Utilities.userid);
            if (Utilities.usertype.equals("-S")) {
                url = Utilities.mpathshalapath + "/stud/andstudentclassroutine.php?registerationno=" + Uri.encode(Utilities.regno) + "&packagename=" + Uri.encode(Utilities.packageName) + "&companyinitial=" + Uri.encode(Utilities.userid);
            } else {
                url = Utilities.mpathshalapath + "/teacher/andclassroutine.php?packagename=" + Uri.encode(Utilities.packageName) + "&companyinitial=" + Uri.encode(Utilities.userid);
            }
            // The thread pool executor runs this task alongside other AsyncTasks instead of
            // queuing it on the serial default. onPostExecute is posted to the main thread, which
            // is busy in this method, so setupViewPager below always finishes before the results
            // reach the tabs.
            new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            super.onCreate(savedInstanceState);

            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            setupViewPager(viewPager);

            tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
            tabLayout.setupWithViewPager(viewPager);

            return rootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called to add the search and change-password
        // items.
        setHasOptionsMenu(true);
    }

    /**
     * Method to inflate menu items in the main activity toolbar.
     *
     * @param menu     the menu where items are to be added.
     * @param inflater the MenuInflater to inflate items in the menu.
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setVisible(true);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        menu.findItem(R.id.change_password).setVisible(true);
        // mSearchCheck is only reset here and read in onQueryTextChange. Both listener callbacks
        // return false, which leaves query handling to the SearchView's default behaviour.
        mSearchCheck = false;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchCheck) {
                // search is not implemented
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Method to handle main activity toolbar item click.
     *
     * @param item the menu item which has been clicked.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utilities util = new Utilities();
        // Every item is passed to Utilities.menuTask, and returning true marks it handled for
        // every id.
        util.menuTask(item, getActivity(), getContext());
        return true;
    }

    /**
     * Builds, for each tab, a new list holding only the routineList entries whose "Class" equals
     * clsName, then passes it to the tab at the same index. For example, if Monday (index 1) holds
     * periods for classes "Five" and "Six" and clsName is "Six", tab 1 receives only the "Six"
     * entries. The loop runs over adapter.getCount(), so index 6 is never filtered.
     */
    private void getClassRoutine(String clsName) {
        class_routine_tab CRTTab;

        // The outer list is cleared and refilled with seven new inner lists, so the lists handed
        // to tabs by an earlier selection are left unchanged.
        routineListClass.clear();
        while (routineListClass.size() < 7) {
            routineListClass.add(new ArrayList<HashMap<String, String>>());
        }

        for (int fcount = 0; fcount < adapter.getCount(); fcount++) {
            CRTTab = (class_routine_tab) adapter.getItem(fcount);
            for (int count = 0; count < routineList.get(fcount).size(); count++) {
                // Each match is copied into a new map that holds only period, teacher and Class.
                HashMap<String, String> map = new HashMap<String, String>();
                if (routineList.get(fcount).get(count).get("Class").equals(clsName)) {
                    map.put(TAG_PERIOD, routineList.get(fcount).get(count).get(TAG_PERIOD));
                    map.put(TAG_TEACHER, routineList.get(fcount).get(count).get(TAG_TEACHER));
                    map.put("Class", routineList.get(fcount).get(count).get("Class"));
                    routineListClass.get(fcount).add(map);
                }
            }
            CRTTab.setRoutine(routineListClass.get(fcount));
        }

    }

    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            // With this behaviour only the visible tab is resumed; the other tabs are held at
            // STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Fragments and titles are appended side by side, so position i in both lists belongs to
         * the same tab; all tabs must be added before setAdapter.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, which getClassRoutine and onPostExecute cast to
            // class_routine_tab to call setRoutine.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        /**
         * True only when the routine request returned a reply; onPostExecute writes to the
         * database only in that case.
         */
        private boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // A cancelable dialog can be dismissed with Back, but the task keeps running and
            // onPostExecute still fills the tabs.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL
            JSONObject json = jParser.getJSONFromUrl(url);
            // A null reply is treated as a failed request.
            fetched = json != null;

            // Three outcomes: a non-empty cache is used in place of the reply; an empty cache
            // leaves json null, so onPostExecute returns early; a null jsonObj, meaning
            // onCreateView had a network, gives an empty "android" array, so processing runs over
            // zero entries.
            if (json == null) {
                // Fall back to the cached routine, or to an empty one
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        json = new JSONObject("{android:[]}");
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                try {
                    // The class list is still requested after the routine failed. Any error here,
                    // including a null reply, is swallowed, and classlist keeps whatever names
                    // were added before the error.
                    JSONArray classes = jParser.getJSONFromUrl(urlClass).getJSONArray(TAG_OS);
                    for (int i = 0; i < classes.length(); i++) {
                        JSONObject c = classes.getJSONObject(i);
                        String cName = c.getString("class");
                        classlist.add(cName);
                    }
                } catch (Exception x) {

                }
            } else {
                try {
                    // Same class list request as in the fallback branch, but here errors are
                    // logged.
                    JSONArray classes = jParser.getJSONFromUrl(urlClass).getJSONArray(TAG_OS);
                    for (int i = 0; i < classes.length(); i++) {
                        JSONObject c = classes.getJSONObject(i);
                        // Storing  JSON item in a Variable
                        String cName = c.getString("class");
                        classlist.add(cName);
                    }
                } catch (Exception x) {
                    Log.e("Error", x.getMessage());
                    x.printStackTrace();
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismiss the progress dialog after getting all data
            pDialog.dismiss();
            // Neither the request nor a cached routine gave anything to show.
            if (json == null) {
                return;
            }
            try {
                // Getting JSON Array
                routine = json.getJSONArray(TAG_OS);
                // Stores the server reply only, not the cache itself or the empty fallback of a
                // failed request. Delete followed by insert keeps one ClassRoutine row per encoded
                // regno, the same key that setJSON reads when offline.
                String jsonText = json.toString();
                // Skipped for cached or empty fallback data, so the stored routine is only ever
                // replaced by a fresh server reply.
                if (mydb != null && fetched) {
                    mydb.deleteJsonText(Uri.encode(Utilities.regno), "ClassRoutine");
                    mydb.insertJsonText(jsonText, "ClassRoutine", Uri.encode(Utilities.regno));
                }
                // A missing key in any entry throws a JSONException that is caught below. The
                // entries after it are then skipped and no tab is fed, because that step is inside
                // the same try.
                for (int i = 0; i < routine.length(); i++) {
                    JSONObject c = routine.getJSONObject(i);
                    // Storing  JSON item in a Variable
                    String period = c.getString(TAG_PERIOD);
                    // The teacher text is the name, a line break, then the subject in parentheses.
                    // For teacher "T1" with an empty subject this gives "T1", a line break, "()",
                    // and the replace below removes the "()".
                    String teacher = c.getString(TAG_TEACHER) + System.getProperty("line.separator") + "(" + c.getString(TAG_SUBJECT) + ")";
                    String day = c.getString(TAG_DAY);
                    teacher = teacher.replace("()", "");

                    // Adding value HashMap key => value
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put(TAG_PERIOD, period);
                    map.put(TAG_TEACHER, teacher);
                    // Stored so getClassRoutine can compare it with the spinner's class names.
                    map.put("Class", c.getString("class"));
                    // Day names must match exactly, case included; any other value, such as
                    // "monday", is dropped silently.
                    switch (day) {
                        case "Sunday":
                            routineList.get(0).add(map);
                            break;
                        case "Monday":
                            routineList.get(1).add(map);
                            break;
                        case "Tuesday":
                            routineList.get(2).add(map);
                            break;
                        case "Wednesday":
                            routineList.get(3).add(map);
                            break;
                        case "Thursday":
                            routineList.get(4).add(map);
                            break;
                        case "Friday":
                            routineList.get(5).add(map);
                            break;
                        case "Saturday":
                            routineList.get(6).add(map);
                            break;
                    }
                }
                // getActivity() is null if the fragment was detached while the request ran; the
                // lists are kept, but no views are touched.
                if (getActivity() != null) {
                    if (!Utilities.usertype.equals("-S")) {
                        // For non "-S" types rootView is the allclass layout chosen in
                        // onCreateView, which holds classSpinner.
                        final Spinner mySpinner = (Spinner) rootView.findViewById(R.id.classSpinner);
                        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(getActivity(), R.layout.class_list_row, classlist);
                        classAdapter.setDropDownViewResource(R.layout.class_list_row);
                        mySpinner.setAdapter(classAdapter);

                        // Each selection filters the routine again; any Throwable from filtering
                        // is printed rather than passed on.
                        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                try {
                                    getClassRoutine(mySpinner.getSelectedItem().toString());
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                        // Shows the first class right away. When classlist is empty the selected
                        // position is -1, getItemAtPosition returns null, and the tabs get
                        // nothing.
                        if (mySpinner.getItemAtPosition(mySpinner.getSelectedItemPosition()) != null) {
                            getClassRoutine(mySpinner.getSelectedItem().toString());
                        }
                    } else {
                        // For "-S" each tab receives its day's full, unfiltered list, using the
                        // same index order as the tab titles.
                        for (int fcount = 0; fcount < adapter.getCount(); fcount++) {
                            class_routine_tab CRTTab = (class_routine_tab) adapter.getItem(fcount);
                            CRTTab.setRoutine(routineList.get(fcount));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
