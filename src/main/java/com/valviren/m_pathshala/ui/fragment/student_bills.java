/*
 * Shows the signed-in student's bills in a list, fetched from the server with an offline fallback
 * to a copy cached in DBHelper under the registration number. onCreateView checks the account and
 * connectivity and loads the cache into jsonObj when offline. loadData then sets url and starts
 * JSONParse, which fetches or falls back, rewrites the cache after a network reply, builds the
 * rows in oslist and binds them to the list. The search box and row taps are wired up afterwards.
 * While the fragment is started, a local broadcast receiver offers a snackbar link to the notice
 * screen.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.valviren.m_pathshala.ui.activity.singlebilldetail;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_bills extends Fragment{

    /**
     * Created in onCreate; onPostExecute checks it for null before writing the cache.
     */
    private DBHelper mydb;

    //JSON Node Names
    private static final String TAG_OS = "android";
    /**
     * These keys name the fields of each bill object and are also the HashMap keys the adapters
     * bind to row views.
     */
    private static final String TAG_BILLNO = "billno";
    private static final String TAG_DATE = "date";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_NARRATION = "narration";
    private static final String TAG_CODE = "code";

    /**
     * A new dialog is made on every task run and only the latest is kept here, so onPostExecute
     * and onDestroy can only dismiss that one.
     */
    private ProgressDialog pDialog;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Set only from the cache in onCreateView when offline; doInBackground falls back to it when
     * the fetch returns null.
     */
    private JSONObject jsonObj;
    ListView list;

    private View aview;
    /**
     * Set to false in onCreateOptionsMenu and read only in onQueryTextChange.
     */
    private boolean mSearchCheck;
    EditText mEditText;

    //register receiver for new notifications
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for NEW_NOTICE_ACTION broadcasts only between onStart and onStop. It anchors
            // the snackbar on the list view, and its View action swaps the container to the notice
            // fragment and retitles the action bar.
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            student_viewnotice fragment1 = student_viewnotice.newInstance("");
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
        // Closing the dialog here keeps a still-running task's dialog from outliving the fragment.
        if (pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    public student_bills() {
        // Required empty public constructor

    }
    /**
     * Builds the fragment with the no-argument constructor; param1 is not stored and no arguments
     * bundle is set.
     */
    public static student_bills newInstance(String param1) {
        student_bills fragment = new student_bills();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Paired with the unregister in onStop, so the receiver is registered once per started
        // period.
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

        // Bound to the hosting activity; it is the store the bill cache is read from and written
        // to.
        mydb = new DBHelper(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Compares userid with the empty literal and with null; on a match the placeholder layout
        // is returned and oslist is reset, with no swipe listener and no fetch.
        if(Utilities.userid=="" || Utilities.userid== null)
        {
            View vx=inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(),"No Account Selection.",Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
            return vx;
        }
        View rootView=inflater.inflate(R.layout.student_bills, container, false);

        //check network connection, fall back to the cached bills when offline
        Utilities utilities = new Utilities();
        Boolean network_ok = utilities.haveNetworkConnection(getActivity());
        if (!network_ok){
            // Offline, the cached "StudentBill" JSON for the encoded registration number is loaded
            // so the task can show it when the fetch fails.
            jsonObj = utilities.setJSON(getActivity(), "StudentBill", Uri.encode(Utilities.regno));
            // An empty cache plus a true result from the dialog returns the bare layout with
            // nothing loaded. Otherwise the code goes on, and the task uses whatever the cache
            // holds.
            if (jsonObj.length() == 0){
                if (utilities.showNoInternetDialog(getActivity())){
                    return rootView;
                }
            }
        }

        swipeContainer =  rootView.findViewById(R.id.swiperefresh);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because loading progress is shown by the task's
                // progress dialog instead.
                loadData(rootView);
                swipeContainer.setRefreshing(false);
            }
        });

        loadData(rootView);

        return rootView;
    }

    /**
     * Written by loadData before the task starts and read by doInBackground on the worker thread,
     * so it must be set first.
     */
    public String url="";
    private void loadData(View rootView) {

        // Each query value is URL-encoded so spaces or symbols in ids do not break the request.
        url=Utilities.mpathshalapath+"/stud/andmybill.php?companyinitial="+Uri.encode(Utilities.userid)+"&registerationno="+Uri.encode(Utilities.regno)+"&packagename="+Uri.encode(Utilities.packageName);
        // Resetting the list before each fetch keeps a refresh from appending rows to those of an
        // earlier load.
        oslist  = new ArrayList<HashMap<String, String>>();
        v=rootView;
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Holds every parsed row. The full adapter binds it, and the search filter reads from it.
     */
    ArrayList<HashMap<String, String>> oslist  = new ArrayList<HashMap<String, String>>();
    JSONArray stdarray1 = null;
    private View v;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    // we initialize the XML Menu
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        // initialize the item search
        MenuItem mSearch = menu.findItem(R.id.menu_search);
        mSearch.setVisible(true);
        SearchView mSearchView = (SearchView) mSearch.getActionView();
        mSearchView.setQueryHint(getString(R.string.search));
        // Kept so onPostExecute can attach the text filter to the search box once the rows exist.
        aview = mSearch.getActionView();

        EditText searchTextView = mSearchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        mSearchView.setOnQueryTextListener(onQuerySearchView);
        MenuItem mChangePass = menu.findItem(R.id.change_password);
        mChangePass.setVisible(true);

        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle menu actions
        new Utilities().menuTask(item, getActivity(), getContext());
        // Every item is reported as handled after menuTask runs.
        return true;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchCheck == true) {
                // implement your search here
            }
            // if you return false it will show the suggestion box.
            return false;

        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets SearchView perform its default submit action; filtering happens
            // in the text watcher as the user types.
            return false;
        }
    };

    /**
     * Fetches the bills in the background, falls back to the cached copy, rewrites the cache from
     * a network reply and binds the rows to the list.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        /**
         * True only when the network returned a reply; it gates the cache rewrite in
         * onPostExecute.
         */
        private boolean fetched;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Back closes the dialog, but the task keeps running and still binds its rows.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONParser jParser = new JSONParser();

            // Getting JSON from URL
            JSONObject json = jParser.getJSONFromUrl(url);
            json = jParser.getJSONFromUrl(url);
            fetched = json != null;

            // Fallback cases: a non-empty jsonObj is returned as is; an empty jsonObj leaves json
            // null; a null jsonObj produces an empty bill list.
            if (json == null) {
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        // With an empty "android" array the loop below runs zero times, so no
                        // adapter is set and the list keeps what it showed before.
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

            // Reached when the fetch failed and jsonObj was present but empty; the dialog closes
            // and the list is left untouched.
            if (json == null) {
                // dismiss the progress dialog
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                return;
            } else {
                try {
                    // dismiss the progress dialog
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            try {
                // A reply without the "android" key throws here and jumps to the catch, so nothing
                // is cached or shown.
                stdarray1 = json.getJSONArray(TAG_OS);

                String jsonText = json.toString();
                if (mydb != null && fetched) {
                    // Delete before insert so the cache holds a single "StudentBill" entry per
                    // registration number. Only a reply from the network replaces it, so a failed
                    // fetch that used the empty fallback keeps the earlier cached bills.
                    mydb.deleteJsonText(Uri.encode(Utilities.regno), "StudentBill");
                    mydb.insertJsonText(jsonText, "StudentBill", Uri.encode(Utilities.regno));
                }

                for (int i = 0; i < stdarray1.length(); i++) {
                    JSONObject c = stdarray1.getJSONObject(i);

                    // Storing  JSON item in a Variable
                    String billno = c.getString(TAG_BILLNO);
                    String date = c.getString(TAG_DATE);
                    String amount = c.getString(TAG_AMOUNT);
                    String narration = c.getString(TAG_NARRATION);
                    String code = c.getString(TAG_CODE);
                    // For example, billno "101" with narration "Tuition" becomes "101-Tuition".
                    // That combined text is displayed and later passed on as the selected item
                    // detail.
                    billno = billno + "-" + narration;

                    // Adding value HashMap key => value
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put(TAG_BILLNO, billno);
                    map.put(TAG_DATE, date);
                    map.put(TAG_AMOUNT, amount);
                    map.put(TAG_NARRATION, narration);
                    map.put(TAG_CODE, code);
                    oslist.add(map);

                    // Guards against the task finishing after the fragment has left its activity.
                    if (getActivity() != null) {
                        list = getActivity().findViewById(R.id.list);

                        // A fresh adapter over the growing oslist is set on each pass, so after
                        // the last row the list shows every row.
                        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                R.layout.student_billrow, new String[]{TAG_BILLNO, TAG_DATE,
                                TAG_AMOUNT}, new int[]{R.id.billno,
                                R.id.date, R.id.amount}) {
                            @Override
                            public View getView(final int position, final View convertView, final ViewGroup parent) {
                                return super.getView(position, convertView, parent);
                            }
                        };
                        list.setAdapter(adapter);
                        // aview comes from onCreateOptionsMenu; until the menu exists there is no
                        // search box to watch.
                        if (aview != null) {
                            // The watcher filters on every keystroke.
                            mEditText = (EditText) aview.findViewById(R.id.search_src_text);
                            mEditText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();

                                    String text = mEditText.getText().toString();

                                    // With no rows loaded, typing leaves the list unchanged.
                                    if (oslist.size() > 0) {
                                        for (int i = 0; i < oslist.size(); i++) {
                                            // The match runs on the map's whole string form, keys
                                            // and values together, lowercased. A query of "tui"
                                            // keeps the row whose narration is "Tuition", a key
                                            // name such as "amount" keeps every row, and an empty
                                            // query keeps all rows.
                                            if (oslist.get(i).toString().trim().toLowerCase()
                                                    .contains(text.toLowerCase())) {
                                                arraylist.add(oslist.get(i));
                                            }
                                        }

                                        ListAdapter adapter1 = new SimpleAdapter(getActivity(), arraylist,
                                                R.layout.student_billrow, new String[]{TAG_BILLNO, TAG_DATE,
                                                TAG_AMOUNT}, new int[]{R.id.billno,
                                                R.id.date, R.id.amount});
                                        // Replacing the adapter shows only the matches; clearing
                                        // the box rebinds the full list because "" matches every
                                        // row.
                                        list.setAdapter(adapter1);
                                    }
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                        }


                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            // on selecting a single bill
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    final int position, long id) {

                                // Taps open the detail screen only when Show_billDetail accepts
                                // the package name; otherwise they do nothing.
                                if (Utilities.Show_billDetail(Utilities.packageName.toString())) {

                                    // The row is read from the current adapter, so after filtering
                                    // the position still maps to the tapped bill.
                                    HashMap<String, String> row = (HashMap<String, String>) parent.getItemAtPosition(position);
                                    // These static fields carry the selection to singlebilldetail.
                                    Utilities.selecteditem = row.get(TAG_CODE);
                                    Utilities.selecteditemdetail = row.get(TAG_BILLNO);
                                    Intent i = new Intent(getActivity(), singlebilldetail.class);
                                    Utilities utilities = new Utilities();
                                    Boolean network_ok = utilities.haveNetworkConnection(getActivity());
                                    if (!network_ok) {
                                        // When offline, the detail screen is skipped if the dialog
                                        // returns true; otherwise it opens anyway.
                                        if (utilities.showNoInternetDialog(getActivity())) {
                                            return;
                                        }
                                    }
                                    startActivity(i);
                                }

                            }
                        });
                    }
                }

            } catch (JSONException e) {
                // Parse errors are only printed; rows bound before the error remain.
                e.printStackTrace();
            }

        }
    }
}
