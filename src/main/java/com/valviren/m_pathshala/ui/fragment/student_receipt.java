/*
 * Shows a student's payment receipts from the server as a list, and falls back to a copy stored in
 * the local database when offline. onCreateView checks the account and the network, then loadData
 * builds the request URL and starts JSONParse. Its onPostExecute caches a fresh response and turns
 * the "android" array into row maps in oslist. It then binds those rows to the list and wires
 * search filtering and row clicks. Filtering is attached only if onCreateOptionsMenu has already
 * set aview when the data arrives. A local broadcast receiver, active between onStart and onStop,
 * offers a jump to the notice screen.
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
import com.valviren.m_pathshala.ui.activity.singlereceiptdetail;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_receipt extends Fragment {

    // JSON Node names
    private static final String TAG_OS = "android";
    /**
     * TAG_RECNO and TAG_BILLNO both name the "billno" key, so each row reads that field twice.
     */
    private static final String TAG_RECNO = "billno";
    private static final String TAG_DATE = "date";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_BILLNO = "billno";
    private static final String TAG_NARRATION = "narration";
    /**
     * Instance used for the no-internet dialog and for menu handling; the request parameters come
     * from static Utilities fields.
     */
    Utilities globalclass = new Utilities();
    View v;
    ListView list;
    EditText mEditText;
    View aview;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set only by the offline branch of onCreateView, from the local cache; doInBackground falls
     * back to it when the network returns null. It stays null if the view was created while
     * online.
     */
    JSONArray androidArray = null;
    JSONObject jsonObj;
    private ProgressDialog pDialog;
    /**
     * Full, unfiltered rows of the last load; loadData replaces it before each fetch, and the
     * search watcher filters from it.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    private DBHelper mydb;
    /**
     * Answers the new-notice local broadcast with a Snackbar anchored on the activity's R.id.list
     * view. Its View action swaps R.id.container for the notice fragment and retitles the action
     * bar.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar snackBar = Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG).setAction("View", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fmanager = getActivity().getSupportFragmentManager();
                    Fragment fragment = student_viewnotice.newInstance("");
                    fmanager.beginTransaction().replace(R.id.container, fragment).commit();
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + "white" + "\">Notice</font>"));
                }
            });
            snackBar.setActionTextColor(Color.RED);
            snackBar.show();
        }
    };

    @Override
    public void onDestroy() {
        // A progress dialog still showing when the fragment is destroyed would outlive its screen,
        // so it is dismissed first.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    public student_receipt() {
    }

    public static student_receipt newInstance(String param1) {
        student_receipt fragment = new student_receipt();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Paired with the unregister in onStop, so notices raise the Snackbar only while the
        // fragment is started.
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
        // Created before any task can finish, because onPostExecute writes fresh responses through
        // it.
        mydb = new DBHelper(getActivity());
    }

    public String url1 = "";
    private boolean mSearchCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        // With no account id, the no-account layout is shown instead and nothing is fetched.
        if (Utilities.userid != "" && Utilities.userid != null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.student_rec, container, false);

            boolean network_status = Utilities.haveNetworkConnection(getActivity());

            // Offline: fall back to the cached receipts, and only stop if there are none
            if (!network_status) {
                // Reads the cached "StudentReceipt" JSON stored under the encoded registration
                // number; an empty object means nothing was cached.
                jsonObj = Utilities.setJSON(getActivity(), "StudentReceipt", Uri.encode(Utilities.regno));

                if (jsonObj.length() == 0) {
                    // With an empty cache and the dialog shown, the bare layout is returned with
                    // no refresh listener and no fetch. Otherwise loading goes ahead, and the task
                    // falls back to the cached copy.
                    boolean isdisplayed = globalclass.showNoInternetDialog(getActivity());
                    if (isdisplayed) {
                        return rootView;
                    }
                }
            }

            // Effectively final copy, so the anonymous refresh listener can pass it to loadData.
            View finalRootView = rootView;
            swipeContainer = rootView.findViewById(R.id.swiperefresh);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(finalRootView);
                    // The swipe spinner is cleared at once, because the task shows its own
                    // progress dialog while it runs.
                    swipeContainer.setRefreshing(false);
                }
            });
            loadData(rootView);


        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
        }
        return rootView;
    }

    private void loadData(View v) {
        // userid, regno and packageName are each URL-encoded into the query string.
        url1 = Utilities.mpathshalapath + "/stud/andmypayments.php?companyinitial=" + Uri.encode(Utilities.userid) + "&registerationno=" + Uri.encode(Utilities.regno) + "&packagename=" + Uri.encode(Utilities.packageName);
        // A new list, so a refresh replaces the rows instead of appending to the previous load.
        oslist = new ArrayList<HashMap<String, String>>();
        this.v = v;
        // The thread-pool executor keeps this task from queuing behind other AsyncTasks on the
        // default serial executor.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search view is never set up.
        setHasOptionsMenu(true);
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false from both callbacks leaves the SearchView's default handling in
            // place. The list is filtered by the TextWatcher that onPostExecute adds.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            if (mSearchCheck) {

            } else {

            }
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

        MenuItem tmpMnuItm = menu.findItem(R.id.menu_search);
        tmpMnuItm.setVisible(true);

        SearchView mSearchView = (SearchView) tmpMnuItm.getActionView();
        mSearchView.setQueryHint(getString(R.string.search));
        // Kept so onPostExecute can find the search text field and attach its filter; it stays
        // null until the menu is built.
        aview = tmpMnuItm.getActionView();
        EditText editText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(getResources().getColor(R.color.nliveo_white));

        MenuItem tmpMnuItmPassChng = menu.findItem(R.id.change_password);
        tmpMnuItmPassChng.setVisible(true);
        mSearchCheck = false;
        mSearchView.setOnQueryTextListener(onQuerySearchView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Every item goes to the shared menu handler and is reported as consumed by returning
        // true.
        globalclass.menuTask(item, getActivity(), getContext());

        return true;
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);
        /**
         * True only when the network gave a response; it decides whether onPostExecute overwrites
         * the cache.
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
            JSONObject json = jParser.getJSONFromUrl(url1);
            fetched = json != null;
            if (json == null) {
                // Fallback order: a non-empty cached object is reused. An empty cached object
                // leaves json null, so onPostExecute only closes the dialog. No cache at all
                // yields an empty "android" array, which empties the list.
                if (jsonObj != null) {
                    if (jsonObj.length() == 0) {

                    } else {
                        json = jsonObj;
                    }
                } else {
                    try {
                        // org.json accepts the unquoted key, giving an object with an empty
                        // "android" array and so no rows.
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
            // Null means neither the network nor the cache had data; the dialog is closed and the
            // list is left as it was.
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

                // A response without an "android" array throws JSONException, which is caught at
                // the end before anything is cached or shown.
                androidArray = json.getJSONArray(TAG_OS);
                String str = json.toString();

                // Cache the response for offline use
                if (mydb != null && fetched) {
                    // The previous copy for this regno is deleted before the new response is
                    // inserted. Only a reply from the network replaces it, not the empty
                    // fallback of a failed fetch.
                    mydb.deleteJsonText(Uri.encode(Utilities.regno), "StudentReceipt");
                    mydb.insertJsonText(str, "StudentReceipt", Uri.encode(Utilities.regno));
                }

                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);
                    // getString throws if a key is missing. The catch then skips everything after
                    // the loop, so no adapter is set even for rows already added.
                    String recno = c.getString(TAG_RECNO);
                    String billno = c.getString(TAG_BILLNO);
                    String date = c.getString(TAG_DATE);
                    String amount = c.getString(TAG_AMOUNT);
                    String narration = c.getString(TAG_NARRATION);

                    String billwithnarration = billno + "-" + narration;
                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();

                    // adding each child node to HashMap key => value
                    map.put(TAG_BILLNO, billwithnarration);
                    map.put(TAG_DATE, date);
                    map.put(TAG_AMOUNT, amount);
                    map.put(TAG_BILLNO, billno);
                    map.put(TAG_NARRATION, narration);

                    // adding HashList to ArrayList
                    oslist.add(map);
                }

                // Skipped when the fragment is detached, because the list lookup and the adapters
                // need the activity.
                if (getActivity() != null) {
                    list = (ListView) getActivity().findViewById(R.id.list);

                    // Only the billno, date and amount keys are bound, into the recno, date and
                    // amount views of each row.
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                            R.layout.student_recrow, new String[]{TAG_BILLNO, TAG_DATE, TAG_AMOUNT}, new int[]{
                            R.id.recno, R.id.date, R.id.amount}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            return super.getView(position, convertView, parent);
                        }
                    };

                    list.setAdapter(adapter);
                    if (aview != null) {
                        // Each change to the search text rebuilds a filtered copy of oslist and
                        // swaps in a new adapter.
                        mEditText = (EditText) aview.findViewById(R.id.search_src_text);
                        mEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            }

                            @Override
                            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                                ArrayList<HashMap<String, String>> searcharraylist = new ArrayList<HashMap<String, String>>();
                                String etString = mEditText.getText().toString();
                                for (int num = 0; num < oslist.size(); num++) {
                                    // Matches against the map's whole lowercased toString text,
                                    // key names included. A row {amount=500, billno=12, …} matches
                                    // "500" and also "amount", and an empty query keeps every row.
                                    if (oslist.get(num).toString().trim().toLowerCase().contains(etString.toLowerCase())) {
                                        searcharraylist.add(oslist.get(num));
                                    }
                                }

                                SimpleAdapter adapter = new SimpleAdapter(getActivity(), searcharraylist,
                                        R.layout.student_recrow, new String[]{TAG_BILLNO, TAG_DATE, TAG_AMOUNT}, new int[]{
                                        R.id.recno, R.id.date, R.id.amount}) {
                                };

                                list.setAdapter(adapter);
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }


                        });
                    }

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Receipt detail opens only when Utilities.show_reciptDetail allows it
                            // for this package name.
                            boolean show_hide = Utilities.show_reciptDetail(Utilities.packageName.toString());

                            if (show_hide) {
                                // Take the row from the adapter shown, which may be a filtered list
                                Map<String, String> row = (Map<String, String>) parent.getItemAtPosition(position);
                                // Both static fields get the row's bill number; the Intent below
                                // carries no extras.
                                Utilities.selecteditem = row.get("billno");
                                Utilities.selecteditemdetail = row.get("billno");
                                Intent in = new Intent(getActivity(), singlereceiptdetail.class);
                                Utilities globalclass = new Utilities();
                                boolean network_status = Utilities.haveNetworkConnection(getActivity());
                                // Offline, the detail screen is not started if the no-internet
                                // dialog was shown.
                                if (network_status) {
                                } else {
                                    boolean isdisplayed = globalclass.showNoInternetDialog(getActivity());
                                    if (isdisplayed) {
                                        return;
                                    }
                                }
                                startActivity(in);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
