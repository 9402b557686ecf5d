/*
 * Shows the selected student's account statement as a list, downloading it when online and falling
 * back to a copy kept in the local database when offline. onCreateView reads that cached copy into
 * jsonObj only when offline. loadData then builds the request URL and starts JSONParse, both on
 * first show and on each swipe-to-refresh. The task's background step picks the network reply, the
 * cached copy or an empty array. Its main-thread step rewrites the cache after a network reply and
 * binds the rows to the ListView found in the saved root view v. While the fragment is started, a
 * local broadcast receiver offers a Snackbar link to the notice screen.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
 * Lists the student's account statement (date, narration, debit, credit, balance) from
 * andstatement.php. The last response is cached as "StudentStatement" under the encoded
 * registration number so the list can be shown offline.
 */
public class student_account extends Fragment {

    /**
     * Created in onCreate, before any load can run, and used only to rewrite the cached statement.
     */
    private DBHelper mydb;

    //JSON Node Names
    private static final String TAG_OS = "android";
    /**
     * Keys of each statement row in the JSON, reused as the SimpleAdapter keys for the same
     * columns.
     */
    private static final String TAG_DATE = "date";
    private static final String TAG_NARRATION = "narration";
    private static final String TAG_DEBIT = "debit";
    private static final String TAG_CREDIT = "credit";
    private static final String TAG_BALANCE = "balance";

    private ProgressDialog pDialog;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Cached statement read by onCreateView only when offline. It stays null when the fragment
     * starts online, so a failed fetch then gives an empty list rather than the cached rows.
     */
    private JSONObject jsonObj;
    ListView list;

    //register receiver for new notifications
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Snackbar is anchored on the list view, which must be in the activity's current
            // layout when a notice arrives.
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            student_viewnotice fragment1 = student_viewnotice.newInstance("");
                            // Replacing the container swaps this fragment out for the notice list,
                            // and the action bar title is then set to match.
                            fragmentManager.beginTransaction().replace(R.id.container, fragment1).commit();
                            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();
        }
    };

    @Override
    public void onDestroy() {
        // Dismissing here keeps a still-running task's dialog from outliving the fragment's
        // window.
        if (pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    public student_account() {
        // Required empty public constructor
    }

    /**
     * param1 is ignored, and the fragment gets no arguments bundle.
     */
    public static student_account newInstance(String param1) {
        student_account fragment = new student_account();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so notices are announced only while
        // this fragment is started; the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no account chosen, a placeholder layout is returned and nothing is loaded; oslist
        // is emptied so no rows from an earlier account remain.
        if(Utilities.userid=="" || Utilities.userid== null)
        {
            View vx=inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(),"No Account Selection.",Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
            return vx;
        }
        final View rootView=inflater.inflate(R.layout.student_account, container, false);

        //check network connection, fall back to the cached statement when offline
        Utilities utilities = new Utilities();
        Boolean network_ok = utilities.haveNetworkConnection(getActivity());
        if (!network_ok){
            // Reads the cached statement for this registration number; an empty object means
            // nothing was cached.
            jsonObj = utilities.setJSON(getActivity(), "StudentStatement", Uri.encode(Utilities.regno));
            if (jsonObj.length() == 0){
                // The load is skipped only when the cache is empty and the dialog returns true;
                // otherwise cached rows reach the list through the normal load path.
                if (utilities.showNoInternetDialog(getActivity())){
                    return rootView;
                }
            }
        }

        swipeContainer =  rootView.findViewById(R.id.swiperefresh);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(rootView);
                // The swipe spinner stops at once; the task's progress dialog is what signals the
                // fetch.
                swipeContainer.setRefreshing(false);
            }
        });

        loadData(rootView);

        return rootView;
    }

    public String url="";
    private void loadData(View rootView) {
        // Each query value is URL-encoded, and the cache key uses the same Uri.encode of regno, so
        // a statement is stored under the key it was fetched for.
        url=Utilities.mpathshalapath+"/stud/andstatement.php?companyinitial="+Uri.encode(Utilities.userid)+"&registerationno="+Uri.encode(Utilities.regno)+"&packagename="+Uri.encode(Utilities.packageName);
        // A fresh list per load keeps a refresh from appending to the previous rows.
        oslist  = new ArrayList<HashMap<String, String>>();
        // onPostExecute looks up the list in v, so v must hold the view of the current load.
        v=rootView;
        // Each load starts a new task, since an AsyncTask instance can run only once.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ArrayList<HashMap<String, String>> oslist  = new ArrayList<HashMap<String, String>>();
    JSONArray stdarray1 = null;
    private View v;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        menu.findItem(R.id.menu_search).setVisible(false);
        menu.findItem(R.id.change_password).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle menu actions
        new Utilities().menuTask(item, getActivity(), getContext());
        // Returning true marks every item as handled, whatever menuTask did with it.
        return true;
    }

    /**
     * Fetches the statement in the background, falls back to the cached copy, rewrites the cache
     * from a network reply and binds the rows to the list.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        /**
         * Written in the background step and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        private boolean fetched;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL
            JSONObject json = jParser.getJSONFromUrl(url);
            fetched = json != null;

            // Network first, then a non-empty cached copy; with no cached copy read at all, an
            // empty list.
            if (json == null) {
                // An offline fragment whose cache was empty leaves json null here, so
                // onPostExecute returns without touching the list.
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        json = new JSONObject("{" + TAG_OS + ":[]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (json == null) {
                return;
            }

            try {
                // Read before the cache write, so a reply without the "android" array throws here
                // and does not replace the cached copy.
                stdarray1 = json.getJSONArray(TAG_OS);

                String jsonText = json.toString();
                if (mydb != null && fetched) {
                    // Delete before insert so the cache holds one "StudentStatement" entry per
                    // registration number. Only a reply from the network replaces it, not the
                    // empty fallback of a failed fetch.
                    mydb.deleteJsonText(Uri.encode(Utilities.regno), "StudentStatement");
                    mydb.insertJsonText(jsonText, "StudentStatement", Uri.encode(Utilities.regno));
                }

                for (int i = 0; i < stdarray1.length(); i++) {
                    // Each row must carry all five keys; a missing one makes getString throw, and
                    // the catch then skips binding the list for this load.
                    JSONObject c = stdarray1.getJSONObject(i);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_DATE, c.getString(TAG_DATE));
                    map.put(TAG_NARRATION, c.getString(TAG_NARRATION));
                    map.put(TAG_DEBIT, c.getString(TAG_DEBIT));
                    map.put(TAG_CREDIT, c.getString(TAG_CREDIT));
                    map.put(TAG_BALANCE, c.getString(TAG_BALANCE));
                    oslist.add(map);
                }

                // getActivity() is null once the fragment is detached while the task ran.
                if (getActivity() != null) {
                    list = (ListView) v.findViewById(R.id.list);
                    // SimpleAdapter pairs keys and view ids by position: "date" fills R.id.date,
                    // "narration" fills R.id.narration, and so on up to "balance" in R.id.balance.
                    ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                            R.layout.student_account_row, new String[]{TAG_DATE, TAG_NARRATION,
                            TAG_DEBIT, TAG_CREDIT, TAG_BALANCE}, new int[]{R.id.date, R.id.narration,
                            R.id.debit, R.id.credit, R.id.balance});
                    list.setAdapter(adapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
