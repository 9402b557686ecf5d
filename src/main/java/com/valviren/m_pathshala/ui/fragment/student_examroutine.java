/*
 * Shows an exam routine of subject, date and time rows, fetched as JSON from the m-pathshala
 * server. The "-S" user type gets its own layout, and other user types get a layout with a class
 * spinner. onCreateView picks the layout, checks the network and calls loadData, which builds the
 * request URLs and starts the JSONParse task. That task downloads on a pool thread and, in
 * onPostExecute, caches the reply through DBHelper, fills oslist and binds the ListView, filtering
 * by the selected class through getExamRoutine for non-"-S" users. While started, the fragment
 * also listens for local new-notice broadcasts and offers a link to the notice screen.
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
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields url, urlClass, oslist, classlist and jsonObj are shared between the UI thread and the
 * JSONParse task, so loadData must set the URLs and reset the lists before the task starts.
 */
public class student_examroutine extends Fragment {
    private static final String TAG_OS = "android";
    private static final String TAG_NSUBJECT = "nsubject";
    private static final String TAG_EXAMMITI = "exammiti";
    private static final String TAG_NTIME = "ntime";
    private static final String TAG_EXAM = "exam";
    /**
     * It is registered only between onStart and onStop, so a notice that arrives while the
     * fragment is stopped shows no Snackbar. The Snackbar is anchored to the list view, and its
     * View action swaps the container for a student_viewnotice fragment and sets the action bar
     * title to Notice in white.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG).setAction("View", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    student_viewnotice fragment = student_viewnotice.newInstance("");
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + "white" + "\">" + "Notice" + "</font>"));
                }
            }).setActionTextColor(Color.RED).show();
        }
    };
    /**
     * Class names for the spinner, filled by doInBackground from the andclass.php reply and
     * replaced by loadData before each load.
     */
    ArrayList<String> classlist = new ArrayList<String>();
    /**
     * Result buffer of getExamRoutine, replaced with a fresh list on every call.
     */
    ArrayList<HashMap<String, String>> autoCompleteList;
    public String urlClass = "";
    private SwipeRefreshLayout swipeContainer;
    private ProgressDialog pDialog;
    private View rootView;
    private DBHelper mydb;
    private boolean mSearchCheck;
    public String url = "";
    /**
     * All routine rows from the last parsed reply, each a map with the keys nsubject, exammiti,
     * ntime, exam and Class.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    JSONArray androidArray = null;
    /**
     * Cached reply read from DBHelper only when onCreateView finds no network; it stays null when
     * the network was up, and that changes which fallback doInBackground picks after a failed
     * fetch.
     */
    private JSONObject jsonObj;
    ListView list;

    /**
     * Closing a still-showing progress dialog here keeps it from outliving the fragment's window.
     */
    @Override
    public void onDestroy() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }

    public static student_examroutine newInstance(String title) {
        student_examroutine fragment = new student_examroutine();

        return fragment;
    }

    /**
     * Pairs with onStop, so the receiver is registered once per start and is removed whenever the
     * fragment stops.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                receiver);
        super.onStop();

    }

    public student_examroutine() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mydb = new DBHelper(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The user id must be set, otherwise the no-account layout is shown and nothing is loaded.
        // The user type "-S" selects the student layout, and any other type selects the management
        // layout with a class spinner.
        if (Utilities.userid != "" && Utilities.userid != null) {
            if (Utilities.usertype.equals("-S")) {
                rootView = inflater.inflate(R.layout.student_examroutine,
                        container, false);
            } else {
                rootView = inflater.inflate(R.layout.mgnt_student_examroutine,
                        container, false);

            }
            Utilities utility = new Utilities();
            boolean isNetworkAvailable = Utilities.haveNetworkConnection(getActivity());
            // When offline, the cached reply is read first. Only an empty cache brings up the
            // no-internet dialog, and if that dialog returns true the bare layout is returned
            // without any load; if it returns false, loading goes ahead anyway.
            if (!isNetworkAvailable) {
                jsonObj = Utilities.setJSON(getActivity(), "ExamRoutine", Uri.encode(Utilities.regno));
                if (jsonObj.length() == 0) {
                    if (utility.showNoInternetDialog(getActivity()) == true) {
                        return rootView;
                    }

                }
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(params);
            swipeContainer = (SwipeRefreshLayout) rootView
                    .findViewById(R.id.swiperefresh);
            // A swipe reloads both URLs. The swipe indicator is cleared at once, because the task
            // shows its own progress dialog while it runs.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(rootView);
                    swipeContainer.setRefreshing(false);
                }
            });
            loadData(rootView);
        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container,
                    false);
            Toast.makeText(getActivity(), "No Account Selection.",
                    Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
        }

        return rootView;
    }

    /**
     * Builds the class-list URL and the routine URL for the current user type, then starts
     * JSONParse on THREAD_POOL_EXECUTOR, so it runs alongside other AsyncTasks instead of queueing
     * behind them on the default serial executor.
     */
    private void loadData(View view) {
        urlClass = Utilities.mpathshalapath + "/teacher/andclass.php"
                + "?packagename=" + Uri.encode(Utilities.packageName)
                + "&companyinitial=" + Uri.encode(Utilities.userid);
        if (Utilities.usertype.equals("-S")) {
            // Student requests carry the registration number, so the reply holds that student's
            // routine; the teacher-side request below is keyed only by company initial and package
            // name.
            url = Utilities.mpathshalapath + "/stud/androutine.php" + "?companyinitial=" + Uri.encode(Utilities.userid) + "&registerationno=" + Uri.encode(Utilities.regno)
                    + "&packagename=" + Uri.encode(Utilities.packageName);
        } else {
            url = Utilities.mpathshalapath + "/teacher/androutine.php" + "?companyinitial=" + Uri.encode(Utilities.userid)
                   + "&packagename=" + Uri.encode(Utilities.packageName);
        }
        // oslist and classlist are replaced before each load, so a refresh does not add its rows
        // or classes to the previous result, nor change the list the spinner still shows.
        oslist = new ArrayList<HashMap<String, String>>();
        classlist = new ArrayList<String>();
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setHasOptionsMenu is needed for this fragment's onCreateOptionsMenu to be called at all.
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the shared menu and makes the search and change-password items visible for this
     * screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        final MenuItem item = menu.findItem(R.id.menu_search);
        item.setVisible(true);
        SearchView mSearchView = (SearchView) item.getActionView();
        mSearchView.setQueryHint(getString(R.string.search));
        EditText searchPlate = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        mSearchView.setOnQueryTextListener(onQuerySearchView);
        MenuItem cp = menu.findItem(R.id.change_password);
        cp.setVisible(true);

        mSearchCheck = false;
    }

    /**
     * Both callbacks return false, so the SearchView keeps its default behaviour and typing does
     * not filter the routine list.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

    };

    /**
     * Every item is handed to Utilities.menuTask and reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new Utilities().menuTask(item, getActivity(), getContext());
        return true;
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        /**
         * Records whether the routine URL itself answered; onPostExecute reads it to decide
         * whether the reply may be written to the cache.
         */
        private boolean fetched;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * On a failed fetch, the fallback depends on jsonObj. A non-empty cache is used as the
         * reply. An empty cache gives null, so onPostExecute binds nothing. No cache read at all,
         * as after an online start, gives an empty android array and so an empty routine.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            jParser.getJSONFromUrl(url);
            // Getting JSON from URL
            JSONObject json = jParser.getJSONFromUrl(url);
            fetched = json != null;
            if (json == null) {
                // Fall back to the cached copy when offline
                if (jsonObj != null) {
                    if (jsonObj.length() == 0) {
                        json = null;

                    } else {
                        json = jsonObj;
                    }
                } else {
                    try {
                        json = new JSONObject("{android:[]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // The class list is fetched only after the routine call succeeded. A failed or
                // malformed class reply is logged and leaves classlist holding whatever names were
                // added before the error.
                try {
                    JSONObject jclass = jParser.getJSONFromUrl(urlClass);
                    JSONArray cls = jclass.getJSONArray(TAG_OS);
                    for (int i = 0; i < cls.length(); i++) {
                        JSONObject c = cls.getJSONObject(i);
                        classlist.add(c.getString("class"));
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }
            return json;
        }

        /**
         * Runs on the UI thread. It parses the android array, refreshes the cache, rebuilds
         * oslist, then binds the spinner and list. A JSONException on any row stops the loop,
         * leaving oslist with the earlier rows and skipping all binding below.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            // A null result only closes the dialog, so whatever the list showed before stays on
            // screen.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                return;
            }

            try {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Getting JSON Array from URL
                androidArray = json.getJSONArray(TAG_OS);

                // save json to local database
                String str_response = json.toString();

                Spinner mySpinner = (Spinner) rootView
                        .findViewById(R.id.classSpinner);

                // Delete before insert so the cached copy is the latest response for this
                // registration number. It uses the same "ExamRoutine" key and encoded regno that
                // onCreateView reads back through Utilities.setJSON, so the two must stay in step.
                // Only a reply from the network replaces it, not the empty fallback of a failed
                // fetch.
                if (mydb != null && fetched) {
                    mydb.deleteJsonText(Uri.encode(Utilities.regno), "ExamRoutine");
                    mydb.insertJsonText(str_response, "ExamRoutine",
                            Uri.encode(Utilities.regno));
                }
                // Each entry must carry the strings nsubject, exammiti, ntime, exam and class;
                // getString throws when one is missing, and that ends the whole parse.
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);

                    // Storing JSON item in a Variable
                    String nsubject = c.getString(TAG_NSUBJECT);
                    String exammiti = c.getString(TAG_EXAMMITI);
                    String ntime = c.getString(TAG_NTIME);
                    String exam = c.getString(TAG_EXAM);

                    // Adding value HashMap key => value
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("nsubject", nsubject);
                    map.put("exammiti", exammiti);
                    map.put("ntime", ntime);
                    map.put("exam", exam);
                    // The class is stored under the capitalised key Class, because getExamRoutine
                    // matches rows on that key.
                    map.put("Class", c.getString("class"));
                    //Add to Map
                    oslist.add(map);

                }
                // Only non-student layouts hold a class spinner, so it is bound here with the
                // class names from this same load.
                if (!Utilities.usertype.equals("-S")) {

                    if (getActivity() != null) {

                        list = (ListView) getActivity().findViewById(R.id.list);
                        ArrayAdapter adapterspin = new ArrayAdapter<String>(
                                getActivity(), R.layout.class_list_row,
                                classlist);
                        adapterspin
                                .setDropDownViewResource(R.layout.class_list_row);
                        mySpinner.setAdapter(adapterspin);
                        // Choosing a class rebuilds the list from that class's rows. For example,
                        // choosing "5" shows only rows whose Class is "5", in the order they came
                        // in the reply.
                        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> a, View v,
                                                       int position, long id) {
                                try {
                                    SimpleAdapter adapter;
                                    if (Utilities.usertype.equals("-S")) {
                                        adapter = new SimpleAdapter(
                                                getActivity(), oslist,
                                                R.layout.studentexamroutinerow,
                                                new String[]{"nsubject",
                                                        "exammiti", "ntime"},
                                                new int[]{
                                                        R.id.subjectname,
                                                        R.id.date,
                                                        R.id.time});
                                        list.setAdapter(adapter);
                                    } else {

                                        adapter = new SimpleAdapter(
                                                getActivity(),
                                                getExamRoutine(mySpinner.getSelectedItem().toString()),
                                                R.layout.studentexamroutinerow,
                                                new String[]{"nsubject",
                                                        "exammiti", "ntime"},
                                                new int[]{
                                                        R.id.subjectname,
                                                        R.id.date,
                                                        R.id.time});
                                        list.setAdapter(adapter);

                                    }

                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {

                            }
                        });
                    }

                }

                // getActivity returns null once the fragment is detached, which can happen before
                // the task finishes, so binding is skipped then.
                if (getActivity() != null) {
                    // Getting reference to listview
                    list = (ListView) getActivity().findViewById(R.id.list);

                    SimpleAdapter adapter;
                    if (Utilities.usertype.equals("-S")) {

                        // Creating a new SimpleAdapter
                        adapter = new SimpleAdapter(getActivity(), oslist,
                                R.layout.studentexamroutinerow, new String[]{
                                "nsubject", "exammiti", "ntime"}, new int[]{R.id.subjectname,
                                R.id.date, R.id.time,}) {

                            @Override
                            public View getView(int position, View convertView,
                                                ViewGroup parent) {
                                View view = super.getView(position, convertView,
                                        parent);

                                return view;
                            }
                        };
                        list.setAdapter(adapter);

                    } else {

                        // After setAdapter, a non-empty class list leaves position 0 selected, so
                        // the first class is shown at once. With an empty list the position is -1,
                        // getItemAtPosition returns null and the list is left unbound.
                        String selected = (String) mySpinner.getItemAtPosition(mySpinner.getSelectedItemPosition());
                        if (selected != null) {

                            adapter = new SimpleAdapter(getActivity(),
                                    getExamRoutine(mySpinner.getSelectedItem().toString()),
                                    R.layout.studentexamroutinerow, new String[]{
                                    "nsubject", "exammiti", "ntime"}, new int[]{R.id.subjectname,
                                    R.id.date, R.id.time,}) {

                                @Override
                                public View getView(int position, View convertView,
                                                    ViewGroup parent) {
                                    View view = super.getView(position, convertView,
                                            parent);

                                    return view;
                                }
                            };
                            list.setAdapter(adapter);
                        }
                    }

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                final View view, int position, long id) {
                        }
                    });

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the oslist rows whose Class equals search, in their original order, as the same map
     * objects rather than copies. For example, with rows of class "5", "6" and "5" and a search
     * for "5", two rows come back. A null search gives an empty list, and the result is also kept
     * in autoCompleteList.
     */
    private ArrayList getExamRoutine(String search) {
        autoCompleteList = new ArrayList<HashMap<String, String>>();
        if (search != null) {
            for (int i = 0; i < oslist.size(); i++) {
                if (oslist.get(i).get("Class").equals(search.toString())) {
                    autoCompleteList.add(oslist.get(i));
                }
            }
        }
        return autoCompleteList;
    }

}
