/*
 * Shows a fund position list of ledger names and amounts for the selected account. The data is
 * fetched as JSON on a background task and drawn in a ListView, with some rows in bold.
 * onCreateView checks for a selected account, loads an offline copy when there is no network,
 * wires swipe-to-refresh and calls loadData. loadData sets the url, a fresh row list and the root
 * view, then starts JSONParse. JSONParse reads those shared fields, falls back when the fetch
 * returns null, stores network replies in DBHelper and builds the adapter. While started, the
 * fragment also listens for new notice broadcasts and offers a jump to the notice screen.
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

public class mgmt_fundposition extends Fragment {
    // All static variables
    private static final String TAG_OS = "android";
    /**
     * Keys read from each array item; ledgername and amount are also the SimpleAdapter's
     * from-keys, while attributes only picks the row's typeface.
     */
    private static final String TAG_LEDGERNAME = "ledgername";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_ATTRIBUTES = "attributes";
    // url to make request
    public String url = "";
    /**
     * Holds the stored JSON copies; created in onCreate, before onCreateView can start any load.
     */
    private DBHelper mydb;
    ListView list;
    /**
     * Replaced by a new list in each loadData call, before the JSONParse that captures it is
     * constructed.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    JSONArray androidArray = null;
    EditText mEditText;
    TextView ledgername, amount;
    /**
     * Offline copy from Utilities.setJSON, set only when onCreateView finds no network; it stays
     * null on a connected start, so a failed fetch then falls back to an empty array instead.
     */
    private JSONObject jsonObj;
    private ProgressDialog pDialog;
    /**
     * Root view of the latest load, where JSONParse looks up its list and text views.
     */
    private View v;
    private SwipeRefreshLayout swipeContainer;

    private boolean mSearchCheck;
    /**
     * Both callbacks return false, leaving submit and text changes to the SearchView's default
     * handling; nothing here filters the list.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };
    /**
     * On a notice broadcast it shows a snackbar on the activity's list view. Its View action swaps
     * the container for student_viewnotice, created with an empty argument, and sets a white
     * "Notice" title.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            Fragment fragment = student_viewnotice.newInstance("");
                            fm.beginTransaction().replace(R.id.container, fragment).commit();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + "white" + "\">" + "Notice" + "</font>"));

                        }
                    }).setActionTextColor(Color.RED).show();
        }
    };

    @Override
    public void onDestroy() {
        // Closes a dialog still showing from a load, so it is not left attached to the activity's
        // window after the fragment is gone.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    public static mgmt_fundposition newInstance(String text) {
        mgmt_fundposition f = new mgmt_fundposition();
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // The receiver only hears notice broadcasts from here until onStop unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        // With no selected account, the else branch shows the noaccountselection layout and no
        // load runs.
        if (Utilities.userid != "" && Utilities.userid != null) {
            rootView = inflater.inflate(R.layout.mgmt_fundposition, container, false);

            Utilities utilities = new Utilities();
            final Boolean isConnected = Utilities.haveNetworkConnection(getActivity());

            if (!isConnected) {
                // Offline, the stored copy for this user is loaded into jsonObj for JSONParse to
                // fall back on.
                jsonObj = Utilities.setJSON(getActivity(), "mFundPosition", Uri.encode(Utilities.userid));
                if (jsonObj.length() == 0) {
                    // If the copy is empty and the dialog call returns true, the view comes back
                    // without a refresh listener or a load. Otherwise loading goes on; with an
                    // empty jsonObj and a null fetch, the task ends with a null result and only
                    // closes its dialog.
                    if (utilities.showNoInternetDialog(getActivity()))
                        return rootView;
                }
            }

            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            final View finalRootView = rootView;
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(finalRootView);
                    // The spinner is cleared at once; the progress dialog from onPreExecute shows
                    // the load instead.
                    swipeContainer.setRefreshing(false);

                }
            });
            loadData(rootView);
        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
            v = rootView;
        }

        return rootView;
    }

    private void loadData(View rootView) {
        // The user id is encoded into the query; for example, an id "A B" becomes
        // companyinitial=A%20B.
        url = Utilities.mpathshalapath + "/mgmt/andnetpositionoffund.php" + "?companyinitial=" + Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName);
        // Must come before new JSONParse(), whose rows field captures oslist when the task is
        // constructed.
        oslist = new ArrayList<HashMap<String, String>>();
        v = rootView;
        // The thread pool executor lets this load run beside other AsyncTasks rather than waiting
        // in the serial queue.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        searchMenuItem.setVisible(true);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);

        MenuItem mi = menu.findItem(R.id.change_password);
        mi.setVisible(true);

        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is handed to Utilities.menuTask, and true is returned whichever item it was.
        new Utilities().menuTask(item, getActivity(), getContext());
        return true;
    }

    /**
     * Runs one load: the dialog is shown on the UI thread, the fetch and fallback happen in the
     * background, then parsing, storing and the adapter are set up back on the UI thread. It reads
     * the shared url, v, jsonObj and mydb fields.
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
            ledgername = (TextView) v.findViewById(R.id.ledgername);
            amount = (TextView) v.findViewById(R.id.amount);
            // Cancelable, so the user can close the dialog without stopping the background fetch.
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
            // Set before any fallback replaces json, so a copy or the empty array is never stored
            // as a fresh reply.
            fetched = json != null;
            if (json == null) {
                // Fallback order: a non-empty jsonObj is used as is, and a null jsonObj gives
                // {"android":[]}, an empty list. A non-null but empty jsonObj leaves json null.
                if (jsonObj != null) {
                    if (jsonObj.length() != 0)
                        json = jsonObj;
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
            // A null result closes the dialog and leaves the list untouched.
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
                list = (ListView) v.findViewById(R.id.list);
                // Getting JSON Array from URL
                androidArray = json.getJSONArray(TAG_OS);
                String JsonText = json.toString();
                // Delete before insert keeps one stored copy per user for "mFundPosition", under
                // the same key pair passed to Utilities.setJSON. Only a reply from the network
                // replaces it; a fallback leaves it as it was.
                if (mydb != null && fetched) {
                    mydb.deleteJsonText(Uri.encode(Utilities.userid), "mFundPosition");
                    mydb.insertJsonText(JsonText, "mFundPosition", Uri.encode(Utilities.userid));
                }
                // Each item needs all three keys. A missing one throws JSONException, which leaves
                // rows partly filled and no adapter set, although the reply was already stored
                // above.
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);
                    // Storing  JSON item in a Variable
                    String name = c.getString(TAG_LEDGERNAME);
                    String amount = c.getString(TAG_AMOUNT);
                    String attributes = c.getString(TAG_ATTRIBUTES);
                    // Adding value HashMap key => value
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_LEDGERNAME, name);
                    map.put(TAG_AMOUNT, amount);
                    map.put(TAG_ATTRIBUTES, attributes);

                    rows.add(map);
                }

                // If the fragment has been detached before the load finishes, the rows are parsed
                // but never shown.
                if (getActivity() != null) {
                    // Only ledgername and amount are bound to row views; attributes stays in the
                    // map for getView to read.
                    ListAdapter adapter = new SimpleAdapter(getActivity(), rows, R.layout.mgmt_fundposition_row, new String[]{TAG_LEDGERNAME, TAG_AMOUNT}, new int[]{R.id.ledgername, R.id.amount}) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            // Any attributes value other than "N", ignoring case and surrounding
                            // spaces, draws the row in bold; " n " stays normal, also in a view
                            // recycled from a bold row.
                            if (!((HashMap<String, String>) getItem(position)).get(TAG_ATTRIBUTES).toString().trim().toUpperCase().equals("N")) {
                                TextView myTextView = (TextView) view.findViewById(R.id.ledgername);
                                myTextView.setTypeface(null, Typeface.BOLD);
                                TextView myTextView1 = (TextView) view.findViewById(R.id.amount);
                                myTextView1.setTypeface(null, Typeface.BOLD);
                            } else {
                                ((TextView) view.findViewById(R.id.ledgername)).setTypeface(null, Typeface.NORMAL);
                                ((TextView) view.findViewById(R.id.amount)).setTypeface(null, Typeface.NORMAL);
                            }
                            return view;
                        }
                    };
                    list.setAdapter(adapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The row comes from the list's own adapter, which a refresh does not
                            // replace before its data arrives.
                            if (parent.getCount() > position)
                                Toast.makeText(getActivity(), "You Clicked at " + ((HashMap<String, String>) parent.getItemAtPosition(position)).get("ledgername"), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                // After a parse error the dialog is already closed and the list keeps whatever
                // adapter it had before.
                e.printStackTrace();
            }
        }
    }
}
