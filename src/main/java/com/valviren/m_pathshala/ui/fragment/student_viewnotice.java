/*
 * Shows a list of notices for the signed-in student or teacher, fetched from a server endpoint or,
 * when offline, from a locally cached JSON copy. loadData builds the request address in the shared
 * url field (or reads the cache into jsonObj), clears oslist and starts a JSONParse task. The task
 * fetches in the background and falls back to the cache. Back on the main thread it rebuilds
 * oslist, rewrites the cache after a network reply and binds the ListView. While the fragment is
 * started, a local broadcast receiver offers a Snackbar to reopen the screen when a new notice
 * arrives. A text watcher on the toolbar's search box filters the list, and tapping a row opens a
 * dialog with that notice.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.NotificationManager;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.Notice;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.NoticeAdapter;
import com.valviren.m_pathshala.ui.CustomDialogClass;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is fragment class for viewing notices.
 */
public class student_viewnotice extends Fragment {

    /**
     * Used by the Snackbar action to build a fresh screen; the text argument is not stored, so
     * every instance starts the same way.
     */
    public static student_viewnotice newInstance(String text) {

        student_viewnotice f = new student_viewnotice();

        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening starts here and stops in onStop, so new-notice broadcasts are handled only
        // while the fragment is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        // Opening the screen clears every notification the app has posted, not only notice ones.
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * On a new-notice broadcast, shows a Snackbar anchored on the activity's list view. Its View
     * action swaps a new instance of this fragment into R.id.container, which runs a fresh load,
     * and resets the action bar title.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                .setAction("View", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        Fragment fragment = student_viewnotice.newInstance("");
                        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(
                            "<font color=\"white\">Notice</font>"));
                    }
                })
            .setActionTextColor(Color.RED).show();
        }
    };

    /**
     * Created by each JSONParse run, then dismissed when that run ends or when the fragment is
     * destroyed.
     */
    private ProgressDialog pDialog;
    private static final String TAG_OS = "android";
    /**
     * Keys read from each notice object inside the reply's "android" array (TAG_OS).
     */
    private static final String TAG_NOTICETITLE = "noticetitle";
    private static final String TAG_NOTICETEXT = "noticetext";
    private static final String TAG_ACDATE = "acdate";
    private static final String TAG_NOTICETYPE = "msgtype";
    private static final String TAG_NOTICEIMG = "imageurl";
    private SwipeRefreshLayout swipeContainer;
    /**
     * android holds the last parsed array. jsonObj holds the cached reply read by
     * Utilities.setJSON.
     */
    JSONArray android = null;
    JSONObject jsonObj;
    /**
     * Written by loadData and read by the background task, so it must be set before the task
     * starts.
     */
    public String url="";
    ListView list;
    DBHelper mydb;

    Utilities globalclass = new Utilities();
    /**
     * Notices of the latest load. loadData replaces it, onPostExecute fills it, and the search
     * watcher and row clicks read it.
     */
    ArrayList<Notice> oslist = new ArrayList<Notice>();
    EditText mEditText;
    private boolean mSearchCheck;

    @Override
    public void onDestroy() {
        // Closes a dialog left showing by a load that has not finished, so it does not outlive the
        // fragment.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView;

        // No account is selected, so a placeholder layout is shown with an empty list and nothing
        // is loaded.
        if (Utilities.userid == "" || Utilities.userid == null) {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            oslist = new ArrayList<Notice>();
        } else {

            rootView = inflater.inflate(R.layout.student_fragment_notice, container, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));


            // Offline with no cached notices for this registration number. If the no-internet
            // dialog reports true, the view is returned before the refresh listener is attached or
            // any load starts.
            if (!Utilities.haveNetworkConnection(getActivity())) {
                jsonObj = Utilities.setJSON(getActivity(), "Notice", Uri.encode(Utilities.regno));
                if (jsonObj.length() == 0) {
                    //Show message and do nothing.
                    if (globalclass.showNoInternetDialog(getActivity()))
                        return rootView;
                }
            }

            // Look up the SwipeRefreshLayout within the fragment layout
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            // Set up refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // loadData only starts the task, so the swipe spinner is cleared at once; the
                    // progress dialog covers the actual wait.
                    loadData(rootView);
                    swipeContainer.setRefreshing(false);
                }

            });

            loadData(rootView);

        }
        return rootView;
    }

    View v;

    private void loadData(View view) {
        // Online, only the address is built: student accounts ("-S") are keyed by registration
        // number, others by the login mobile number. Offline, url keeps its previous value and the
        // cache is read into jsonObj, which the task falls back on when the fetch gives null.
        if (Utilities.haveNetworkConnection(getActivity())) {
            // Get NoticeJSON
            if (Utilities.usertype.equals("-S")) {
                url = Utilities.mpathshalapath + "/stud/andshownotification.php?companyinitial=" + Uri.encode(
                        Utilities.userid) + "&registerationno=" + Uri.encode(
                        Utilities.regno) + "&packagename=" + Uri.encode(Utilities.packageName);
            } else {
                url = Utilities.mpathshalapath + "/teacher/andshownotification.php?companyinitial=" + Uri.encode(
                        Utilities.userid) + "&mobileno=" + Uri.encode(Utilities.loginuserid) + "&packagename=" + Uri.encode(
                        Utilities.packageName);
            }
        } else if (Utilities.usertype.equals("-S")) {
            jsonObj = Utilities.setJSON(getActivity(), "Notice", Uri.encode(Utilities.regno));
        } else {
            jsonObj = Utilities.setJSON(getActivity(), "Notice");
        }
        // Loading json data
        oslist = new ArrayList<Notice>();

        v = view;
        // The thread pool executor lets this task run without waiting behind AsyncTasks queued on
        // the default serial executor.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    private View aview;

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        // The search item is hidden, yet its action view is kept in aview so a loaded list can
        // attach a text watcher to its input field.
        MenuItem searchMenu = menu.findItem(R.id.menu_search);
        searchMenu.setVisible(false);
        SearchView mSearchView = (SearchView) searchMenu.getActionView();
        if (null != mSearchView) {
            mSearchView.setQueryHint(getString(R.string.search));
            aview = searchMenu.getActionView();
            EditText textView = (EditText) mSearchView.findViewById(R.id.search_src_text);
            textView.setHintTextColor(getResources().getColor(R.color.nliveo_white));
            mSearchView.setOnQueryTextListener(onQuerySearchView);
            //invisible search menu and show others
            MenuItem changePasswordItem = menu.findItem(R.id.change_password);
            changePasswordItem.setVisible(true);
            mSearchCheck = false;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is passed to Utilities.menuTask and reported as handled.
        globalclass.menuTask(item, getActivity(), getContext());
        return true;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves the default SearchView handling in place; filtering is done
            // by the TextWatcher added after a load.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            if (mSearchCheck) {
            }
            return false;
        }
    };

    // JSONParse AsyncTask class
    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        /**
         * Records whether the network returned a reply; onPostExecute rewrites the cache only when
         * it is true.
         */
        private boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Cancelable, so the user can close the dialog while the task keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // Creating JSON Parser instance
            JSONParser jParser = new JSONParser();

            // getting JSON string from URL
            JSONObject jObj = jParser.getJSONFromUrl(url);
            fetched = jObj != null;

            // Fallbacks when the fetch gives null: a non-empty cache is used as is. An empty cache
            // leaves the result null, so onPostExecute only closes the dialog. With no cache
            // object at all, an empty "android" array is returned, which clears the list (org.json
            // accepts the unquoted key).
            if(jObj==null) {
                if (jsonObj != null) {
                    if (jsonObj.length() != 0)
                        jObj = jsonObj;
                } else {
                    try {
                        jObj = new JSONObject("{android:[]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismiss the progress dialog

            if (json==null) {
                // A null result leaves the list on screen as it was.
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
            // A missing key anywhere throws JSONException, handled below. Notices parsed before
            // the bad entry stay in oslist, but no adapter is set in that run.
            try {
                // Getting JSON Array
                android = json.getJSONArray(TAG_OS);
                // The stored copy is replaced, not appended. Everything under "Notice" is deleted
                // first, so if the insert throws, nothing is cached until the next successful
                // load. Only a reply from the network is written, not the cache itself or the
                // empty fallback of a failed fetch.
                if (mydb != null && fetched) {
                    mydb.deleteAllJsonText("Notice");
                    try {
                        mydb.insertJsonText(json.toString(), "Notice", Uri.encode(Utilities.regno));
                    } catch (Throwable tx) {

                    }
                }

                for (int i = 0; i < android.length(); i++) {
                    JSONObject c = android.getJSONObject(i);

                    // acdate is an object whose "date" string is parsed with this pattern. Note
                    // that noticetext is passed to Notice in two positions.
                    Date acdate = Utilities.stringToDate(c.getJSONObject(TAG_ACDATE).getString("date"),
                            "yyyy-MM-dd HH:mm:ss");

                    // Storing  JSON item in a Variable
                    String noticetitle = c.getString(TAG_NOTICETITLE);
                    String noticetext = c.getString(TAG_NOTICETEXT);
                    String msgtype = c.getString(TAG_NOTICETYPE);
                    String imgurl = c.getString(TAG_NOTICEIMG);
                    Notice n = new Notice(noticetitle, noticetext, acdate, noticetext, msgtype, imgurl);

                    oslist.add(n);

                }
                // The list is looked up in the activity rather than in the view saved by loadData;
                // binding is skipped if the fragment is no longer attached.
                if (getActivity()!=null) {
                    list = (ListView) getActivity().findViewById(R.id.list);

                    NoticeAdapter adapter = new NoticeAdapter(oslist, getActivity().getApplicationContext());
                    list.setAdapter(adapter);

                    // aview is set only in onCreateOptionsMenu when a SearchView exists; until
                    // then there is no search box to watch.
                    if (aview != null) {
                        mEditText = (EditText) aview.findViewById(R.id.search_src_text);

                        mEditText.addTextChangedListener(new TextWatcher() {

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void afterTextChanged(Editable s) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Rebuilds a filtered list on every change, keeping notices whose
                                // toString text contains the query, ignoring case. An empty box
                                // keeps all of them, and typing "exam" keeps a notice whose text
                                // contains "Exam Timetable".
                                ArrayList<Notice> arraylist = new ArrayList<Notice>();
                                String searchstring = mEditText.getText().toString();

                                for (int i = 0; i < oslist.size(); i++) {
                                    String data = oslist.get(i).toString().trim();

                                    if (data.toLowerCase().contains(searchstring.toLowerCase())) {
                                        arraylist.add(oslist.get(i));
                                    }
                                }

                                NoticeAdapter adapter = new NoticeAdapter(arraylist, getActivity().getApplicationContext());

                                list.setAdapter(adapter);
                            }
                        });
                    }

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (oslist.size() > 0) {
                                // The tapped row of the adapter shown, which may be a search result
                                Notice row = (Notice) parent.getItemAtPosition(position);
                                // Title and message are also stored in static Utilities fields.
                                // The dialog gets a copy whose fourth and fifth fields are empty
                                // strings.
                                Utilities.selecteditem = row.getTitle().toString().trim();
                                Utilities.selecteditemdetail = row.getMessage().toString().trim();

                                String imgrul = row.getImaUrl().toString().trim();

                                Utilities.stringToDate(row.getDate().toString(),
                                        "yyyy-MM-dd HH:mm:ss");

                                Date dt = row.getDate();
                                Notice notice = new Notice(row.getTitle().toString().trim(),
                                        row.getMessage().toString().trim(), dt, "", "", imgrul);
                                CustomDialogClass cdd = new CustomDialogClass(getActivity(), notice);
                                cdd.show();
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
