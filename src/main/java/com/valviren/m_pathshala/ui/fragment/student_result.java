/*
 * Shows the student's progress-report entries from the server and opens a detail screen for the
 * one tapped. onCreateView checks the account and the network, builds a URL from the account and a
 * derived user name, and starts JSONParse once. Its onPostExecute turns the "android" array into
 * rows in oslist and binds each row's design text to the list. A click passes that row's result
 * value to resultdetail. A local broadcast receiver, active between onStart and onStop, offers a
 * jump to the notice screen.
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

import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.activity.resultdetail;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_result extends Fragment {
    /**
     * Key of the response array; every element must carry "design" and "result" strings.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_DESIGN = "design";
    Utilities globalclass = new Utilities();

    ListView list;

    JSONArray androidArray = null;
    private ProgressDialog pDialog;
    /**
     * Rows of the loaded report list in adapter order, so a click position indexes straight into
     * it.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    /**
     * Answers the new-notice local broadcast with a Snackbar on the activity's R.id.list view. Its
     * View action swaps R.id.container for the notice fragment and sets the action bar title.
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
        // so it is dismissed here.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    public student_result() {
    }

    public static student_result newInstance(String param1) {
        student_result fragment = new student_result();
        return fragment;
    }

    public String url = ""; /*JSON data _ Getting student result*/
    private boolean mSearchCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // With no account id, the no-account layout and a toast are shown and nothing is fetched.
        if (Utilities.userid != "" && Utilities.userid != null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.student_fragment_result, container, false);

            boolean network_status = Utilities.haveNetworkConnection(getActivity());

            if (network_status) {

            } else {

                // Offline with the dialog shown, the bare layout is returned and nothing is
                // fetched. Unlike the receipt screen, there is no cached fallback.
                boolean isdisplayed = globalclass.showNoInternetDialog(getActivity());
                if (isdisplayed) {
                    return rootView;
                }
            }
            // Removes every "userid-" and "regno-" occurrence from username and prefixes the login
            // id. For example, userid ABC, regno 42, username ABC-42-X and loginuserid 7 give 7-X.
            String strUserName = Utilities.loginuserid + "-" + Utilities.username.replace(Utilities.userid + "-", "").replace(Utilities.regno + "-", "");
            // Each query value is URL-encoded; the derived name goes in the name parameter.
            url = Utilities.mpathshalapath + "/stud/andprogressreportdesignnew.php?companyinitial=" + Uri.encode(Utilities.userid) + "&name=" + Uri.encode(strUserName) + "&packagename=" + Uri.encode(Utilities.packageName);
            // Makes the root fill its parent whatever the inflated layout declared.
            rootView.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Fetched once per onCreateView, since this screen has no refresh. A new list, so a
            // view created again does not show every result twice.
            oslist = new ArrayList<HashMap<String, String>>();
            // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
            // serial executor.
            new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit and text changes to the SearchView's default handling.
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

        // Shows the search and change-password items from the shared menu, with white hint text in
        // the search field.
        MenuItem tmpMnuItm = menu.findItem(R.id.menu_search);
        tmpMnuItm.setVisible(true);

        SearchView mSearchView = (SearchView) tmpMnuItm.getActionView();
        mSearchView.setQueryHint(getString(R.string.search));

        EditText editText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(getResources().getColor(R.color.nliveo_white));

        MenuItem tmpMnuItmPassChng = menu.findItem(R.id.change_password);
        tmpMnuItmPassChng.setVisible(true);
        mSearchCheck = false;
        mSearchView.setOnQueryTextListener(onQuerySearchView);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item goes to the shared menu handler and is reported as consumed.
        globalclass.menuTask(item, getActivity(), getContext());

        return true;
    }


    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);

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
            // Whatever the parser returns is passed on unchanged; a null result makes
            // onPostExecute only close the dialog.
            JSONObject json = jParser.getJSONFromUrl(url);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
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
            // The fragment may have been detached while the task ran; there is no list to fill.
            if (getActivity() == null) {
                return;
            }
            try {

                // A response without an "android" array throws JSONException, which is caught
                // below, and no rows are shown.
                androidArray = json.getJSONArray(TAG_OS);
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);
                    String design = c.getString(TAG_DESIGN);
                    String result = c.getString("result");
                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();

                    // adding each child node to HashMap key => value
                    map.put(TAG_DESIGN, design);
                    map.put("result", result);

                    // adding HashList to ArrayList
                    oslist.add(map);

                    // The list lookup, adapter and click listener are redone for each element, so
                    // the list holds every row once the loop ends. An empty array sets no adapter
                    // and leaves the list as it was. A missing key stops the loop but keeps the
                    // rows already bound.
                    list = (ListView) getActivity().findViewById(R.id.list);

                    // Only the design text is shown, in R.id.design; the result value stays in the
                    // map for the click handler.
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                            R.layout.student_result_row, new String[]{TAG_DESIGN}, new int[]{
                            R.id.design}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            return super.getView(position, convertView, parent);
                        }
                    };

                    list.setAdapter(adapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // The trimmed result value of the clicked row is the only data handed
                            // to resultdetail, as the "Result" extra.
                            String fileName = oslist.get(position).get("result").toString().trim();
                            Intent in = new Intent(getActivity(), resultdetail.class);
                            in.putExtra("Result", fileName);
                            Utilities globalclass = new Utilities();
                            boolean network_status = Utilities.haveNetworkConnection(getActivity());
                            // Offline, the detail screen is not started if the no-internet dialog
                            // was shown.
                            if (network_status) {
                            } else {
                                boolean isdisplayed = globalclass.showNoInternetDialog(getActivity());
                                if (isdisplayed) {
                                    return;
                                }
                            }
                            startActivity(in);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
