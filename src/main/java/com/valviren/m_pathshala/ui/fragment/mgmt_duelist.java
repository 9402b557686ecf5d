/*
 * Shows each student's due amount for the class in Utilities.selecteditem as a list. The data is
 * fetched from the server on a pool thread, and network replies are cached so the screen can start
 * offline. onCreate opens the database. onCreateView loads any cached reply when offline, then
 * starts a load. loadData puts the url, a fresh row list and the root view into fields that the
 * JSONParse task then reads. The task falls back to the cached reply or an empty array, writes
 * fresh replies back to the cache and binds its rows to the list. Between onStart and onStop a
 * local broadcast receiver offers a link to the notice screen.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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
 * Lists the students of one class with their dues. The class is the one tapped in
 * mgmt_classsummary_duelist, held in Utilities.selecteditem. Rows come from the server, or offline
 * from the "mStudentDueList" cache row keyed by the encoded user id and class.
 */
public class mgmt_duelist extends Fragment {
    private View v;
    /**
     * Built by loadData and read by the task's doInBackground when it runs.
     */
    public String url = "";
    TextView studentname;
    TextView amount;

    /**
     * Replaced by a new list on each loadData, so each task fills only the list it captured when
     * it was created.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<>();
    private static final String TAG_STUDENTNAME = "studentname";
    private static final String TAG_AMOUNT = "amount";
    /**
     * Key of the array in the reply that holds one object per student.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_ATTRIBUTES = "attributes";
    JSONArray androidArray = null;
    ListView list;

    private SwipeRefreshLayout swipeContainer;
    private boolean mSearchCheck;
    private DBHelper mydb;
    /**
     * Set only when the device is offline as the view is created, so it stays null after an online
     * start.
     */
    private JSONObject jsonObj;
    /**
     * Each task's onPreExecute replaces it; onDestroy dismisses the last one if it still shows.
     */
    private ProgressDialog pDialog;


    /**
     * Receives the notice action only while registered, from onStart to onStop, and anchors its
     * snackbar to the activity's list view.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver(){

        // Triggered whenever a new notice broadcast is received
        @Override
        public void onReceive(Context context , Intent intent) {
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            // The notice screen replaces whatever is in the container, and the
                            // action bar title is set to match.
                            FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
                            Fragment newContent=student_viewnotice.newInstance("");
                            fragmentManager.beginTransaction().replace(R.id.container, newContent).commit();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    }).setActionTextColor(Color.RED)
                    .show();
        }
    };

    public mgmt_duelist() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Registered on the activity's LocalBroadcastManager, the same instance onStop unregisters
        // from, so each start is paired with one stop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        // Unregister since the fragment is no longer visible
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created before onCreateView runs, so the cache writes in onPostExecute find it.
        mydb=new DBHelper(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The subtitle shows the selected class name as white small text.
        actionBar.setSubtitle(Html.fromHtml("<font color=\"white\"><small>" + Utilities.selecteditem + "<small></font>"));
        if (Utilities.userid != "" && Utilities.userid != null) {
            rootView = inflater.inflate(R.layout.mgmt_duelist, container, false);
            // An instance is needed only for showNoInternetDialog.
            Utilities utilities=new Utilities();
            boolean blnnetwork=Utilities.haveNetworkConnection(getActivity());
            // Offline start: the last cached response for this login and class is loaded for use
            // as a fallback. If there is none and the no-internet dialog reports true, the bare
            // layout is returned without refresh handling or loading.
            if (!blnnetwork) {
                jsonObj = Utilities.setJSON(getActivity(), "mStudentDueList", "Loginid", "Class", new String[]{Uri.encode(Utilities.userid), Uri.encode(Utilities.selecteditem)});
                // If the dialog returns false, startup continues with jsonObj set but empty. The
                // fetch then fails offline, doInBackground returns null, and onPostExecute only
                // dismisses the dialog.
                if (jsonObj.length() == 0) {
                    if (utilities.showNoInternetDialog(getActivity())) {
                        return rootView;
                    }
                }
            }
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            // The listener needs an effectively final copy of the view to pass to loadData.
            final View finalRootView = rootView;
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(finalRootView);
                    // The spinner is stopped at once because the progress dialog shows the load
                    // from here on.
                    swipeContainer.setRefreshing(false);
                }
            });

            loadData(rootView);
        } else {
            // Without an account no load starts; the list and view fields are set only so later
            // code finds them non-null.
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
            v=rootView;
        }
        return rootView;
    }

    private void loadData(View rootView)
    {
        // The user id is sent as companyinitial and the class as classname, each URI-encoded.
        url = Utilities.mpathshalapath + "/mgmt/andduelist.php?companyinitial=" + Uri.encode(Utilities.userid) + "&classname=" + Uri.encode(Utilities.selecteditem) + "&packagename=" + Uri.encode(Utilities.packageName);
        oslist = new ArrayList<HashMap<String, String>>();
        v = rootView;
        // The thread pool executor lets a second refresh run beside the first instead of queuing
        // behind it.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {

            if (mSearchCheck) {
            }
            // Returning false leaves the query to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));

        EditText searchTextView = (EditText) searchView.findViewById(R.id.search_src_text);
        // The hint is drawn white to match the white action bar text.
        int nliveo_white_color = getResources().getColor(R.color.nliveo_white);
        searchTextView.setHintTextColor(nliveo_white_color);
        searchView.setOnQueryTextListener(onQuerySearchView);
        menu.findItem(R.id.change_password).setVisible(true);
        mSearchCheck = false;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utilities utilities = new Utilities();
        utilities.menuTask(item, getActivity(), getContext());
        // Every item goes to Utilities.menuTask, and the selection is always reported as handled.
        return true;
    }
    /**
     * Fetches in doInBackground and builds the list in onPostExecute on the main thread.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // The list loadData made for this load, so a second load running beside it fills
        // its own.
        private final ArrayList<HashMap<String, String>> rows = oslist;
        // Whether the reply came from the network, not from a fallback.
        private boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            studentname = (TextView) v.findViewById(R.id.studentname);
            amount = (TextView) v.findViewById(R.id.amount);
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Cancelling the dialog only hides it; no cancel listener is set, so the task keeps
            // running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // A null result is treated as a failed fetch.
            JSONObject json = new JSONParser()
                    .getJSONFromUrl(url);
            fetched = json != null;
            // Fallback trace: cached jsonObj with content is used; jsonObj non-null but empty
            // leaves null; jsonObj null gives an empty android array, which shows an empty list
            // and is not cached.
            if (json == null)
            {
                if (jsonObj!=null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                }
                else
                {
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
            // Null reaches here only from the empty-cache case or a failed parse of the literal,
            // so nothing is shown or stored.
            if (json == null)
            {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                return;
            }
            // An exception from dismiss is printed, and the list is still built.
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Getting JSON Array from URL
                androidArray = json.getJSONArray(TAG_OS);
                String jsonstr = json.toString();
                // A reply from the network replaces the cached copy (delete, then insert) under the
                // same keys and name that onCreateView reads offline; a fallback leaves it as it
                // was. This happens before the rows are parsed, so the full response is stored
                // even if a row later fails.
                if(mydb!=null&&fetched){
                    mydb.deleteJsonText(Uri.encode(Utilities.userid),"mStudentDueList",Uri.encode(Utilities.selecteditem));
                    mydb.insertJsonText(jsonstr,"mStudentDueList",Uri.encode(Utilities.userid),Uri.encode(Utilities.selecteditem));
                }
                // Each row must carry all three keys. A missing key throws JSONException, which
                // skips the rest of the loop and the adapter setup, so no list is shown for that
                // response.
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);

                    // Storing JSON item in a Variable
                    String sstudentname = c.getString(TAG_STUDENTNAME);
                    String samount = c.getString(TAG_AMOUNT);
                    String sattributes = c.getString(TAG_ATTRIBUTES);

                    // Adding value HashMap key => value
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put(TAG_STUDENTNAME,sstudentname);
                    // The amount is shown as received.
                    map.put(TAG_AMOUNT, samount);
                    map.put(TAG_ATTRIBUTES,sattributes);

                    // Rows go into the list this task captured, so two quick refreshes never add
                    // to the same list.
                    rows.add(map);
                }

                // A fragment detached before the reply arrives has no activity, so its rows are
                // parsed and cached but not shown.
                if(getActivity()!=null) {
                    list = (ListView) v.findViewById(R.id.list);
                    // Only name and amount are bound to views; attributes rides along in each map
                    // for getView to read.
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), rows,
                            R.layout.mgmt_duelist_row,
                            new String[]{TAG_STUDENTNAME, TAG_AMOUNT}, new int[]{
                            R.id.studentname, R.id.amount}) {
                        @Override
                        public View getView(final int position, View convertView,
                                            ViewGroup parent) {
                            // The superclass fills both text views from the map before the
                            // typeface is chosen.
                            View view = super.getView(position, convertView, parent);

                            // Check for the entry in the adapter's own data-set, which a refresh
                            // does not replace before its data arrives
                            if (getCount() > position) {
                                String scanceled = ((HashMap<String, String>) getItem(position)).get(TAG_ATTRIBUTES)
                                        .toString();
                                // Any attributes value other than N, compared trimmed and
                                // case-insensitively, marks the row bold. For example " n " counts
                                // as N and stays normal, also in a view recycled from a bold row.
                                if (!scanceled.trim().toUpperCase().equals("N")) {
                                    ((TextView) view.findViewById(R.id.studentname))
                                            .setTypeface(null, Typeface.BOLD);
                                    ((TextView) view.findViewById(R.id.amount))
                                            .setTypeface(null, Typeface.BOLD);
                                } else {
                                    ((TextView) view.findViewById(R.id.studentname))
                                            .setTypeface(null, Typeface.NORMAL);
                                    ((TextView) view.findViewById(R.id.amount))
                                            .setTypeface(null, Typeface.NORMAL);
                                }
                            }
                            return view;
                        }
                    };
                    // Each finished task sets its own adapter, so the list shows the rows of the
                    // task that finished last.
                    list.setAdapter(adapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     public void onItemClick(AdapterView<?> parent, View view,
                         int position, long id) {
                        // The toast shows the tapped student's name with the class on a second
                        // line.
                        if(parent.getCount()>position) {
                            Toast.makeText(
                                    getActivity(),
                                    ((HashMap<String, String>) parent.getItemAtPosition(position)).get(TAG_STUDENTNAME) + "\n" +
                                            Utilities.selecteditem, Toast.LENGTH_LONG)
                                    .show();
                        }
                      }
                     });
                }

            } catch (JSONException e) {
                // A parse error is printed, and the list keeps whatever adapter it had before.
                e.printStackTrace();
            }
        }
    }

}
