/*
 * Fetches the class summary for the selected account and shows it as a list, with a cache for
 * offline use. onCreate opens the DBHelper; onCreateView picks the layout by whether
 * Utilities.userid is set and, when there is no network, reads the cached reply into jsonObj.
 * loadData then sets url, a fresh oslist and the root view v, and starts a JSONParse task. That
 * task fetches on a background thread, falls back to jsonObj or an empty array, stores a network
 * reply in the cache and binds the rows. Between onStart and onStop, a new-notice broadcast shows
 * a Snackbar that can open the notice screen.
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
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

@SuppressWarnings("ALL")
/**
 * Lists the classes with their number of students. A tap opens mgmt_studentinfo for that class.
 * Rows come from the server, or offline from the "mClassSummary" cache row keyed by the encoded
 * user id.
 */
public class mgmt_classsummary extends Fragment {
    // JSON Node names
    private static final String TAG_OS = "android";
    /**
     * Keys read from each element of the "android" array, and also the map keys that the
     * SimpleAdapter binds to the row views.
     */
    private static final String TAG_CLASSNAME = "classname";
    private static final String TAG_COUNT = "count";
    TextView classname;
    TextView count;
    /**
     * Cached reply, read in onCreateView only when there is no network. It stays null when the
     * fragment was created online, and doInBackground uses that to choose between the cache and an
     * empty list.
     */
    private JSONObject jsonObj;
    ListView list;
    /**
     * Progress dialog of the latest load, set by JSONParse and closed in onDestroy or when the
     * load finishes.
     */
    private ProgressDialog pDialog;
    EditText mEditText;
    private boolean mSearchCheck;
    /**
     * Root view in which the JSONParse task looks up its views; set by loadData or, without an
     * account, by onCreateView.
     */
    private View v;
    private DBHelper mydb ;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Registered only between onStart and onStop, so the Snackbar appears only while the fragment
     * is started.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Snackbar is anchored on the activity's view with the id list.
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Replaces the container content without a back stack entry, so Back
                            // does not return to the summary from the notice screen.
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            student_viewnotice nh = student_viewnotice.newInstance("");
                            fragmentManager.beginTransaction().replace(R.id.container, nh).commit();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));

                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();
        }
    };
    /**
     * Set by loadData before each task starts; doInBackground reads it on the worker thread.
     */
    public String url = "";
    /**
     * Rows of the current load. loadData replaces this with a new list, which the next JSONParse
     * captures as its own.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<>();
    /**
     * Array of the last parsed reply, set in onPostExecute.
     */
    JSONArray android = null;

    public mgmt_classsummary() {
    }
    @Override
    public void onDestroy() {
        // Closes a dialog still open from an unfinished load, so it does not outlive the fragment.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }
    public static mgmt_classsummary newInstance(String param1) {
        return new mgmt_classsummary();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Local broadcasts stay inside the app, and this filter admits only
        // MyFirebaseMessagingService.NEW_NOTICE_ACTION.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the cache helper for onPostExecute, which replaces it only while the fragment is
        // still attached.
        mydb = new DBHelper(getActivity());
}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView;
        // Without a selected account, the no-account layout is shown and no load starts.
        if (Utilities.userid != null && !Utilities.userid.isEmpty()) {
            rootView = inflater.inflate(R.layout.mgmt_classsummary, container, false);
            Utilities u = new Utilities();
            if (!Utilities.haveNetworkConnection(getActivity())) {
                // Offline: reads the cached reply under the "mClassSummary" name and the encoded
                // user id, the same key the task writes.
                jsonObj = Utilities.setJSON(getActivity(), "mClassSummary", Uri.encode(Utilities.userid));
                // With no cache, the bare layout is returned when showNoInternetDialog returns
                // true, so no refresh listener is set and no load starts. When it returns false,
                // the load still runs, its fetch fails with an empty cache, and no rows are bound.
                if (jsonObj.length() == 0 && u.showNoInternetDialog(getActivity())) {
                    return rootView;
                }
            }
            swipeContainer = rootView.findViewById(R.id.swiperefresh);

            // First load; the swipe listener below repeats it.
            loadData(rootView);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(rootView);
                    // The swipe spinner stops at once, and the progress dialog stands for the load
                    // instead.
                    swipeContainer.setRefreshing(false);
                }
            });

        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            // oslist and v are still set, although no task runs on this layout.
            this.oslist = new ArrayList<>();
            v = rootView;
        }

        return rootView;


    }


    private void loadData(View rootView) {
        // Uri.encode escapes both values so they cannot split the query. For example, a user id
        // "ab c" is sent as "ab%20c".
        this.url = Utilities.mpathshalapath + "/mgmt/andclasssummary.php?companyinitial=" + Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName);
        // Must come before the JSONParse is created, because its rows field takes whatever oslist
        // holds at that moment.
        oslist = new ArrayList<>();
        v = rootView;

        // The thread-pool executor lets a refresh run beside an earlier load instead of queueing
        // behind it, which is why each task keeps its own rows list.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem menuSearchItem = menu.findItem(R.id.menu_search);
        // Search and change password are made visible for this screen.
        menuSearchItem.setVisible(true);
        SearchView searchView = (SearchView) menuSearchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        MenuItem changePassword = menu.findItem(R.id.change_password);
        changePassword.setVisible(true);
        this.mSearchCheck = false;
    }

    /**
     * Both callbacks return false, which leaves the query to the SearchView's own handling.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchCheck) {

            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes to Utilities.menuTask, and true is returned for each one, so the item
        // counts as handled.
        Utilities u = new Utilities();
        u.menuTask(item, getActivity(), getContext());
        return true;
    }

    /**
     * Fetches the class summary, caches it and fills the list.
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
            // Looks up views in v, the root view loadData set; this runs on the main thread before
            // the fetch.
            classname = (TextView) v.findViewById(R.id.classname);
            count = (TextView) v.findViewById(R.id.classcount);
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Back closes the dialog but does not cancel the task, which still fills the list.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            fetched = json != null;
            // After a failed fetch, a non-empty offline cache is used. If onCreateView ran online
            // and left jsonObj null, an empty "android" array gives an empty list. An empty
            // offline cache leaves the result null.
            if (json == null) {

                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        // org.json accepts the unquoted key, which must match TAG_OS.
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
            // Null arrives here only when the fetch failed and the offline cache was empty; the
            // dialog is closed and nothing is bound.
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
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // A missing "android" array or a row without classname or count throws here, and the
            // list is then left without an adapter.
            try {
                android = json.getJSONArray(TAG_OS);
                // Recreated while the fragment is attached; once detached, the helper from
                // onCreate is kept for the cache write.
                if(getActivity() != null)  mydb = new DBHelper(getActivity());
                // The whole reply is serialised once and stored as the cached text.
                String str = json.toString();
                try{

                    // A reply from the network replaces the cached response with delete then
                    // insert, under the same "mClassSummary" and encoded-userid key that
                    // onCreateView reads when offline; a fallback leaves it as it was. A failure
                    // here is caught so the list is still built.
                    if (mydb != null && fetched) {
                        mydb.deleteJsonText(Uri.encode(Utilities.userid), "mClassSummary");
                        mydb.insertJsonText(str, "mClassSummary", Uri.encode(Utilities.userid));
                    }
                }catch(Throwable e){
                    Log.e("john DOE",e.toString());
                }
                // Each row map uses the same keys as the adapter's "from" array, so TAG_CLASSNAME
                // and TAG_COUNT fill R.id.classname and R.id.classcount.
                for (int i = 0; i < android.length(); i++) {
                    JSONObject c = android.getJSONObject(i);
                    String classname = c.getString(TAG_CLASSNAME);
                    String count=c.getString(TAG_COUNT);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(TAG_CLASSNAME, classname);
                    map.put(TAG_COUNT, count);
                    rows.add(map);
                }

                // Looked up in the root view that this load belongs to.
                list = (ListView)v. findViewById(R.id.list);
                // A detached fragment skips the binding, since the SimpleAdapter needs a context;
                // the rows are still built.
                if(getActivity() != null) {
                    ListAdapter adapter = new SimpleAdapter(getActivity(), rows,
                            R.layout.mgmt_classsummary_row,
                            new String[]{TAG_CLASSNAME, TAG_COUNT}, new int[]{
                            R.id.classname, R.id.classcount}) {
                        @NonNull
                        @Override
                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                            View view = super.getView(position,convertView,parent);
                            return view;
                        }
                    };
                    // A new adapter replaces the rows of any earlier load.
                    list.setAdapter(adapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The row comes from the list's own adapter, which a refresh does not
                            // replace before its data arrives.
                            // mgmt_studentinfo reads the class from Utilities.selecteditem, and the
                            // back stack entry lets Back return to this summary.
                            Utilities.selecteditem = ((HashMap<String, String>) parent.getItemAtPosition(position)).get(TAG_CLASSNAME);
                            Fragment fragment = mgmt_studentinfo.newInstance("");
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.container, fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


}
