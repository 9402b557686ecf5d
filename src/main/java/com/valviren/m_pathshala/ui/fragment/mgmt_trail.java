/*
 * Shows the selected company's trial balance as a list of ledger rows with debit and credit
 * columns. The data comes from the server's andgettrail.php and is stored in DBHelper under the
 * encoded userid. onCreateView checks for a selected account and for a network, then loadData
 * starts a JSONParse task. The task fetches on a worker thread and falls back to a stored reply or
 * an empty array. Its onPostExecute fills a fresh row list, stores any network reply and binds a
 * SimpleAdapter. Swipe-to-refresh reruns loadData, and while the fragment is started a new-notice
 * broadcast raises a snackbar that can open the notice screen.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
 * Fields here are shared between the lifecycle methods and the JSONParse tasks they start, so
 * loadData must set v, url and oslist before each task is built.
 */
public class mgmt_trail extends Fragment {
    private View v;
    private boolean mSearchCheck;
    private DBHelper mydb ;
    private JSONObject jsonObj;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Key of the top-level row array in a reply, and the only key in the empty fallback that
     * doInBackground builds.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_LEDGERNAME = "ledgername";
    private static final String TAG_DEBIT = "debit";
    private static final String TAG_CREDIT = "credit";
    /**
     * Per-row flag that getView reads to choose bold or normal text; each row map keeps it, but no
     * cell shows it.
     */
    private static final String TAG_ATTRIBUTES = "attributes";

    TextView ledgername,debit,credit;
    ListView list;
    EditText mEditText;

    private ProgressDialog pDialog;

    /**
     * Registered in onStart and unregistered in onStop, so a notice raises a snackbar only while
     * the fragment is started; the snackbar anchors on the activity's R.id.list view.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar.make((getActivity().findViewById(R.id.list)), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // The View action puts the notice screen into R.id.container in place
                            // of this fragment and sets a white action bar title.
                            Fragment fr = student_viewnotice.newInstance("");
                            fragmentManager.beginTransaction().replace(R.id.container, fr).commit();
                            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));


                        }
                    }).setActionTextColor(Color.RED)
                    .show();
        }
    };

    /**
     * Set by loadData on the UI thread and read by doInBackground on a worker thread.
     */
    public String url = "";
    /**
     * Replaced by a new list on every loadData; each JSONParse keeps the list that was current
     * when it was built.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    JSONArray androidArray = null;


    @Override
    public void onDestroy() {
        // Dismissing here keeps a progress dialog from outliving its window when the fragment is
        // destroyed in the middle of a load.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * param1 is not read, and the fragment is made with no arguments.
     */
    public static mgmt_trail newInstance(String param1) {
        mgmt_trail fragment = new mgmt_trail();
        return fragment;

    }


    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filters = new IntentFilter();
        filters.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filters);

    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created before onCreateView can start a load; onPostExecute stores each network reply
        // through it.
        mydb = new DBHelper(getActivity());


    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        final View rootView;

        // Only with a selected account is the trial balance layout used; otherwise a placeholder
        // layout and a toast appear and no load starts.
        if (Utilities.userid!="" && Utilities.userid != null) {
            rootView = inflater.inflate(R.layout.mgmt_trail, container, false);

            Utilities utilities = new Utilities();

            // The stored reply is read up front only when offline, because doInBackground falls
            // back to jsonObj only when it is non-null; online, jsonObj stays null and a failed
            // fetch gives an empty list.
            boolean network = Utilities.haveNetworkConnection(getActivity());

            if (network == false) {
                // The key pair "mTrialBalance" plus the encoded userid matches the one
                // onPostExecute writes with insertJsonText.
                jsonObj = Utilities.setJSON(getActivity(),"mTrialBalance", Uri.encode(Utilities.userid));

                if (jsonObj.length() == 0) {
                    // With nothing stored and the dialog returning true, the bare layout comes
                    // back with no refresh listener and no load; a false answer falls through and
                    // loads anyway.
                    if (utilities.showNoInternetDialog(getActivity()) == true) {
                        return rootView;
                    }
                }

            }

            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    loadData(rootView);
                    // The spinner is cleared at once because the task's progress dialog shows the
                    // load; each swipe starts another task with its own row list.
                    swipeContainer.setRefreshing(false);
                }
            });


            loadData(rootView);
        }else{
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
            v = rootView;
        }
        return rootView;
    }

    private void loadData(View rootView)  {
        // Uri.encode escapes reserved characters in both values, so a space in userid, for
        // example, goes out as %20.
        url = Utilities.mpathshalapath + "/mgmt/andgettrail.php?companyinitial=" + Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName);

        oslist = new ArrayList<HashMap<String, String>>();
        // v must be set before executeOnExecutor, because onPreExecute runs at once on this thread
        // and looks up its views in v. The thread pool lets several loads run side by side.
        v = rootView;
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Without this the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);

        // The shared menu resource is reused; this screen makes the search and change-password
        // items visible and gives the search box a white hint.
        MenuItem item = menu.findItem(R.id.menu_search);
        item.setVisible(true);

        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);

        MenuItem item1 = menu.findItem(R.id.change_password);
        item1.setVisible(true);

        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Utilities utilities = new  Utilities();

        utilities.menuTask(item,getActivity(),getContext());

        // Every item goes to Utilities.menuTask and is reported as handled, whatever its id.
        return true;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false from both callbacks leaves each query to the SearchView's default
            // handling, and the list is not filtered here.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            return false;
        }
    };

    /** Whether the amount is a number above zero; empty or non-numeric text is not. */
    private static boolean positive(String amount) {
        try {
            return Double.parseDouble(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Runs one load: onPreExecute shows a progress dialog, doInBackground fetches or falls back,
     * and onPostExecute stores, builds rows and binds the list. Only the fetch runs off the UI
     * thread.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // The list loadData made for this load, so a second load running beside it fills
        // its own.
        private final ArrayList<HashMap<String, String>> rows = oslist;
        // Whether the reply came from the network, not from a fallback.
        private boolean fetched;
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ledgername = (TextView) v.findViewById(R.id.ledgername);
            debit = (TextView) v.findViewById(R.id.debit);
            credit = (TextView) v.findViewById(R.id.credit);

            // The fragment's pDialog field holds it too, so onDestroy closes it when the fragment
            // goes first.
            pDialog = mgmt_trail.this.pDialog = new ProgressDialog(getActivity());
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
            // This is set before any fallback replaces json, so it records only whether the
            // network answered.
            fetched = json != null;
            if (json == null) {
                // The fallback order is a non-empty stored reply first, then, when nothing was
                // read offline, an empty row array. A non-null but empty jsonObj leaves json null,
                // so onPostExecute only closes the dialog.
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

            // A null result leaves the list as it was, with nothing written to the database.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                return;
            }
            try {
                // A failed dismissal is printed rather than stopping the rows from being built.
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
                String uencode = Uri.encode(Utilities.userid);
                // Only a reply from the network replaces the cached copy; a fallback, cached or
                // empty, leaves it as it was.
                if (mydb != null && fetched) {
                    mydb.deleteJsonText(uencode, "mTrialBalance");
                    mydb.insertJsonText(jsonstr, "mTrialBalance", uencode);
                }
                // Each row needs all four keys. A missing key throws JSONException and ends the
                // update after the reply is already stored, with earlier rows in the list but no
                // adapter set.
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);

                    // Storing  JSON item in a Variable
                    String _ledgername = c.getString(TAG_LEDGERNAME);
                    String _debit = c.getString(TAG_DEBIT);
                    String _credit = c.getString(TAG_CREDIT);
                    String _attributes = c.getString(TAG_ATTRIBUTES);

                    // Adding value HashMap key => value
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put(TAG_LEDGERNAME, _ledgername);

                    // A value of zero or below, empty or non-numeric shows blank. For example,
                    // debit "0.00" shows "" and credit "125.50" shows as is.
                    if (positive(_debit)) {
                        map.put(TAG_DEBIT, _debit);
                    }else{
                        map.put(TAG_DEBIT, "");
                    }
                    if (positive(_credit)) {
                        map.put(TAG_CREDIT, _credit);
                    }else{
                        map.put(TAG_CREDIT, "");
                    }

                    map.put(TAG_ATTRIBUTES, _attributes);
                    rows.add(map);

                }
                list =  (ListView)v.findViewById(R.id.list);
                // A detached fragment has no Context for the adapter, so its rows are built but
                // never shown.
                if (getActivity() == null) {
                    return;
                }
                // Only name, debit and credit are bound to cells; the attributes value stays in
                // each map for getView.
                ListAdapter adapter = new SimpleAdapter(getActivity(), rows, R.layout.mgmt_trail_row, new String[]{TAG_LEDGERNAME, TAG_DEBIT, TAG_CREDIT}, new int[]{R.id.ledgername, R.id.debit, R.id.credit,}  ) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // An attributes value of "N", ignoring case and surrounding spaces, keeps
                        // the normal face, also in a view recycled from a bold row. Any other value
                        // makes all three cells bold.
                        if (((HashMap<String, String>) getItem(position)).get(TAG_ATTRIBUTES).toString().trim().toUpperCase().equals("N")) {
                            ((TextView) view.findViewById(R.id.ledgername)).setTypeface(null, Typeface.NORMAL);
                            ((TextView) view.findViewById(R.id.debit)).setTypeface(null, Typeface.NORMAL);
                            ((TextView) view.findViewById(R.id.credit)).setTypeface(null, Typeface.NORMAL);
                        } else {
                            ((TextView) view.findViewById(R.id.ledgername)).setTypeface(null, Typeface.BOLD);
                            ((TextView) view.findViewById(R.id.debit)).setTypeface(null, Typeface.BOLD);
                            ((TextView) view.findViewById(R.id.credit)).setTypeface(null, Typeface.BOLD);
                        }
                        return view;
                    }

                };

                // Setting the adapter to the listView
                list.setAdapter(adapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        // The row comes from the list's own adapter, which a refresh does not
                        // replace before its data arrives.
                        String Slecteditem = ((HashMap<String, String>) arg0.getItemAtPosition(position)).get(TAG_LEDGERNAME);
                        Toast.makeText(getActivity(), "You Clicked at " + Slecteditem, Toast.LENGTH_LONG).show();

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
